/*
 * Flies a steered interceptor at a target Flight that FlightManager looks up by UUID each server
 * tick. The constructor sets tier, target, aim point and launch direction and writes a lock into
 * the static ENGAGED map, which remove clears. Each server tick boosts straight along launchDir
 * for five ticks, then blends velocity toward an aim point that solve refreshes every third tick.
 * It then tests a proximity fuse against the target's next-tick motion and detonates, fizzles or
 * moves. The client only turns the entity along its last displacement and spawns trail particles.
 */
package nl.fenbera.tsar.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.sam.SamSiteBlockEntity;
import nl.fenbera.tsar.sam.SamTier;

/**
 * An interceptor in flight: no gravity, velocity is steered toward a predicted intercept
 * point. Detonates next to its target (kill roll) or fizzles when its life runs out or the
 * target is gone; an engagement lock keeps one interceptor per incoming.
 * Server-driven, client just renders the exhaust trail.
 */
public class InterceptorEntity extends Entity {
    /**
     * Synced so the client can pick its trail density; defineSynchedData defaults it to 2.
     */
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(InterceptorEntity.class, EntityDataSerializers.INT);

    /** Locked incoming UUIDs → wall-clock time (ms) when the lock frees itself (safety net). */
    private static final Map<UUID, Long> ENGAGED = Collections.synchronizedMap(new HashMap<>());

    /**
     * Null on an entity built by the registry constructor alone; the server tick then fizzles it
     * at once.
     */
    private UUID targetId;
    /**
     * Blocks per tick, added to the position at the end of each server tick.
     */
    private Vec3 velocity = Vec3.ZERO;
    private Vec3 launchDir = new Vec3(0, 1, 0);
    /**
     * May be null; the first steering tick then solves it before use.
     */
    private Vec3 aim;
    private BlockPos source;

    public InterceptorEntity(EntityType<? extends InterceptorEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public InterceptorEntity(ServerLevel level, Vec3 pos, int tier, UUID target, Vec3 aimPoint,
                             BlockPos source, Vec3 dir) {
        this(ModRegistry.INTERCEPTOR.get(), level);
        setPos(pos);
        entityData.set(TIER, tier);
        this.targetId = target;
        this.aim = aimPoint;
        this.source = source;
        // A near-zero direction falls back to straight up, so normalize never divides by zero.
        this.launchDir = dir.lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : dir.normalize();
        // Launch speed is 1.5 blocks per tick; tick ramps it up to the tier speed.
        this.velocity = launchDir.scale(1.5);
        engage(target, SamTier.of(tier).life);
        orient(velocity);
    }

    // ---- engagement ledger (one interceptor per incoming) -----------------

    public static boolean isEngaged(UUID id) {
        Long until = ENGAGED.get(id);
        return until != null && until > System.currentTimeMillis();
    }

    public static void engage(UUID id, int lifeTicks) {
        // Converts ticks to milliseconds at 50 ms per tick and adds one second of slack, so life
        // 200 gives now + 11000 ms; merge with max keeps the later expiry when the incoming is
        // already locked.
        ENGAGED.merge(id, System.currentTimeMillis() + lifeTicks * 50L + 1000L, Math::max);
        // Expired entries are pruned only once the map holds more than 256; until then isEngaged
        // just treats them as free.
        if (ENGAGED.size() > 256) ENGAGED.values().removeIf(t -> t < System.currentTimeMillis());
    }

    public static void release(UUID id) {
        ENGAGED.remove(id);
    }

    public int tier() {
        return entityData.get(TIER);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TIER, 2);
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            // xo, yo and zo hold last tick's position, so this is the displacement the client saw
            // this tick.
            Vec3 d = position().subtract(xo, yo, zo);
            if (d.lengthSqr() > 1.0e-4) {
                orient(d);
                // Tier 4 and up leave 5 puffs per tick, lower tiers 3, spread back along the
                // displacement.
                int n = tier() >= 4 ? 5 : 3;
                for (int i = 0; i < n; i++) {
                    Vec3 p = position().subtract(d.scale(i / (double) n));
                    level().addAlwaysVisibleParticle(ParticleTypes.CLOUD, true,
                            p.x, p.y, p.z, 0, 0.01, 0);
                }
                level().addParticle(ParticleTypes.FLAME, getX(), getY(), getZ(), 0, 0, 0);
            }
            return;
        }

        ServerLevel server = (ServerLevel) level();
        SamTier t = SamTier.of(tier());
        Flight f = targetId == null ? null : FlightManager.flight(server, targetId);
        // A vanished target or a lifetime past the tier's life ends the flight with no kill roll.
        if (f == null || tickCount > t.life) {
            fizzle(server);
            return;
        }
        long now = server.getGameTime();
        Vec3 tp = f.flightPositionAt(now);       // target now
        Vec3 tn = f.flightPositionAt(now + 1);   // target next tick
        double speed = t.speed;

