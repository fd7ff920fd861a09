package nl.fenbera.tsar.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.block.V1RampBlockEntity;
import nl.fenbera.tsar.client.V1ClientHooks;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

import org.joml.Vector3f;

/** A V-1 flying bomb. Its whole flight is predetermined from synced launch
 *  data as an analytic {@link Path}, which client and server evaluate the same
 *  way; detonation goes through the {@link Flight} interface. */
public class V1Entity extends Entity implements Flight {
    /** Cruise speed, blocks per tick. */
    public static final double CRUISE_SPEED = 2.5;
    /** Ticks for the pulse-jet boost to reach {@link #CRUISE_SPEED}. */
    public static final int BOOST_TICKS = 40;
    /** Cruise altitude above the higher of launch and target, in blocks. */
    private static final double CRUISE_HEIGHT = 45.0;
    /** Initial climb slope toward cruise altitude (sets the exponential
     *  length scale of the climb). */
    private static final double CLIMB_SLOPE = 0.22;
    /** Ticks spent on the launch rail before the path starts. */
    public static final int RAIL_TICKS = 18;
    /** Constant acceleration along the terminal dive (blocks/tick^2). */
    private static final double DIVE_ACCEL = 0.08;
    // The launch point is synced as a block position plus a small float
    // offset, which keeps it exact at large coordinates; RAIL is the vector
    // from the launch point to the rail end (zero without a rail).
    private static final EntityDataAccessor<BlockPos> START =
            SynchedEntityData.defineId(V1Entity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * Offset from the bottom centre of START, small enough for float precision.
     */
    private static final EntityDataAccessor<Vector3f> START_OFF =
            SynchedEntityData.defineId(V1Entity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> RAIL =
            SynchedEntityData.defineId(V1Entity.class, EntityDataSerializers.VECTOR3);
    /** Render scale of the model. */
    public static final float SCALE = 2.4f;
    private static final EntityDataAccessor<BlockPos> TARGET =
            SynchedEntityData.defineId(V1Entity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Long> LAUNCH_TIME =
            SynchedEntityData.defineId(V1Entity.class, EntityDataSerializers.LONG);

    /**
     * Not synced. Only the server gets the real id, from the launch or the save.
     */
    private String warheadId = V1RampBlockEntity.DEFAULT_WARHEAD;
    /**
     * Saved with the entity and released when it is destroyed.
     */
    private final ForcedChunks chunks = new ForcedChunks();
    /**
     * Client only. It makes the engine sound start once per entity.
     */
    private boolean soundStarted;
    private Path path; // derived, client+server: lazy, reset when synced data lands

    /**
     * noPhysics because position comes from the path, not from movement.
     */
    public V1Entity(EntityType<? extends V1Entity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public V1Entity(ServerLevel level, Vec3 start, BlockPos target, Warhead warhead) {
        // With railEnd equal to start, RAIL is zero, so there is no rail phase and the flight
        // starts at rest.
        this(level, start, start, target, warhead);
    }

    public V1Entity(ServerLevel level, Vec3 start, Vec3 railEnd, BlockPos target, Warhead warhead) {
        this(ModRegistry.V1.get(), level);
        Vec3 rail = railEnd.subtract(start);
        entityData.set(RAIL, new Vector3f((float) rail.x, (float) rail.y, (float) rail.z));
        // For example, start (1000000.3, 64, -5.7) gives block (1000000, 64, -6), bottom centre
        // (1000000.5, 64, -5.5) and offset (-0.2, 0, -0.2).
        BlockPos sp = BlockPos.containing(start);
        entityData.set(START, sp);
        Vec3 off = start.subtract(Vec3.atBottomCenterOf(sp));
        entityData.set(START_OFF, new Vector3f((float) off.x, (float) off.y, (float) off.z));
        entityData.set(TARGET, target);
        // Flight time is game time minus this tick, so client and server place the bomb at the
        // same point.
        entityData.set(LAUNCH_TIME, level.getGameTime());
        warheadId = warhead.id();
        setPos(start);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(START, BlockPos.ZERO);
        builder.define(START_OFF, new Vector3f());
        builder.define(RAIL, new Vector3f());
        builder.define(TARGET, BlockPos.ZERO);
        // -1 means not launched. tick and engineOn both check for it.
        builder.define(LAUNCH_TIME, -1L);
    }

    /**
     * The flight after the rail, analytic in ticks:
     * <ul>
     *   <li><b>boost/cruise</b>: horizontal {@code s = v0*t + ½*a*t²} with
     *       {@code a = max(0, CRUISE - v0)/BOOST_TICKS} during the boost, then
     *       constant {@code CRUISE_SPEED}. Altitude climbs exponentially toward
     *       {@code cruiseY}.</li>
     *   <li><b>dive</b>: a straight line from {@code (diveStart, diveStartY)}
     *       to the target, covered with constant acceleration starting at
     *       cruise speed.</li>
     * </ul>
     */
    private record Path(Vec3 start, double dirX, double dirZ, double dist,
            double cruiseY, double targetY, double v0, double accel,
            double boostDist, double diveStart, double diveStartY,
            double diveLen, double diveTime, double tDive) {
        /**
         * The initial slope dy/ds equals CLIMB_SLOPE. For example, rise 45 gives zk ≈ 204.5, and
         * after 204.5 blocks about 63% of the rise is done.
         */
        double climbY(double s) {
            double rise = cruiseY - start.y;
            if (rise <= 0) return start.y;
            double zk = rise / CLIMB_SLOPE; // altitude length-scale, blocks
            return start.y + rise * (1.0 - Math.exp(-s / zk));
        }

        double totalTime() {
            return tDive + diveTime;
        }

        Vec3 at(double t) {
            double s;
            double y;
            // The boost and cruise pieces meet at BOOST_TICKS, because boostDist is the boost
            // formula evaluated at that tick.
            if (t < tDive) {
                s = t < BOOST_TICKS
                        ? v0 * t + 0.5 * accel * t * t
                        : boostDist + CRUISE_SPEED * (t - BOOST_TICKS);
                y = climbY(s);
            } else {
                double tau = t - tDive;
                // Capped at diveLen, so any time past the dive stays on the target.
                double l = Math.min(diveLen,
                        CRUISE_SPEED * tau + 0.5 * DIVE_ACCEL * tau * tau);
                // Guards a zero-length dive against dividing by zero.
                double f = diveLen <= 0 ? 1.0 : l / diveLen;
                s = diveStart + (dist - diveStart) * f;
                y = Mth.lerp(f, diveStartY, targetY);
            }
            return new Vec3(start.x + dirX * s, y, start.z + dirZ * s);
        }

        static Path of(Vec3 start, BlockPos targetPos, double maxY, double v0) {
            Vec3 target = Vec3.atBottomCenterOf(targetPos);
            double dx = target.x - start.x;
            double dz = target.z - start.z;
            // Floored at 1 so the direction division below never divides by zero.
            double dist = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
            // Capped at maxY so cruise stays below the build limit.
            double cruiseY = Math.min(maxY, Math.max(start.y, target.y) + CRUISE_HEIGHT);
            // A rail exit at or above cruise speed gives no boost acceleration.
            double accel = Math.max(0.0, CRUISE_SPEED - v0) / BOOST_TICKS;
            // From rest this gives accel 2.5/40 = 0.0625 and boostDist 0.5 * 0.0625 * 1600 = 50
            // blocks.
            double boostDist = v0 * BOOST_TICKS + 0.5 * accel * BOOST_TICKS * BOOST_TICKS;
            // Provisional path (no dive) to evaluate the climb along s.
            Path proto = new Path(start, dx / dist, dz / dist, dist, cruiseY, target.y,
                    v0, accel, boostDist, 0, 0, 0, 0, 0);
            // The dive begins 0.7 blocks of distance per block of drop before
            // the target, but not before the boost end or the halfway point,
            // whichever is nearer.
            double diveStart = Math.max(Math.min(boostDist, dist * 0.5),
                    dist - 0.7 * (cruiseY - target.y));
            // The dive starts at the height the climb has reached there, so altitude stays
            // continuous. For example, dist 400, drop 45 and boostDist 50 give diveStart = max(50,
            // 400 - 31.5) = 368.5.
            double diveStartY = proto.climbY(diveStart);
            double h = dist - diveStart;
            double v = diveStartY - target.y;
            // Straight-line length from the dive start to the target. tDive below inverts the
            // boost or cruise distance formula at diveStart.
            double diveLen = Math.sqrt(h * h + v * v);
            // Time to reach the dive start, in the cruise or the boost phase.
            double tDive = diveStart > boostDist
                    ? BOOST_TICKS + (diveStart - boostDist) / CRUISE_SPEED
                    : (accel < 1e-9
                            ? diveStart / Math.max(0.01, v0)
                            : (-v0 + Math.sqrt(v0 * v0 + 2 * accel * diveStart)) / accel);
            // diveLen = CRUISE*t + 0.5*a*t^2  ->  t = (-CRUISE + sqrt(CRUISE^2 +
            //           2*a*diveLen)) / a
            double diveTime = (-CRUISE_SPEED
                    + Math.sqrt(CRUISE_SPEED * CRUISE_SPEED + 2 * DIVE_ACCEL * diveLen))
                    / DIVE_ACCEL;
            // proto only served climbY, which ignores the dive fields, so its zeros do not affect
            // this result.
            return new Path(start, dx / dist, dz / dist, dist, cruiseY, target.y,
                    v0, accel, boostDist, diveStart, diveStartY, diveLen, diveTime, tDive);
        }
    }

    /** The flight path, built lazily from the synced launch data. */
    private Path path() {
        // Rebuilt on demand after any synced update, so both sides derive it from the same data.
        if (path == null) {
            // Leave the rail at its end speed (2 * length / RAIL_TICKS, capped
            // at cruise speed); without a rail start at rest.
            Vector3f r = entityData.get(RAIL);
            // The rail position grows with f², so the exit speed is 2 * length / RAIL_TICKS. For
            // example, a 9-block rail gives 1.0 blocks per tick.
            double v0 = railTicks() > 0
                    ? Math.min(CRUISE_SPEED,
                            2 * Math.sqrt(r.x() * r.x() + r.y() * r.y() + r.z() * r.z()) / RAIL_TICKS)
                    : 0.0;
            // The path begins at the rail end. Cruise is capped 4 blocks under the build limit.
            path = Path.of(start().add(r.x(), r.y(), r.z()),
                    entityData.get(TARGET), level().getMaxBuildHeight() - 4, v0);
        }
        return path;
    }

    private Vec3 start() {
        Vector3f o = entityData.get(START_OFF);
        return Vec3.atBottomCenterOf(entityData.get(START)).add(o.x(), o.y(), o.z());
    }

    /** {@link #RAIL_TICKS} when there is a rail, otherwise 0. */
    private int railTicks() {
        Vector3f r = entityData.get(RAIL);
        // A rail shorter than about 0.1 blocks counts as no rail.
        return r.lengthSquared() > 0.01f ? RAIL_TICKS : 0;
    }

    /** Position {@code t} ticks after launch: a quadratic ramp along the rail,
     *  then the path curve. */
    private Vec3 posAt(double t) {
        int rt = railTicks();
        if (t < rt) {
            // Negative times clamp to the rail start. At t = rt the position is start + RAIL,
            // where the path begins.
            double f = Math.max(0.0, t) / rt;
            Vector3f r = entityData.get(RAIL);
            return start().add(r.x() * f * f, r.y() * f * f, r.z() * f * f);
        }
        return path().at(t - rt);
    }

    private double totalTime() {
        return railTicks() + path().totalTime();
    }

    /** Where the dive ends — the precise impact point. */
    public Vec3 targetPos() {
        return Vec3.atBottomCenterOf(entityData.get(TARGET));
    }

    private double flightTime() {
        // Negative while game time is before LAUNCH_TIME. Callers clamp it to 0.
        return level().getGameTime() - entityData.get(LAUNCH_TIME);
    }

    /** Whether the engine runs: launched and not yet in the dive. */
    public boolean engineOn() {
        // The engine cuts when the dive begins.
        return entityData.get(LAUNCH_TIME) >= 0 && flightTime() < railTicks() + path().tDive();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Any key clears the path, since it depends on several synced values.
        path = null; // recompute from the now-synced start/target/launch
    }

    @Override
    public void tick() {
        super.tick();
        // Before launch the entity is not moved.
        if (entityData.get(LAUNCH_TIME) < 0) return; // not launched yet
        double t = flightTime();
        // Past the end of the flight the entity stays where it last was.
        if (t >= totalTime()) return; // arrived
        Vec3 pos = posAt(Math.max(0, t));
        // A half-tick look-ahead gives the heading for the rotation below.
        Vec3 next = posAt(Math.max(0, t) + 0.5);
        Vec3 dir = next.subtract(pos);
        setPos(pos);
        double horiz = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        // Face along the path: yaw from the heading, pitch from the vertical
        // change over the horizontal one.
        setYRot((float) Math.toDegrees(Math.atan2(dir.x, dir.z)));
        // Pitch is negated because a positive XRot faces downward, so a descent tilts the nose
        // down.
        setXRot((float) Math.toDegrees(Math.atan2(-dir.y, horiz)));
        // Client: start the engine sound once and emit exhaust while the
        // engine runs.
        if (level().isClientSide) {
            if (!soundStarted && engineOn()) {
                soundStarted = true;
                V1ClientHooks.startEngineSound(this);
            }
            // The pulse-jet tailpipe: flame + smoke at the rear of the scaled
            // model. Cut with the engine — the dive is a dead stick.
            if (engineOn()) {
                // Guards normalize() against a zero step.
                Vec3 d = dir.lengthSqr() > 0 ? dir.normalize() : Vec3.ZERO;
                // Behind the nose by 1.4 and up by 0.45 model units, scaled like the model.
                Vec3 jet = pos.subtract(d.scale(1.4f * SCALE)).add(0, 0.45f * SCALE, 0);
                level().addParticle(ParticleTypes.FLAME,
                        jet.x, jet.y, jet.z, -d.x * 0.2, -d.y * 0.2, -d.z * 0.2);
                level().addAlwaysVisibleParticle(ParticleTypes.SMOKE, true,
                        jet.x, jet.y, jet.z, 0, 0.02, 0);
            }
            return;
        }
        // Server: once past the rail, the boost and a short grace period,
        // entering a solid, dry block detonates at once.
        if (t > railTicks() + BOOST_TICKS + 10) {
            BlockState state = level().getBlockState(blockPosition());
            // Fluids and blocks that do not block motion let it pass.
            if (!state.isAir() && state.getFluidState().isEmpty() && state.blocksMotion()) {
                FlightManager.impactNow((ServerLevel) level(), this, pos);
            }
        }
    }

    /* ---- Flight ---- */

    @Override
    public Vec3 flightPositionAt(long gameTime) {
        // Clamped to the flight span, so times before launch or after arrival return the
        // endpoints.
        return posAt(Math.max(0, Math.min(totalTime(), gameTime - entityData.get(LAUNCH_TIME))));
    }

    /** Whole-tick arrival time. */
    @Override
    public long impactGameTime() {
        // Rounded up so the impact tick never falls before the path ends. For example, 143.2 ticks
        // gives launch + 144.
        return entityData.get(LAUNCH_TIME) + (long) Math.ceil(totalTime());
    }

    /** Detonates the warhead at the given point. */
    @Override
    public void detonateAt(ServerLevel level, Vec3 at) {
        // An unknown warhead id detonates nothing.
        Warhead w = Warheads.get(warheadId);
        if (w != null) NukeManager.detonate(level, at, w);
    }

    @Override
    public Vec3 flightTarget() {
        Path p = path();
        // At totalTime the dive fraction is 1, so this is the end of the path.
        return p.at(p.totalTime());
    }

    @Override
    public String radarType() {
        return "V-1";
    }

    @Override
    public Warhead flightWarhead() {
        return Warheads.get(warheadId);
    }

    /** Never saved with the chunk. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void virtualImpact(ServerLevel level) {
        // Detonate at the end of the path, snapped to the surface.
        Warhead w = Warheads.get(warheadId);
        Path p = path();
        // The end point is snapped to the surface before detonating.
        if (w != null) NukeManager.detonate(level,
                FlightManager.snapToSurface(level, p.at(p.totalTime())), w);
    }

    /** Removes this entity and detonates the warhead at the given point. */
    private void impact(Vec3 at) {
        ServerLevel server = (ServerLevel) level();
        Warhead w = Warheads.get(warheadId);
        discard();
        if (w != null) NukeManager.detonate(server, at, w);
    }

    /* ---- lifecycle: forced-chunk release ---- */

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only destroying removals release the forced chunks. Unloading keeps them.
        if (reason.shouldDestroy() && level() instanceof ServerLevel server) {
            chunks.release(server);
        }
        super.remove(reason);
    }

    /* ---- config ---- */

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        return distSqr < 512.0 * 512.0;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0, giving BlockPos.of(0).
        entityData.set(START, BlockPos.of(tag.getLong("Start")));
        ListTag off = tag.getList("StartOff", Tag.TAG_FLOAT);
        // Applied only with exactly three floats. Otherwise the synced default is kept.
        if (off.size() == 3) entityData.set(START_OFF, new Vector3f(
                off.getFloat(0), off.getFloat(1), off.getFloat(2)));
        entityData.set(TARGET, BlockPos.of(tag.getLong("Target")));
        ListTag rail = tag.getList("Rail", Tag.TAG_FLOAT);
        if (rail.size() == 3) entityData.set(RAIL, new Vector3f(
                rail.getFloat(0), rail.getFloat(1), rail.getFloat(2)));
        // A missing LaunchTime reads as 0, not -1, so the bomb counts as launched at game tick 0.
        entityData.set(LAUNCH_TIME, tag.getLong("LaunchTime"));
        warheadId = tag.getString("Warhead");
        chunks.load(tag.getLongArray("ForcedChunks"));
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
        tag.putLong("Target", entityData.get(TARGET).asLong());
        Vector3f r = entityData.get(RAIL);
        ListTag rail = new ListTag();
        rail.add(FloatTag.valueOf(r.x()));
        rail.add(FloatTag.valueOf(r.y()));
        rail.add(FloatTag.valueOf(r.z()));
        tag.put("Rail", rail);
        tag.putLong("LaunchTime", entityData.get(LAUNCH_TIME));
        tag.putString("Warhead", warheadId);
        tag.putLongArray("ForcedChunks", chunks.save());
    }
}
