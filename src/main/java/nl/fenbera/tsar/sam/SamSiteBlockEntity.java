/*
 * Runs one SAM battery's magazine, fire mode, radar-link and friend-or-foe timers, and its
 * automatic engagements. Every fourth server tick serverTick scores the flights near the muzzle
 * with solve, locks the one with the earliest impact, aims at it and, once the lock delay and
 * reload cooldown have both passed, either starts a gun burst (tier I) or launches interceptors. A
 * running burst takes over every tick through tickBurst until endBurst clears it. Lock and burst
 * claims go through InterceptorEntity so that other batteries skip the track. Each state change
 * goes through changed(), which saves the block and sends getUpdateTag's aim and timing fields to
 * clients.
 */
package nl.fenbera.tsar.sam;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.entity.Flight;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.InterceptorEntity;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.MissileTier;

/**
 * Heart of a SAM site: ammo, mode, and the engagement logic. Server ticks scan the tracked
 * flights in range and either fire an aimed burst (CIWS) or launch an InterceptorEntity
 * salvo at the solved intercept point.
 * Target claiming goes through InterceptorEntity.engage/isEngaged so a battery never
 * spends twice on one track.
 */
public class SamSiteBlockEntity extends BlockEntity {
    /**
     * Mode values index MODES and are kept in the 0..2 range by setMode and loadAdditional.
     */
    public static final int AUTO = 0, FREE = 1, HOLD = 2;
    public static final String[] MODES = {"AUTO", "FREE", "HOLD"};

    /**
     * Stays between 0 and the tier capacity; load caps additions at capacity - rounds.
     */
    private int rounds;
    private int mode = AUTO;
    private int kills;
    private int fired;
    /**
     * Counts down once per server tick, including during bursts; set to the tier's reload after
     * each launch or burst.
     */
    private int cooldown;
    // engagement state
    private UUID lockId;
    /**
     * Game tick at which the locked track may first be fired on; only meaningful while lockId is
     * set.
     */
    private long lockAt;
    /**
     * NaN means the site has never aimed; getUpdateTag then sends yaw 0 and a track expiry of 0.
     */
    private float aimYaw = Float.NaN;
    private float aimPitch;
    private long trackUntil;
    private long lastShot = -1000L;
    private long burstUntil;
    private UUID burstTarget;
    // radar link, valid until linkedUntil
    private long linkedUntil;
    private boolean linked;
    // friendly site positions for friend-or-foe checks, valid until friendlyUntil
    private List<BlockPos> friendlySites = List.of();
    /**
     * Once game time reaches this tick, isOwn reports nothing as friendly, so AUTO engages every
     * track.
     */
    private long friendlyUntil;
    private String status = "READY";
    // rendering state
    public float rYaw = Float.NaN;
    public float rPitch;
    public float rSpin;
    public float rTime = -1f;

