package nl.fenbera.tsar.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import nl.fenbera.tsar.network.BlastPayload;

/**
 * The immersion pass: the bright flash of the blast, a shockwave camera jolt that ARRIVES after the
 * flash (sound is slower than light, so distance made tangible), a rolling mushroom cloud that builds
 * in a few seconds, dust kicked up around ground zero, and a warm sunset tint on the world.
 */
@EventBusSubscriber(modid = "tsar", value = Dist.CLIENT)
public final class ClientFx {
	private ClientFx() {}

	/** Shockwave speed toward the camera, blocks/tick (≈ the speed of sound). */
	private static final double SHOCK_SPEED = 17.0;
	/** Cloud particles fade out this long after the detonation. */
	private static final int CLOUD_TICKS = 900;

	private static final class Blast {
		final Vec3 pos;
		final float r;
		final double cloudHeight;
		int age;
		// distance/yield-derived intensities, computed once at arrival
		final double dist;
		final float flash, shake, tint;
		final int shockArrives;

		Blast(Vec3 pos, float r, Vec3 player) {
			this.pos = pos;
			this.r = r;
			// Cloud height is 3.2 times the radius, capped at 420 blocks: r = 50 gives 160, r =
			// 200 gives 420, not 640.
			this.cloudHeight = Math.min(r * 3.2, 420);
			// Distance is taken once, when the blast arrives, so moving afterwards does not change
			// any intensity.
			this.dist = player.distanceTo(pos);
			// Full strength from radius 6 up; r = 3 halves flash and tint.
			float scale = Math.min(1f, r / 6f); // a V1 barely flares; capitals flare hard
			// Flash reaches zero at 40 + 30r blocks: for r = 10 that is 340, so a player 170
			// blocks away gets 0.5 × scale.
			this.flash = (float) Mth.clamp(1.0 - dist / (40.0 + r * 30.0), 0.0, 1.0) * scale;
			// For r = 10, shake is 140 / 140 = 1 at 130 blocks and 140 / 280 = 0.5 at 270 blocks.
			this.shake = (float) Mth.clamp((r * 14.0) / (dist + r), 0.0, 1.0); // falls off with distance
			// Delay in ticks before the jolt: 340 blocks gives 20 ticks, one second after the
			// flash.
			this.shockArrives = (int) (dist / SHOCK_SPEED);
			// Tint fades out sooner than the flash, at 40 + 20r blocks.
			this.tint = (float) Mth.clamp(1.0 - dist / (40.0 + r * 20.0), 0.0, 1.0) * scale;
		}
	}

	private static final List<Blast> BLASTS = new ArrayList<>();
	private static final RandomSource RNG = RandomSource.create();

