package nl.fenbera.tsar.nuke;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.Config;
import nl.fenbera.tsar.Tsar;
import nl.fenbera.tsar.block.WarheadBlock;
import nl.fenbera.tsar.block.WarheadBlockEntity;
import nl.fenbera.tsar.entity.FireballEntity;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.MushroomCloudEntity;
import nl.fenbera.tsar.network.BlastPayload;
import nl.fenbera.tsar.radiation.Radiation;
import nl.fenbera.tsar.warhead.Warhead;

/**
 * Server-tick scheduler for the delayed, spread-out parts of a detonation.
 *
 * Block changes are queued here as jobs and drained a slice per server tick within the
 * configured block budget; effect jobs are ticked once per server tick until they finish.
 */
public final class NukeManager {
	private static final Deque<BlockJob> BLOCK_JOBS = new ArrayDeque<>();
	private static final List<EffectJob> EFFECT_JOBS = new ArrayList<>();

	private NukeManager() {}

	/**
	 * Block jobs are drained with peek and poll rather than an iterator, so adding one while a job
	 * runs is allowed; it goes to the back of the queue.
	 */
	public static void addBlockJob(BlockJob job) {
		BLOCK_JOBS.add(job);
	}

	public static void addEffectJob(EffectJob job) {
		// Deferred to the next tick because onServerTick walks EFFECT_JOBS with an iterator, so
		// adding to it from inside an effect job's tick would throw
		// ConcurrentModificationException.
		PENDING.add(() -> EFFECT_JOBS.add(job));
	}

	/**
	 * Fire a warhead: vanilla explosion, entity damage, fireball and cloud entities, client blast
	 * effects, queued terrain removal and the delayed sound and fallout jobs.
	 */
	public static void detonate(ServerLevel level, Vec3 at, Warhead w) {
		// Special warheads skip the whole nuclear path: no crater, cloud, fallout or sound wave.
		if (SpecialEffects.isSpecial(w)) {
			broadcast(level, Component.literal("✸ " + w.name() + " detonated at " + Mth.floor(at.x) + ", " + Mth.floor(at.y) + ", " + Mth.floor(at.z))
					.withStyle(ChatFormatting.GOLD));
			SpecialEffects.detonate(level, at, w);
			cookOffNearby(level, at, Math.max(6, SpecialEffects.radius(w)));
			return;
		}
		int r = w.craterRadius();
		Tsar.LOGGER.info("Detonating {} ({}) at {} in {}, crater radius {}", w.name(), w.formattedYield(), at, level.dimension().location(), r);
		broadcast(level, Component.literal("☢ " + w.name() + " (" + w.formattedYield() + ") detonated at " + Mth.floor(at.x) + ", " + Mth.floor(at.y) + ", " + Mth.floor(at.z))
				.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));

		// Vanilla explosion for damage, knockback and fire around the centre; it breaks no blocks.
		level.explode(null, at.x, at.y, at.z, (float) Math.min(12.0, 2.0 + r / 4.0), true, Level.ExplosionInteraction.NONE);
		level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
		damageEntities(level, at, r, w.yieldKt() >= 0.1);

		// Cook off any warheads caught in the blast in the following ticks.
		cookOffNearby(level, at, Math.max(12, (int) (r * Config.BLAST_RING_MULTIPLIER.get())));

		if (Config.BLOCK_DAMAGE.get()) {
			int ring = (int) (r * Config.BLAST_RING_MULTIPLIER.get());
			// Forced chunks are released by ReleaseChunksJob. Because the queue runs in order,
			// that job only starts after the crater and ring jobs have finished.
			List<Long> held = holdArea(level, at, Math.min(ring, Config.PRELOAD_RADIUS.get()));
			BLOCK_JOBS.add(new CraterJob(level, at, r, w.yieldKt() >= 0.1));
			BLOCK_JOBS.add(new BlastRingJob(level, at, r, ring));
			BLOCK_JOBS.add(new ReleaseChunksJob(level, held));
		}

		level.addFreshEntity(new FireballEntity(level, at, r));
		level.addFreshEntity(new MushroomCloudEntity(level, at, r));