    public SamSiteBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SAM_SITE_BE.get(), pos, state);
    }

    /** The tier of this site's block; tier I if the block is not a SAM site block. */
    public SamTier tier() {
        return getBlockState().getBlock() instanceof SamSiteBlock b ? b.tier() : SamTier.I;
    }

    public int rounds() { return rounds; }
    public int mode() { return mode; }
    public int kills() { return kills; }
    public float aimYaw() { return aimYaw; }
    public float aimPitch() { return aimPitch; }
    public long trackUntil() { return trackUntil; }
    public long lastShot() { return lastShot; }
    public long burstUntil() { return burstUntil; }
    public String statusLine() { return status; }
    public boolean isLinked() { return linked; }

    /** Rail/Box lose a quarter of their range without a radar link. */
    public int effectiveRange() {
        SamTier t = tier();
        // Example: tier II range 160 without a link gives 160 * 3 / 4 = 120; tier III's 320 gives
        // 240.
        return t.needsRadar() && !linked ? t.range * 3 / 4 : t.range;
    }

    /** Loads up to N rounds. Returns how many actually loaded. */
    public int load(int n) {
        // Example: capacity 4 with 3 loaded and n = 5 gives k = 1. A full magazine or non-positive
        // n returns 0 without a sync.
        int k = Math.min(n, tier().capacity - rounds);
        if (k <= 0) return 0;
        rounds += k;
        changed();
        return k;
    }

    /** Empties the magazine and returns how many rounds it held. */
    public int unloadAll() {
        int r = rounds;
        rounds = 0;
        changed();
        return r;
    }

    public void setMode(int m) {
        mode = Mth.clamp(m, AUTO, HOLD);
        // Clearing the lock makes the next scan start a fresh lock, so the full lock delay applies
        // again.
        lockId = null; // re-authorise fire under the new rules
        changed();
    }

    /**
     * Each call extends the expiry, but only the unlinked-to-linked change syncs; serverTick drops
     * the link on a scan tick at or after linkedUntil.
     */
    public void link(long until) {
        linkedUntil = until;
        if (!linked) {
            linked = true;
            changed();
        }
    }

    /** Sets the friendly site positions used for friend-or-foe, valid until the given tick. */
    public void friends(List<BlockPos> sites, long until) {
        // List.copyOf keeps an immutable copy, so later changes to the caller's list have no
        // effect.
        friendlySites = List.copyOf(sites);
        friendlyUntil = until;
    }

    /** True if the track was launched within 24 blocks of a known friendly site. */
    private boolean isOwn(FlightManager.Track tr) {
        Vec3 o = tr.origin();
        if (o == null || level == null || level.getGameTime() >= friendlyUntil) return false;
        for (BlockPos s : friendlySites)
            if (s.distToCenterSqr(o) < 24.0 * 24.0) return true;
        return false;
    }

    public void recordKill() {
        kills++;
        changed();
    }

    public Component status() {
        SamTier t = tier();
        // Gray in HOLD, otherwise green with ammo and red when empty.
        ChatFormatting col = mode == HOLD ? ChatFormatting.GRAY
                : rounds > 0 ? ChatFormatting.GREEN : ChatFormatting.RED;
        return Component.literal("SAM " + t.name() + " " + t.label + ": " + rounds + "/" + t.capacity
                        + (t.isGun() ? " belts" : " rounds") + " · " + MODES[mode]
                        + " · range " + effectiveRange()
                        + (t.needsRadar() ? linked ? " (radar-linked)" : " (no radar link: 75%)" : "")
                        + " · kills " + kills + " · " + status)
                .withStyle(col);
    }

    // ============================ center & tick ============================

    private void setStatus(String s) {
        status = s;
    }

    /** The battery's turntable centre in world space. */
    private Vec3 centre() {
        // From SamTier.centreOffset: even sizes centre at size / 2 (tier I: 1.0), odd sizes at 0.5
        // so the block is the middle cell.
        double c = tier().centreOffset();
        return new Vec3(worldPosition.getX() + c, worldPosition.getY(), worldPosition.getZ() + c);
    }

    // Launch point: the centre raised to the tier's muzzle height.
    private Vec3 muzzle() {
        return centre().add(0, tier().muzzleHeight(), 0);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SamSiteBlockEntity sam) {
        ServerLevel server = (ServerLevel) level;
        long now = level.getGameTime();
        // Decremented before the burst branch, so reload time runs even during a burst.
        if (sam.cooldown > 0) sam.cooldown--;

        // Mid-burst (CIWS): keep tracking + shooting every 2 ticks, resolve at burstUntil.
        if (sam.burstTarget != null) {
            sam.tickBurst(server, now);
            return;
        }
        // Scans run only on ticks divisible by 4. Example: tier III locks at tick 100 with lock
        // 10, so lockAt is 110, and the launch happens on the scan at 112.
        if (now % 4 != 0) return;
        if (sam.linked && now >= sam.linkedUntil) {
            sam.linked = false;
            sam.changed();
        }
        SamTier t = sam.tier();
        if (sam.mode == HOLD) {
            sam.setStatus("HOLD FIRE");
            sam.lockId = null;
            return;
        }
        if (sam.rounds <= 0) {
            sam.setStatus("NO AMMO");
            sam.lockId = null;
            return;
        }
        Vec3 muzzle = sam.muzzle();
        double range = sam.effectiveRange();
        // Gathers tracks within 1.25 times the range; solve then applies the tier's own distance
        // limits.
        List<FlightManager.Track> tracks = FlightManager.tracks(server, muzzle, range * 1.25);

        Engagement best = null;
        for (FlightManager.Track tr : tracks) {
            if (!sam.wants(tr)) continue;
            // Skips tracks another battery has claimed, but keeps the one this site already holds
            // locked.
            if (InterceptorEntity.isEngaged(tr.id()) && !tr.id().equals(sam.lockId)) continue;
            Engagement e = sam.solve(tr, now, muzzle, range);
            // Among solvable tracks, the one with the smallest impact tick wins.
            if (e != null && (best == null || tr.impact() < best.track().impact())) best = e;
        }
        if (best == null) {
            sam.lockId = null;
            sam.setStatus(tracks.isEmpty() ? "READY" : "TRACKING " + tracks.size());
            // RELOADING replaces READY only when no tracks are near and the cooldown is still
            // running.
            if (tracks.isEmpty() && sam.cooldown > 0) sam.setStatus("RELOADING");
            return;
        }
        // A new target restarts the lock timer and claims the track for the lock time plus 8
        // ticks; an unchanged target keeps its lockAt.
        if (!best.track().id().equals(sam.lockId)) {
            sam.lockId = best.track().id();
            sam.lockAt = now + t.lock;
            InterceptorEntity.engage(sam.lockId, t.lock + 8);
            server.playSound(null, pos, ModSounds.SAM_LOCK.get(), SoundSource.BLOCKS, 2.0f, 1.0f);
        }
        sam.aim(best.point(), now);
        sam.setStatus((sam.cooldown > 0 ? "RELOAD, LOCK " : "LOCK ") + best.track().type());
        // Both the lock delay and the reload must have elapsed. Launch and endBurst clear lockId,
        // so the next shot needs a new lock.
        if (now >= sam.lockAt && sam.cooldown <= 0) {
            if (t.isGun()) sam.startBurst(server, best, now);
            else sam.launch(server, best, now);
        }
    }

    private boolean wants(FlightManager.Track tr) {
        // FREE engages everything; AUTO skips tracks that isOwn reports as launched near a
        // friendly site.
        return mode == FREE || !isOwn(tr);
    }

    // ================================ fire control ================================

    // A solved engagement: the track plus the predicted point rounds/missiles should meet.
    private record Engagement(FlightManager.Track track, Vec3 point) {}

    /**
     * Can this tier engage this track now, and where? CIWS shoots at where the target is;
     * missiles search the flight's coming ticks for the earliest point they can reach after
     * boost and the remaining lock delay.
     */
    private Engagement solve(FlightManager.Track tr, long now, Vec3 from, double range) {
        SamTier t = tier();
        if (t.isGun()) {
            // Guns engage only targets inside range and no more than 8 blocks below the muzzle,
            // and aim at the current position.
            if (tr.pos().distanceTo(from) > range || tr.pos().y < from.y - 8) return null;
            return new Engagement(tr, tr.pos());
        }
        Flight f = tr.flight();
        // A held lock counts only its remaining ticks; an unlocked track is charged the tier's
        // full lock time.
        long delay = tr.id().equals(lockId) ? Math.max(0, lockAt - now) : t.lock;
        int boost = 4;
        // Searches no later than 2 ticks before impact and no longer than the missile life less
        // 10. If that leaves fewer than 5 ticks, the loop does not run and null is returned.
        long left = tr.impact() - now - 2;
        int maxT = (int) Math.min(t.life - 10, left);
        for (int k = boost + 1; k <= maxT; k++) {
            Vec3 p = f.flightPositionAt(now + k);
            double d = p.distanceTo(from);
            if (d > range * 1.1) continue; // outside the envelope
            if (p.y < from.y + 2) continue; // too low above the launcher
            // The missile covers speed blocks per tick after 4 boost ticks and the lock delay.
            // Example: tier III, speed 11, unlocked (delay 10), k = 30 gives 11 * 16 = 176, so a
            // point up to 176 blocks away is accepted.
            if (t.speed * (k - boost - delay) >= d) return new Engagement(tr, p);
        }
        return null;
    }

    private void aim(Vec3 point, long now) {
        Vec3 m = muzzle();
        double dx = point.x - m.x, dy = point.y - m.y, dz = point.z - m.z;
        // A target due north (dz < 0, dx = 0) gives yaw 0; due east (dx > 0) gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(dx, -dz)); // MC yaw: -Z is north/forward
        float pitch = (float) Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        boolean moved = Float.isNaN(aimYaw)
                || Math.abs(Mth.wrapDegrees(yaw - aimYaw)) > 1.5f
                || Math.abs(pitch - aimPitch) > 1.5f;
        // Syncing only on moves over 1.5 degrees, or within 12 ticks of the track expiry, limits
        // block updates while still refreshing the 40-tick track window.
        boolean expiring = now > trackUntil - 12;
        aimYaw = yaw;
        aimPitch = pitch;
        if (moved || expiring) {
            trackUntil = now + 40; // hold the track for 2s, refreshed while engaged
            changed();
        }
    }

    /** Unit launch vector along the aim yaw: tier II clamps pitch to 10..75, tier III
     *  launches at a fixed 55 degrees, the others clamp pitch to -5..70. */
    private Vec3 launchDir() {
        double yaw = Math.toRadians(aimYaw);
        double pitch = Math.toRadians(switch (tier()) {
            case II -> Mth.clamp(aimPitch, 10, 75);
            case III -> 55.0;
            default -> Mth.clamp(aimPitch, -5, 70);
        });
        // Yaw 0 points toward -Z; a pitch of 90 would be straight up.
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), -Math.cos(yaw) * Math.cos(pitch));
    }

    private void launch(ServerLevel server, Engagement e, long now) {
        SamTier t = tier();
        Vec3 dir = launchDir();
        double yaw = Math.toRadians(aimYaw);
        // Horizontal unit vector perpendicular to the aim: yaw 0 gives +X.
        Vec3 right = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        // Fires fewer than the salvo when the magazine is short. Example: tier IV with one round
        // fires once, from the -2.6 side.
        int n = Math.min(t.salvo, rounds);
        for (int i = 0; i < n; i++) {
            // Bastion alternates left/right rails; the rail launcher fires from the rail of its top round.
            double side = switch (t) {
                case IV -> i == 0 ? -2.6 : 2.6;
                // The index follows the current top round (rounds - 1, kept within 0..3) and
                // changes as rounds decrement within the loop.
                case II -> (SamModels.SAM2_RAILS[Math.max(0, Math.min(3, rounds - 1))][0]) / 16.0;
                default -> 0.0;
            };
            // Spawns ahead of the muzzle along the launch direction (1.0 block for tier IV, 1.8
            // otherwise), then shifts sideways.
            Vec3 at = muzzle().add(dir.scale(t == SamTier.IV ? 1.0 : 1.8)).add(right.scale(side));
            server.addFreshEntity(new InterceptorEntity(server, at, t.tier, e.track().id(), e.point(),
                    worldPosition, dir));
            sendParticles(server, ParticleTypes.CLOUD, at, 24, 0.7, 0.05);
            sendParticles(server, ParticleTypes.FLAME, at, 8, 0.3, 0.02);
            rounds--;
            fired++;
        }
        server.playSound(null, worldPosition, (t == SamTier.IV ? ModSounds.SAM_LAUNCH_HEAVY : ModSounds.SAM_LAUNCH).get(),
                SoundSource.BLOCKS, 6.0f, 0.95f + server.random.nextFloat() * 0.1f);
        lastShot = now;
        cooldown = t.reload;
        lockId = null;
        setStatus("FIRED at " + e.track().type());
        changed();
    }

    // -------- CIWS: aimed burst --------

    private void startBurst(ServerLevel server, Engagement e, long now) {
        burstTarget = e.track().id();
        InterceptorEntity.engage(burstTarget, 20); // claim well past the burst
        long left = e.track().impact() - now - 1;
        // The burst lasts 2 to 10 ticks, ending before impact when possible. Example: impact 30
        // ticks away gives 10; 3 ticks away gives left 2, so 2.
        burstUntil = now + Math.max(2, Math.min(10, left));
        // Each burst uses one belt from the magazine.
        rounds--;
        fired++;
        lastShot = now;
        setStatus("FIRING at " + e.track().type());
        server.playSound(null, worldPosition, ModSounds.CIWS_BURST.get(), SoundSource.BLOCKS, 8.0f, 1.0f);
        changed();
    }

    private void tickBurst(ServerLevel server, long now) {
        Flight f = FlightManager.flight(server, burstTarget);
        // If the flight no longer exists, the burst ends early without a kill roll, still
        // releasing the claim and starting the reload.
        if (f == null) { // target gone
            endBurst();
            return;
        }
        Vec3 tp = f.flightPositionAt(now);
        Vec3 m = muzzle();
        // Aim updates and tracer visuals run every other tick; the burst end check runs every
        // tick.
        if (now % 2 == 0) {
            aim(tp, now);
            // tracer stream from muzzle to target
            for (int i = 1; i <= 6; i++) {
                double k = (i + server.random.nextDouble()) / 7.0;
                sendParticles(server, ParticleTypes.CRIT, m.lerp(tp, k), 1, 0.15, 0.0);
            }
            sendParticles(server, ParticleTypes.SMALL_FLAME, m.add(launchDir().scale(2.0)), 3, 0.1, 0.01);
        }
        if (now >= burstUntil) {
            double v = f.flightPositionAt(now + 1).distanceTo(tp); // blocks/tick speed estimate
            boolean kill = server.random.nextDouble() < tier().pk * gunFactor(v);
            // A kill counts only if the roll succeeds and FlightManager.shootDown returns true;
            // otherwise smoke is shown at the target.
            if (kill && FlightManager.shootDown(server, burstTarget)) {
                intercepted(server, tp, f.radarType(), 1);
                kills++;
            } else {
                sendParticles(server, ParticleTypes.SMOKE, tp, 12, 0.6, 0.02);
            }
            endBurst();
        }
    }

    private void endBurst() {
        if (burstTarget != null) InterceptorEntity.release(burstTarget);
        burstTarget = null;
        // Reload starts when the burst ends, not when it starts.
        cooldown = tier().reload;
        lockId = null; // re-survey after settle; otherwise instant re-burst
        changed();
    }

    private static double gunFactor(double speed) {
        // Speeds up to 3 blocks/tick keep full effect; above 15 the gun keeps 30%.
        return speed <= 3 ? 1.0 : speed <= 8 ? 0.7 : speed <= 15 ? 0.45 : 0.3;
    }

    /** Kill-probability multiplier for missile intercepts by target speed (blocks/tick). */
    public static double missileFactor(double speed) {
        // Example: 12 blocks/tick falls in the 10..16 band and gives 0.78.
        return speed <= 4 ? 1.0 : speed <= 10 ? 0.9 : speed <= 16 ? 0.78 : 0.62;
    }

    public static void intercepted(ServerLevel server, Vec3 at, String type, int tier) {
        sendParticles(server, ParticleTypes.EXPLOSION_EMITTER, at, 2, 1.0, 0.0);
        sendParticles(server, ParticleTypes.LARGE_SMOKE, at, 60, 2.0, 0.05);
        sendParticles(server, ParticleTypes.FLAME, at, 30, 1.5, 0.1);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
                10.0f, 0.8f);
        // Players within 700 blocks get the message on the action bar (second argument true).
        for (ServerPlayer p : server.players())
            if (p.distanceToSqr(at) < 700 * 700)
                p.displayClientMessage(Component.literal("✔ " + type + " intercepted by SAM "
                        + MissileTier.roman(tier)).withStyle(ChatFormatting.GREEN), true);
    }

    public static void sendParticles(ServerLevel server, ParticleOptions type,
                                     Vec3 at, int count, double spread, double speed) {
        // Sends only to players within 512 blocks; the force flag lets clients show the particles
        // beyond their usual distance limit.
        for (ServerPlayer p : server.players())
            if (p.distanceToSqr(at) < 512 * 512)
                server.sendParticles(p, type, true, at.x, at.y, at.z, count, spread, spread, spread, speed);
    }

    // ============================ sync & persistence ============================

    private void changed() {
        setChanged();
        // setChanged marks the block entity for saving; sendBlockUpdated with UPDATE_CLIENTS makes
        // clients receive getUpdatePacket.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the magazine, mode and counters are written here; lock, burst, cooldown and link
        // state start from their defaults after a reload.
        tag.putInt("Rounds", rounds);
        tag.putInt("Mode", mode);
        tag.putInt("Kills", kills);
        tag.putInt("Fired", fired);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Negative stored values become 0, and the mode is clamped to a valid index for MODES.
        rounds = Math.max(0, tag.getInt("Rounds"));
        mode = Mth.clamp(tag.getInt("Mode"), AUTO, HOLD);
        kills = tag.getInt("Kills");
        fired = tag.getInt("Fired");
        // AimYaw is written only by getUpdateTag, so this branch applies to client sync data and
        // not to saved world data.
        if (tag.contains("AimYaw")) {
            aimYaw = tag.getFloat("AimYaw");
            aimPitch = tag.getFloat("AimPitch");
            trackUntil = tag.getLong("Track");
            lastShot = tag.getLong("Shot");
            burstUntil = tag.getLong("Burst");
            linked = tag.getBoolean("Linked");
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        // A NaN aim is sent as yaw 0 with a track expiry of 0, so the client sees an already
        // expired track.
        tag.putFloat("AimYaw", Float.isNaN(aimYaw) ? 0f : aimYaw);
        tag.putFloat("AimPitch", aimPitch);
        tag.putLong("Track", Float.isNaN(aimYaw) ? 0 : trackUntil);
        tag.putLong("Shot", lastShot);
        tag.putLong("Burst", burstUntil);
        tag.putBoolean("Linked", linked);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from this block entity's getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