	public static void onBlast(BlastPayload payload) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return;
		BLASTS.add(new Blast(new Vec3(payload.x(), payload.y(), payload.z()), payload.radius(),
				mc.player.position()));
	}

	// ----------------------------------------------------------------------- cloud

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) {
			// Without a level or player, pending blasts are dropped so they do not replay in the
			// next world.
			BLASTS.clear();
			return;
		}
		// Ages stay frozen while paused, so effects resume where they stopped.
		if (mc.isPaused()) return;
		Iterator<Blast> it = BLASTS.iterator();
		while (it.hasNext()) {
			Blast b = it.next();
			b.age++;
			if (b.dist < 900) spawnCloud(mc.level, b); // far blasts are a flash on the horizon, no cloud
			// A blast stays until both the cloud has run out and its shock has been past for 80
			// ticks, so distant blasts last longer.
			if (b.age > CLOUD_TICKS && b.age > b.shockArrives + 80) it.remove();
		}
	}

	private static void spawnCloud(ClientLevel level, Blast b) {
		double r = b.r;
		// the cap rises over ~9 seconds (eased), ring expands in the first blast moments
		double rise = Mth.clamp(b.age / 180.0, 0, 1);
		// Cubic ease-out: a linear rise of 0.5 becomes 0.875, so the cap climbs fast and then
		// slows.
		rise = 1 - (1 - rise) * (1 - rise) * (1 - rise);
		double capY = b.pos.y + b.cloudHeight * rise;
		double capR = r * (0.35 + 0.85 * rise);
		double minor = capR * 0.38;
		int density = (int) Mth.clamp(r / 4, 6, 32);
		boolean fading = b.age > CLOUD_TICKS - 200;
		// In the last 200 ticks, the chance of skipping a tick's spawning grows from 0 to 1,
		// thinning the cloud away.
		if (fading && RNG.nextFloat() < (b.age - (CLOUD_TICKS - 200)) / 200f) return;

		// ground dust ring (first ~3.5 s) - kicked up, then it settles
		if (b.age < 70) {
			double ring = r * 3.5 * (b.age / 70.0);
			for (int i = 0; i < 48; i++) {
				double a = RNG.nextDouble() * Math.PI * 2;
				double x = b.pos.x + Math.cos(a) * ring;
				double z = b.pos.z + Math.sin(a) * ring;
				int gy = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
						(int) x, (int) z);
				ParticleOptions dust = i % 3 == 0 ? ParticleTypes.CAMPFIRE_SIGNAL_SMOKE : ParticleTypes.CLOUD;
				add(level, dust, x, gy + RNG.nextDouble() * 3, z,
						Math.cos(a) * 0.4, 0.05 + RNG.nextDouble() * 0.1, Math.sin(a) * 0.4);
			}
		}
		// the rising column: fire and lava up the stem while the cloud climbs
		if (b.age < 140) {
			for (int i = 0; i < density * 2; i++) {
				double y = Mth.lerp(RNG.nextDouble(), b.pos.y, capY);
				double sx = b.pos.x + RNG.nextGaussian() * r * 0.15;
				double sz = b.pos.z + RNG.nextGaussian() * r * 0.15;
				ParticleOptions stem = i % 2 == 0 ? ParticleTypes.FLAME : ParticleTypes.LAVA;
				add(level, stem, sx, y, sz, 0, 0.2, 0);
			}
		}
		// the smoke stem itself, a little wider at the base
		for (int i = 0; i < density; i++) {
			double y = Mth.lerp(Math.sqrt(RNG.nextDouble()), b.pos.y, capY - minor * 0.5);
			// Spread is 0.20r at the base and 0.12r at the cap; Math.max(1, ...) avoids dividing
			// by zero before the cap has risen.
			double spread = r * (0.12 + 0.08 * (1 - (y - b.pos.y) / Math.max(1, capY - b.pos.y)));
			add(level, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
					b.pos.x + RNG.nextGaussian() * spread, y, b.pos.z + RNG.nextGaussian() * spread,
					0, 0.15 + RNG.nextDouble() * 0.2, 0);
		}
		// the cap: a torus of rolling smoke, mostly camp-signal smoke with some large smoke.
		// Particle velocity is tangential to the tube, so the cap rolls.
		for (int i = 0; i < density * 3; i++) {
			double theta = RNG.nextDouble() * Math.PI * 2; // around the ring
			double phi = RNG.nextDouble() * Math.PI * 2;   // around the tube
			double ring = capR + minor * Math.cos(phi);
			double x = b.pos.x + ring * Math.cos(theta);
			double y = capY + minor * Math.sin(phi) * 0.8;
			double z = b.pos.z + ring * Math.sin(theta);
			// The velocity is the derivative of the torus position with respect to phi, tangent to
			// the tube, so the smoke rolls around it.
			double vx = -Math.sin(phi) * Math.cos(theta) * 0.25;
			double vy = Math.cos(phi) * 0.25;
			double vz = -Math.sin(phi) * Math.sin(theta) * 0.25;
			ParticleOptions curl = i % 4 == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.CAMPFIRE_SIGNAL_SMOKE;
			add(level, curl, x, y, z, vx, vy, vz);
			// glowing embers licking the underside while the fireball is still inside
			if (b.age < 260 && i % 3 == 0 && Math.sin(phi) < 0)
				add(level, ParticleTypes.FLAME, x, y, z, vx * 0.5, vy * 0.5, vz * 0.5);
		}
		// smoke piling up on top of the cap
		for (int i = 0; i < density; i++) {
			add(level, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
					b.pos.x + RNG.nextGaussian() * capR * 0.6,
					capY + minor * 0.6 + RNG.nextDouble() * minor * 0.5,
					b.pos.z + RNG.nextGaussian() * capR * 0.6,
					0, 0.05, 0);
		}
		// a white condensation ring around the stem for the big ones
		if (b.r > 25 && b.age > 25 && b.age < 90) {
			double wy = b.pos.y + b.cloudHeight * 0.45;
			double wr = capR * 1.6;
			for (int i = 0; i < 40; i++) {
				double a = RNG.nextDouble() * Math.PI * 2;
				add(level, ParticleTypes.CLOUD,
						b.pos.x + Math.cos(a) * wr, wy + RNG.nextGaussian() * 2,
						b.pos.z + Math.sin(a) * wr,
						Math.cos(a) * 0.1, 0, Math.sin(a) * 0.1);
			}
		}
	}

	private static void add(ClientLevel level, ParticleOptions particle, double x, double y, double z,
			double vx, double vy, double vz) {
		// Forced, so the particles still show at long range and on lower particle settings.
		level.addAlwaysVisibleParticle(particle, true, x, y, z, vx, vy, vz);
	}

	// ---------------------------------------------------------------- screen flash

	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Post event) {
		float best = 0;
		int color = 0xFFFFFF;
		for (Blast b : BLASTS) {
			if (b.flash <= 0 || b.age > 70) continue;
			// Full flash for 4 ticks, then a squared falloff that reaches zero at age 70.
			float f = b.age < 4 ? 1f : (float) Math.pow(1.0 - (b.age - 4) / 66.0, 2);
			float a = b.flash * f;
			if (a > best) {
				best = a;
				// The colour follows the strongest flash: white, then pale yellow, then orange.
				if (b.age < 10) { color = 0xFFFFFF; }
				else if (b.age < 30) { color = 0xFFF2B0; }
				else { color = 0xFFA040; }
			}
		}
		if (best <= 0.01f) return;
		// Alpha goes in the top byte of the ARGB fill colour.
		int alpha = (int) (Mth.clamp(best, 0, 1) * 255);
		GuiGraphics g = event.getGuiGraphics();
		g.fill(0, 0, g.guiWidth(), g.guiHeight(), (alpha << 24) | color);
	}

	// ------------------------------------------------------------------ shockwave

	@SubscribeEvent
	public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		float amp = 0;
		for (Blast b : BLASTS) {
			int since = b.age - b.shockArrives;
			if (since < 0 || since > 80 || b.shake <= 0) continue; // shockwave not here yet, or already past
			float decay = (float) Math.pow(1.0 - since / 80.0, 2);
			amp = Math.max(amp, b.shake * decay);
		}
		if (amp <= 0.001f) return;
		// Game time plus partial tick keeps the shake smooth between ticks.
		double t = (Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime())
				+ event.getPartialTick();
		// At most 6 degrees on yaw and pitch, and 70% of that on roll.
		float deg = amp * 6f;
		event.setYaw(event.getYaw() + (float) (Math.sin(t * 2.7) * deg));
		event.setPitch(event.getPitch() + (float) (Math.sin(t * 3.9 + 1.3) * deg));
		event.setRoll(event.getRoll() + (float) (Math.sin(t * 1.9 + 0.7) * deg * 0.7));
	}

	// ------------------------------------------------------------------ sunset tint

	@SubscribeEvent
	public static void onFogColor(ViewportEvent.ComputeFogColor event) {
		float k = 0;
		for (Blast b : BLASTS) {
			if (b.tint <= 0) continue;
			// ramps up over 1 s, holds, fades as the cloud dissipates
			float life = b.age < 20 ? b.age / 20f : (float) Mth.clamp(1.0 - (b.age - 20) / 700.0, 0, 1);
			k = Math.max(k, b.tint * life);
		}
		if (k <= 0.01f) return;
		// k stays at or below 0.75, so the fog keeps some of its own colour.
		k *= 0.75f; // never a full wash
		event.setRed(Mth.lerp(k, event.getRed(), 1.0f));
		event.setGreen(Mth.lerp(k, event.getGreen(), 0.38f));
		event.setBlue(Mth.lerp(k, event.getBlue(), 0.12f));
	}
}