        if (tickCount < 5) {
            // Linear ramp capped at the tier speed: with speed 3, ticks 0 to 3 give 1.5, 2.1, 2.7,
            // then 3.0.
            velocity = launchDir.scale(Math.min(speed, 1.5 + tickCount * speed / 5.0));
        } else {
            if (tickCount % 3 == 0 || aim == null) aim = solve(f, now, speed, tp);
            Vec3 want = aim.subtract(position());
            if (want.lengthSqr() > 1.0e-6) {
                // Turn fraction per tick; higher tiers bend harder toward the aim.
                double turn = t == SamTier.IV ? 0.55 : t == SamTier.III ? 0.45 : 0.35;
                velocity = velocity.add(want.normalize().scale(speed).subtract(velocity).scale(turn));
                // Renormalising keeps the blend from slowing the interceptor, so only its heading
                // changes.
                velocity = velocity.normalize().scale(speed);
            }
        }

        // proximity fuse: closest approach during the next tick, relative to the target's motion
        Vec3 rel0 = tp.subtract(position());
        // Relative velocity over the coming tick: target's step minus the interceptor's step.
        Vec3 relV = tn.subtract(tp).subtract(velocity);
        double vv = relV.lengthSqr();
        // Fraction of the tick at closest approach, clamped to 0..1; rel0 (10,0,0) with relV
        // (-20,0,0) gives s 0.5 and miss 0.
        double s = vv < 1.0e-9 ? 0 : Math.max(0, Math.min(1, -rel0.dot(relV) / vv));
        double miss = rel0.add(relV.scale(s)).length();
        double fuse = t == SamTier.IV ? 4.5 : 5.5;
        if (miss < fuse) {
            // Bursts where the interceptor would be at s, passing the target's speed in blocks per
            // tick.
            detonate(server, f, position().add(velocity.scale(s)), tn.distanceTo(tp));
            return;
        }
        // One tick before impact the chase is given up, since the target is about to land.
        if (now >= f.impactGameTime() - 1) {
            fizzle(server);
            return;
        }
        setPos(position().add(velocity));
        orient(velocity);
    }

    /**
     * Steps forward through the target's future positions, up to 240 ticks or its impact, and
     * returns the first one the interceptor could reach from here at full speed; with speed 4, a
     * point 35 blocks away at k 10 is accepted because 40 >= 35. With no reachable point it aims
     * at the target's current position.
     */
    private Vec3 solve(Flight f, long now, double speed, Vec3 fallback) {
        long left = f.impactGameTime() - now - 1;
        for (int k = 1; k <= Math.min(240, left); k++) {
            Vec3 p = f.flightPositionAt(now + k);
            if (speed * k >= p.distanceTo(position())) return p;
        }
        return fallback;
    }

    private void detonate(ServerLevel server, Flight f, Vec3 at, double targetSpeed) {
        SamTier t = SamTier.of(tier());
        // Kill chance is the tier's pk scaled by missileFactor of the target speed; the kill only
        // counts if shootDown also succeeds.
        boolean kill = server.random.nextDouble()
                < t.pk * SamSiteBlockEntity.missileFactor(targetSpeed);
        if (kill && FlightManager.shootDown(server, targetId)) {
            SamSiteBlockEntity.intercepted(server, at, f.radarType(), t.tier);
            if (source != null && server.getBlockEntity(source) instanceof SamSiteBlockEntity sam) {
                sam.recordKill();
            }
        } else {
            SamSiteBlockEntity.sendParticles(server, ParticleTypes.EXPLOSION, at, 2, 0.5, 0);
            SamSiteBlockEntity.sendParticles(server, ParticleTypes.SMOKE, at, 20, 1.0, 0.03);
            for (ServerPlayer p : server.players()) {
                // Squared compare: players within 400 blocks get the miss notice in the action
                // bar.
                if (p.distanceToSqr(at) < 400 * 400) {
                    p.displayClientMessage(Component.literal("✖ Interceptor missed the " + f.radarType())
                            .withStyle(ChatFormatting.GOLD), true);
                }
            }
        }
        // The interceptor is removed on a hit or a miss alike, which in turn releases its lock.
        discard();
    }

    private void fizzle(ServerLevel server) {
        server.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 1, 0, 0, 0, 0);
        discard();
    }

    private void orient(Vec3 v) {
        setYRot((float) Math.toDegrees(Math.atan2(v.x, v.z)));
        // Pitch is measured from vertical: straight up gives 0 degrees, level flight 90.
        setXRot((float) Math.toDegrees(Math.atan2(Math.sqrt(v.x * v.x + v.z * v.z), v.y)));
    }

    @Override
    public void remove(RemovalReason reason) {
        // Lock release on every removal reason, so a discard, fizzle or unload frees the incoming
        // for another site.
        if (targetId != null && !level().isClientSide) release(targetId);
        super.remove(reason);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        // Rendered out to 512 blocks.
        return distSqr < 512.0 * 512.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * No extra fields are written; a reloaded interceptor has a null targetId and fizzles on its
     * first server tick.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