		// Client-side blast effects for players within range.
		BlastPayload fx = new BlastPayload(at.x, at.y, at.z, r);
		// At least 1500 blocks, e.g. r = 50 gives 2000.
		double fxRange = Math.max(1500.0, r * 40.0);
		for (ServerPlayer p : level.players()) if (p.position().distanceToSqr(at) < fxRange * fxRange)
			net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, fx);

		// Direct adds are only safe outside the effect-job iteration, which is why job ticks reach
		// detonate through PENDING.
		EFFECT_JOBS.add(new DramaJob(level, at, r));
		EFFECT_JOBS.add(new SoundWaveJob(level, at, r));
		if (Config.FALLOUT.get() && w.yieldKt() >= 0.1)
			EFFECT_JOBS.add(new FalloutJob(level, at, r * 3, Config.FALLOUT_SECONDS.get() * 20));
	}

	private static void damageEntities(ServerLevel level, Vec3 at, int r, boolean nuclear) {
		// Zones scale with r, e.g. r = 10 gives lethal 15, blast 30, thermal 45 and flash 100. The
		// search box uses 5r (the radiation reach), which is always at least 4.5r.
		double lethal = r * 1.5, blast = r * 3.0, thermal = r * 4.5, flash = r * 10.0;
		net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(at, at).inflate(Math.max(thermal, r * 5.0));
		for (var e : level.getEntities((Entity) null, box, x -> x instanceof net.minecraft.world.entity.LivingEntity || x instanceof net.minecraft.world.entity.item.ItemEntity)) {
			double d = e.position().distanceTo(at);
			if (d > Math.max(thermal, r * 5.0)) continue;
			if (e instanceof net.minecraft.world.entity.item.ItemEntity && d < blast) { e.discard(); continue; }
			if (!(e instanceof net.minecraft.world.entity.LivingEntity living)) continue;
			if (living instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
			if (d < lethal) {
				living.hurt(level.damageSources().explosion(null, null), 10_000f);
			} else if (d < blast) {
				// f falls from 1 at the lethal edge to 0 at the blast edge, so damage goes from 68
				// down to 8.
				float f = (float) ((blast - d) / (blast - lethal));
				living.hurt(level.damageSources().explosion(null, null), 8f + 60f * f);
				Vec3 push = e.position().subtract(at).normalize().scale(2.5 * f).add(0, 0.6 * f, 0);
				e.setDeltaMovement(e.getDeltaMovement().add(push));
				// Marks the entity so its changed velocity is sent to the client.
				e.hurtMarked = true;
			}
			if (d < thermal) living.setRemainingFireTicks(Math.max(living.getRemainingFireTicks(), 300));
			// Dose is 6 at the centre and falls quadratically to 0 at 5r, e.g. d = 2.5r gives 1.5.
			if (nuclear && d < r * 5.0) Radiation.expose(living, 6.0 * Math.pow(1.0 - d / (r * 5.0), 2));
		}
		// The flash reaches 10r, beyond the entity box, so players are checked in a separate pass.
		for (var sp : level.players())
			if (sp.position().distanceTo(at) < flash && !sp.isCreative() && !sp.isSpectator()) {
				sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.BLINDNESS, 60, 0));
				sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.CONFUSION, 160, 0));
			}
	}

	/** MIRV: one warhead at the target, the other {@code count - 1} in a ring around it, staggered in time. */
	public static void detonateMirv(ServerLevel level, Vec3 at, Warhead w, int count) {
		detonate(level, at, w);
		if (count <= 1) return;
		// With count 5, warheads 1 to 4 sit at 0°, 90°, 180° and 270° and fire after 12, 24, 36
		// and 48 ticks.
		double spread = Math.max(40.0, w.craterRadius() * 3.0);
		for (int i = 1; i < count; i++) {
			double angle = 2 * Math.PI * (i - 1) / (count - 1);
			final Vec3 p = new Vec3(at.x + Math.cos(angle) * spread, at.y, at.z + Math.sin(angle) * spread);
			final int delay = 12 * i;
			EFFECT_JOBS.add(new EffectJob() {
				int t;
				public boolean tick() {
					// t is incremented first, so the job fires on tick number delay; a delay of 1
					// or less fires on the first tick.
					if (++t < delay) return false;
					// Ring points keep the target's y, so each is passed through snapToSurface.
					// Detonation goes through PENDING because detonate adds effect jobs directly.
					PENDING.add(() -> detonate(level, FlightManager.snapToSurface(level, p), w));
					return true;
				}
			});
		}
	}

	/** Detonates the warhead after the given number of ticks. */
	public static void detonateLater(ServerLevel level, Vec3 at, Warhead w, int delayTicks) {
		// Wrapped in PENDING so this is safe to call from inside an effect job's tick.
		PENDING.add(() -> EFFECT_JOBS.add(new EffectJob() {
			int t;
			public boolean tick() {
				if (++t < delayTicks) return false;
				PENDING.add(() -> detonate(level, at, w));
				return true;
			}
		}));
	}

	private static void cookOffNearby(ServerLevel level, Vec3 at, int radius) {
		double r2 = (double) radius * radius;
		// Iterates a copy, so the loop is unaffected if cookOff changes that collection.
		for (BlockPos p : new ArrayList<>(WarheadBlockEntity.loaded(level))) {
			double d2 = p.distToCenterSqr(at);
			if (d2 > r2 || d2 < 0.5) continue; // skip the block at the detonation point itself
			// The delay argument grows by one per 6 blocks, e.g. 4 near the centre and 9 at 30
			// blocks.
			WarheadBlock.cookOff(level, p, 4 + (int) (Math.sqrt(d2) / 6));
		}
	}

	private record ReleaseChunksJob(ServerLevel level, List<Long> chunks) implements BlockJob {
		/**
		 * Ignores the budget and releases every chunk at once. onServerStopping calls it with a
		 * budget of 0.
		 */
		public int run(int budget) {
			for (long c : chunks) level.setChunkForced(net.minecraft.world.level.ChunkPos.getX(c), net.minecraft.world.level.ChunkPos.getZ(c), false);
			chunks.clear();
			return 1;
		}
		public boolean done() { return chunks.isEmpty(); }
	}

	/** Work deferred to the start of the next server tick. */
	private static final List<Runnable> PENDING = new ArrayList<>();

	/**
	 * Force-load the chunks within {@code radius} of {@code at} that aren't forced yet, so the
	 * block jobs can reach them; returns the chunks forced here, to be released afterwards.
	 */
	private static List<Long> holdArea(ServerLevel level, Vec3 at, int radius) {
		List<Long> held = new ArrayList<>();
		// Chunk-radius example: radius 100 gives cr 7, i.e. a disc of chunks 7 chunks across from
		// the centre chunk.
		int ccx = (int) Math.floor(at.x) >> 4, ccz = (int) Math.floor(at.z) >> 4, cr = (radius >> 4) + 1;
		for (int dx = -cr; dx <= cr; dx++)
			for (int dz = -cr; dz <= cr; dz++) {
				if (dx * dx + dz * dz > cr * cr) continue;
				int cx = ccx + dx, cz = ccz + dz;
				long key = net.minecraft.world.level.ChunkPos.asLong(cx, cz);
				if (level.getForcedChunks().contains(key)) continue; // already forced by others: not ours to release
				// The chunk is loaded first if needed, then forced.
				if (!level.hasChunk(cx, cz)) level.getChunk(cx, cz);
				level.setChunkForced(cx, cz, true);
				held.add(key);
			}
		return held;
	}

	public interface BlockJob {
		/** Do up to {@code budget} units of work; return the units actually spent. */
		int run(int budget);
		boolean done();
	}

	public interface EffectJob {
		/** @return true when finished. */
		boolean tick();
	}

	/** Plays the air-raid siren and a warning to players within 400 blocks of the target. */
	public static void soundSirens(ServerLevel level, Vec3 target) {
		for (var sp : level.players())
			if (sp.position().distanceToSqr(target) < 400.0 * 400.0) {
				sp.playNotifySound(nl.fenbera.tsar.registry.ModSounds.AIR_RAID_SIREN.get(), net.minecraft.sounds.SoundSource.AMBIENT, 1.0f, 1.0f);
				sp.displayClientMessage(net.minecraft.network.chat.Component.literal("⚠ INCOMING - take cover!").withStyle(net.minecraft.ChatFormatting.RED, net.minecraft.ChatFormatting.BOLD), true);
			}
	}

	public static void broadcast(ServerLevel level, Component msg) {
		if (!Config.BROADCAST.get()) return;
		for (var sp : level.players()) sp.displayClientMessage(msg, false);
	}

	public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
		if (!PENDING.isEmpty()) {
			// Snapshot and clear first, so runnables that queue more work run on the next tick
			// rather than this one.
			List<Runnable> run = new ArrayList<>(PENDING);
			PENDING.clear();
			run.forEach(Runnable::run);
		}
		int budget = Config.BLOCKS_PER_TICK.get();
		while (budget > 0 && !BLOCK_JOBS.isEmpty()) {
			BlockJob job = BLOCK_JOBS.peek();
			// At least 1 is charged per call, so the loop always ends even if a job reports no
			// work.
			budget -= Math.max(1, job.run(budget));
			// An unfinished job stays at the head and is run again while budget remains.
			if (job.done()) BLOCK_JOBS.poll();
		}
		Iterator<EffectJob> it = EFFECT_JOBS.iterator();
		while (it.hasNext()) if (it.next().tick()) it.remove();
	}

	public static void onServerStopping(net.neoforged.neoforge.event.server.ServerStoppingEvent event) {
		// Chunks still held are unforced before their jobs are dropped.
		for (BlockJob job : BLOCK_JOBS) if (job instanceof ReleaseChunksJob release) release.run(0);
		BLOCK_JOBS.clear();
		EFFECT_JOBS.clear();
		PENDING.clear();
	}

	/** Background plus active fallout dose at a position. */
	public static double doseAt(ServerLevel level, Vec3 pos) {
		// Background dose before any fallout.
		double dose = 0.12;
		for (var j : EFFECT_JOBS) if (j instanceof FalloutJob f) dose += f.doseAt(level, pos);
		return dose;
	}

	public static int activeJobs() { return BLOCK_JOBS.size() + EFFECT_JOBS.size(); }
}
