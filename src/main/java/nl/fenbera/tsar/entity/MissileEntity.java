/*
 * Moves a missile along a cubic Bezier curve fixed at launch, from a start point to the bottom
 * centre of an end block. Start block, sub-block offset, end block, launch time, flight length and
 * tier are synced entity data, so server and client each compute the position from game time
 * through controlPoints and bezier instead of integrating motion. The server tick sheds a booster
 * at STAGING and cuts the flight short on solid terrain after mid-flight; the client starts the
 * rocket sound and draws the exhaust while the engine burns. Arrival at progress 1 is left to
 * outside code, which reads the curve and triggers detonation through the Flight methods.
 */
package nl.fenbera.tsar.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.client.V1ClientHooks;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

import org.joml.Vector3f;

/**
 * In-flight missile: a cubic Bezier arc from launch pad to target. Server-driven, client
 * follows the same curve for smooth rendering.
 *
 * The apex grows with the horizontal distance and is clamped, so close shots fly low and
 * long shots high. Staged tiers shed a first-stage booster at STAGING progress, and the
 * engine cuts at BURNOUT. Flight time follows from the arc length and the tier's speed.
 */
public class MissileEntity extends Entity implements Flight {
    private static final EntityDataAccessor<BlockPos> START =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * Offset from the start block's bottom centre, so the exact launch point survives syncing only
     * a BlockPos.
     */
    private static final EntityDataAccessor<Vector3f> START_OFF =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * Block precision only; the curve ends at this block's bottom centre.
     */
    private static final EntityDataAccessor<BlockPos> END =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Long> LAUNCH_TIME =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.LONG);
    /**
     * Flight length in ticks; the default 0 marks a missile whose flight was never set up, and
     * tick then does nothing.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_TICKS =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.INT);
    /**
     * Stored as a MissileTier ordinal; tier clamps it into range.
     */
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.INT);

    /**
     * Resolved through Warheads.get on each use; an unknown id means no detonation at all.
     */
    private String warheadId = "";
    private boolean soundStarted;
    /**
     * Packed chunk positions this entity itself forced; saved so they can still be released after
     * a reload.
     */
    private final Set<Long> forcedChunks = new HashSet<>();

    /** Progress fraction at which a staged missile sheds its first-stage booster. */
    public static final double STAGING = 0.28;
    /** Progress fraction at which the engine cuts out. */
    public static final double BURNOUT = 0.45;

    public MissileEntity(EntityType<? extends MissileEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public MissileEntity(ServerLevel level, Vec3 start, Vec3 end, MissileTier tier, Warhead warhead) {
        this(ModRegistry.MISSILE.get(), level);
        BlockPos sp = BlockPos.containing(start);
        entityData.set(START, sp);
        // e.g. a start of (10.3, 64, 5.5) lies in block (10,64,5), giving offset (-0.2, 0, 0).
        Vec3 off = start.subtract(Vec3.atBottomCenterOf(sp));
        entityData.set(START_OFF, new Vector3f((float) off.x, (float) off.y, (float) off.z));
        entityData.set(END, BlockPos.containing(end));
        entityData.set(LAUNCH_TIME, level.getGameTime());
        entityData.set(TIER, tier.ordinal());

        // Horizontal distance only: the end point is taken at the start's height.
        double dist = Math.sqrt(start.distanceToSqr(end.x, start.y, end.z));
        double arc = dist + 1.6 * apexHeight(dist);
        // Arc length is estimated as distance plus 1.6 apex heights; at 400 blocks the apex is
        // 200, the arc 720, and a tier speed of 4 gives 180 ticks, with 100 ticks as the floor.
        entityData.set(FLIGHT_TICKS, Math.max(100, (int) (arc / tier.speed)));

        this.warheadId = warhead.id();
        setPos(start);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(START, BlockPos.ZERO);
        builder.define(START_OFF, new Vector3f());
        builder.define(END, BlockPos.ZERO);
        builder.define(LAUNCH_TIME, 0L);
        builder.define(FLIGHT_TICKS, 0);
        builder.define(TIER, 0);
    }

    public MissileTier tier() {
        MissileTier[] v = MissileTier.values();
        return v[Mth.clamp(entityData.get(TIER), 0, v.length - 1)];
    }

    // ---- shared trajectory math (server + client) -------------------------

    /** Apex height: half the horizontal distance, clamped to 60..450 blocks. */
    private static double apexHeight(double dist) {
        // e.g. 50 blocks gives 60, 400 gives 200 and 1200 gives 450.
        return Mth.clamp(dist * 0.5, 60.0, 450.0);
    }

    /** Bezier control points: rise, cruise at a shared apex height over to the target, descend. */
    private Vec3[] controlPoints() {
        Vector3f o = entityData.get(START_OFF);
        Vec3 s = Vec3.atBottomCenterOf(entityData.get(START)).add(o.x(), o.y(), o.z());
        Vec3 e = Vec3.atBottomCenterOf(entityData.get(END));
        double h = apexHeight(Math.sqrt(s.distanceToSqr(e.x, s.y, e.z)));
        // Measured from the higher end, so the cruise height clears both pad and target.
        double top = Math.max(s.y, e.y) + h;
        // The curve never reaches top: with both ends at y 64 and h 200, top is 264 but the
        // midpoint sits at 0.75 * 264 + 0.125 * 128 = 214.
        return new Vec3[] {
                s,
                new Vec3(s.x, top, s.z),
                new Vec3(e.x, top, e.z),
                e
        };
    }

    /**
     * Cubic Bernstein form: t 0 gives p[0], t 1 gives p[3].
     */
    private static Vec3 bezier(Vec3[] p, double t) {
        double u = 1 - t;
        return p[0].scale(u * u * u)
                .add(p[1].scale(3 * u * u * t))
                .add(p[2].scale(3 * u * t * t))
                .add(p[3].scale(t * t * t));
    }

    /**
     * Only used for heading; at t 0 it is 3(p[1] - p[0]), pointing straight up.
     */
    private static Vec3 bezierDerivative(Vec3[] p, double t) {
        double u = 1 - t;
        return p[1].subtract(p[0]).scale(3 * u * u)
                .add(p[2].subtract(p[1]).scale(6 * u * t))
                .add(p[3].subtract(p[2]).scale(3 * t * t));
    }

    private double progress() {
        int flight = entityData.get(FLIGHT_TICKS);
        // Zero flight ticks would divide by zero; such a missile reports no progress.
        if (flight <= 0) return 0;
        // Unclamped, so it is negative before launch time and above 1 after arrival; with launch
        // at 1000, 200 flight ticks and now 1090 it is 0.45, exactly BURNOUT.
        return (level().getGameTime() - entityData.get(LAUNCH_TIME)) / (double) flight;
    }

    public boolean engineOn() {
        return entityData.get(FLIGHT_TICKS) > 0 && progress() < BURNOUT;
    }

    /** True once a staged missile has shed its booster. */
    public boolean isStaged() {
        return tier().isStaged() && progress() >= STAGING;
    }

    public Vec3 targetPos() {
        return Vec3.atBottomCenterOf(entityData.get(END));
    }

    @Override
    public void tick() {
        super.tick();
        if (entityData.get(FLIGHT_TICKS) <= 0) return;

        // Last tick's progress, so booster separation fires only on the tick that crosses STAGING.
        double prevT = (level().getGameTime() - 1 - entityData.get(LAUNCH_TIME))
                / (double) entityData.get(FLIGHT_TICKS);
        double t = progress();
        Vec3[] cp = controlPoints();
        if (t >= 1.0) return; // arrival is handled outside this entity
        Vec3 pos = bezier(cp, Math.max(0, t));
        // Position and heading come from the same curve, clamped so a negative progress still sits
        // at the start.
        Vec3 dir = bezierDerivative(cp, Math.max(0.001, t));
        setPos(pos);
        double horiz = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        setYRot((float) Math.toDegrees(Math.atan2(dir.x, dir.z)));
        setXRot((float) Math.toDegrees(Math.atan2(horiz, dir.y)));

        // The client only adds sound and particles; the position it just set came from the same
        // synced data as the server's.
        if (level().isClientSide) {
            if (!soundStarted && engineOn()) {
                soundStarted = true;
                V1ClientHooks.startRocketSound(this);
            }
            if (engineOn()) {
                spawnTrail(pos, dir.normalize());
            }
            return;
        }

        MissileTier tier = tier();
        // first-stage separation: the spent booster keeps the outbound direction
        if (tier.isStaged() && prevT < STAGING && t >= STAGING) {
            Vec3 d = dir.normalize();
            // The booster is placed half a full stack length behind the missile's centre, along
            // the current heading.
            Vec3 boosterPos = pos.subtract(d.scale(stackLength(tier) * tier.renderScale * 0.5));
            // Booster velocity is half the missile's next one-tick step along the curve.
            Vec3 vel = bezier(cp, Math.min(1.0, t + 1.0 / entityData.get(FLIGHT_TICKS))).subtract(pos)
                    .scale(0.5);
            level().addFreshEntity(new SpentBoosterEntity((ServerLevel) level(), boosterPos, vel, tier));
            for (ServerPlayer p : ((ServerLevel) level()).players()) {
                // Separation is heard by players within 600 blocks.
                if (p.distanceToSqr(pos) < 600.0 * 600.0) {
                    p.playNotifySound(ModSounds.BOOSTER_SEPARATE.get(),
                            SoundSource.HOSTILE, 6.0f, 1.0f);
                }
            }
        }

        // early impact: solid terrain in the arc's path during the second half of the flight
        if (t > 0.5) {
            BlockState state = level().getBlockState(blockPosition());
            // Only solid, motion-blocking, fluid-free blocks count; water, air and plants are
            // flown through.
            if (!state.isAir() && state.getFluidState().isEmpty() && state.blocksMotion()) {
                FlightManager.impactNow((ServerLevel) level(), this, pos);
                return;
            }
        }
    }

    // ---- Flight -----------------------------------------------------------

    @Override
    public Vec3 flightPositionAt(long gameTime) {
        int flight = entityData.get(FLIGHT_TICKS);
        // Clamped to 0..1, so times before launch return the start and times after impact return
        // the target; zero flight ticks report the end point.
        double t = flight <= 0 ? 1.0 : (gameTime - entityData.get(LAUNCH_TIME)) / (double) flight;
        return bezier(controlPoints(), Math.max(0, Math.min(1, t)));
    }

    @Override
    public long impactGameTime() {
        // Game time at which progress reaches 1.
        return entityData.get(LAUNCH_TIME) + entityData.get(FLIGHT_TICKS);
    }

    @Override
    public void detonateAt(ServerLevel level, Vec3 at) {
        Warhead w = Warheads.get(warheadId);
        if (w != null) {
            // Passes the tier's mirv value along with the warhead.
            NukeManager.detonateMirv(level, at, w, tier().mirv);
        }
    }

    @Override
    public Vec3 flightTarget() {
        return controlPoints()[3];
    }

    @Override
    public String radarType() {
        // No default branch: the switch expression lists every MissileTier constant.
        return switch (tier()) {
            case TACTICAL -> "TAC";
            case MEDIUM_RANGE -> "MRBM";
            case ICBM -> "ICBM";
            case V2 -> "V-2";
            case TITAN -> "TITN";
            case SATAN -> "SATN";
            case FOBS -> "FOBS";
            case TSAR -> "TSAR";
        };
    }

    @Override
    public Warhead flightWarhead() {
        return Warheads.get(warheadId);
    }

    @Override
    public boolean shouldBeSaved() {
        // Kept out of chunk saves.
        return false;
    }

    @Override
    public void virtualImpact(ServerLevel level) {
        Warhead w = Warheads.get(warheadId);
        if (w != null) {
            // Detonates at the end point snapped to the surface without the missile having to fly
            // there.
            NukeManager.detonateMirv(level, FlightManager.snapToSurface(level, controlPoints()[3]),
                    w, tier().mirv);
        }
    }

    // ---- visuals ----------------------------------------------------------

    /** Length of the full, unstaged stack in body units. */
    private static double stackLength(MissileTier t) {
        // Body count plus two units for the first stage, which spawnTrail drops once staged.
        return t.bodies + 2;
    }

    private void spawnTrail(Vec3 pos, Vec3 dir) {
        // After staging the stack is two bodies shorter, so the exhaust moves up to the new tail.
        double len = (isStaged() ? tier().bodies : tier().bodies + 2) * tier().renderScale;
        Vec3 tail = pos.subtract(dir.scale(len * 0.5));
        Level l = level();
        // At least 3 smoke puffs per tick, more for larger tier radii.
        int puffs = Math.max(3, (int) (tier().radius() * 14));
        for (int i = 0; i < puffs; i++) {
            l.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
                    tail.x + (random.nextDouble() - 0.5) * 0.4,
                    tail.y + (random.nextDouble() - 0.5) * 0.4,
                    tail.z + (random.nextDouble() - 0.5) * 0.4,
                    0, 0.01, 0);
        }
        l.addParticle(ParticleTypes.FLAME, tail.x, tail.y, tail.z, -dir.x * 0.3, -dir.y * 0.3, -dir.z * 0.3);
        l.addParticle(ParticleTypes.LAVA, tail.x, tail.y, tail.z, 0, 0, 0);
    }

    // ---- server: arrival, chunk forcing -----------------------------------

    private void impact(Vec3 at) {
        // Level and warhead are read before discard; an unknown warhead id just removes the
        // missile.
        Warhead w = Warheads.get(warheadId);
        ServerLevel server = (ServerLevel) level();
        discard();
        if (w != null) {
            NukeManager.detonate(server, at, w);
        }
    }

    /** Keep the loaded chunks along the next 40 ticks of the arc force-loaded; release the rest. */
    private void updateForcedChunks(Vec3[] cp, double t) {
        ServerLevel server = (ServerLevel) level();
        int flight = entityData.get(FLIGHT_TICKS);
        Set<Long> wanted = new HashSet<>();
        for (int ahead = 0; ahead <= 40; ahead += 2) {
            double tt = Math.min(1.0, t + ahead / (double) flight);
            Vec3 p = bezier(cp, tt);
            BlockPos bp = BlockPos.containing(p);
            if (server.hasChunk(bp.getX() >> 4, bp.getZ() >> 4)) {
                wanted.add(ChunkPos.asLong(bp));
            }
        }
        for (Long c : wanted) {
            if (forcedChunks.contains(c)) continue;
            if (server.getForcedChunks().contains(c)) continue;
            ChunkPos cpos = new ChunkPos(c);
            server.setChunkForced(cpos.x, cpos.z, true);
            forcedChunks.add(c);
        }
        forcedChunks.removeIf(c -> {
            if (wanted.contains(c)) return false;
            ChunkPos cpos = new ChunkPos(c);
            server.setChunkForced(cpos.x, cpos.z, false);
            return true;
        });
    }

    private void releaseChunks() {
        if (level() instanceof ServerLevel server) {
            for (Long c : forcedChunks) {
                ChunkPos cpos = new ChunkPos(c);
                server.setChunkForced(cpos.x, cpos.z, false);
            }
        }
        forcedChunks.clear();
    }

    @Override
    public void remove(RemovalReason reason) {
        // Only removals that destroy the missile release its chunks; on any other removal reason
        // forcedChunks is kept, and it is written with the save data.
        if (reason.shouldDestroy()) releaseChunks();
        super.remove(reason);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        // Rendered out to 1024 blocks.
        return distSqr < 1024.0 * 1024.0;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(START, BlockPos.of(tag.getLong("Start")));
        ListTag off = tag.getList("StartOff", Tag.TAG_FLOAT);
        // A missing or malformed offset list leaves the start offset as already set.
        if (off.size() == 3) {
            entityData.set(START_OFF, new Vector3f(off.getFloat(0), off.getFloat(1), off.getFloat(2)));
        }
        entityData.set(END, BlockPos.of(tag.getLong("End")));
        entityData.set(LAUNCH_TIME, tag.getLong("LaunchTime"));
        entityData.set(FLIGHT_TICKS, tag.getInt("FlightTicks"));
        entityData.set(TIER, tag.getInt("Tier"));
        warheadId = tag.getString("Warhead");
        forcedChunks.clear();
        // Restores the chunk set so a later releaseChunks can still unforce them.
        for (long c : tag.getLongArray("ForcedChunks")) forcedChunks.add(c);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putLong("Start", entityData.get(START).asLong());
        Vector3f o = entityData.get(START_OFF);
        ListTag off = new ListTag();
        off.add(FloatTag.valueOf(o.x()));
        off.add(FloatTag.valueOf(o.y()));
        off.add(FloatTag.valueOf(o.z()));
        tag.put("StartOff", off);
        tag.putLong("End", entityData.get(END).asLong());
        tag.putLong("LaunchTime", entityData.get(LAUNCH_TIME));
        tag.putInt("FlightTicks", entityData.get(FLIGHT_TICKS));
        tag.putInt("Tier", entityData.get(TIER));
        tag.putString("Warhead", warheadId);
        // Stored as a long array of packed chunk positions, read back by readAdditionalSaveData.
        tag.putLongArray("ForcedChunks", forcedChunks.stream().mapToLong(Long::longValue).toArray());
    }
}
