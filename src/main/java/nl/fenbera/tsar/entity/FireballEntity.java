package nl.fenbera.tsar.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.registry.ModRegistry;

/**
 * Mushroom-cloud fireball. It is spawned at the impact point, rises over its lifetime and removes
 * itself on the server at end of life; the visuals are left to its renderer.
 */
public class FireballEntity extends Entity {

    /**
     * Lifetime in ticks; 220 ticks is 11 seconds at 20 ticks per second. The server discards the
     * fireball once its age passes this.
     */
    public static final int LIFE = 220;

    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(FireballEntity.class,
            EntityDataSerializers.FLOAT);
    /**
     * The birth game time is synced, so the client can compute the age from its own clock without
     * per-tick updates.
     */
    private static final EntityDataAccessor<Long> BORN = SynchedEntityData.defineId(FireballEntity.class,
            EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Float> BASE_Y = SynchedEntityData.defineId(FireballEntity.class,
            EntityDataSerializers.FLOAT);

    public FireballEntity(EntityType<? extends FireballEntity> type, Level level) {
        super(type, level);
        // No physics, so the rising cloud passes through blocks instead of colliding.
        this.noPhysics = true;
    }

    public FireballEntity(ServerLevel level, Vec3 at, float radius) {
        this(ModRegistry.FIREBALL.get(), level);
        this.entityData.set(RADIUS, radius);
        this.entityData.set(BORN, level.getGameTime());
        this.entityData.set(BASE_Y, (float) at.y);
        setPos(at);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RADIUS, 1.0f);
        builder.define(BORN, 0L);
        builder.define(BASE_Y, 0f);
    }

    /** Peak blast radius in blocks. */
    public float maxRadius() {
        return this.entityData.get(RADIUS);
    }

    /** Age in ticks, including the partial tick for smooth rendering. */
    public float age(float partialTicks) {
        return (level().getGameTime() - this.entityData.get(BORN)) + partialTicks;
    }

    /**
     * Height the whole fireball has risen above its base at the given age: eases out from 0 to
     * 1.6 blast radii over {@link #LIFE} ticks and then holds. Used by the tick so it can be
     * shared with rendering.
     */
    public static double riseAt(float age, float r) {
        double t = Math.min(1.0, age / (double) LIFE);
        // Example with r = 10: age 110 gives t = 0.5 and 10 × 1.6 × 0.75 = 12 blocks; from age 220
        // on it stays at 16.
        return r * 1.6 * (1.0 - (1.0 - t) * (1.0 - t));
    }

    @Override
    public void tick() {
        super.tick();
        float age = age(0);
        // Only the server removes it. A client past LIFE keeps positioning it until the removal
        // arrives.
        if (!level().isClientSide && age > LIFE) {
            discard();
            return;
        }
        // The whole cloud rises, anchored to the recorded base height.
        double y = entityData.get(BASE_Y) + riseAt(age, maxRadius());
        setPos(getX(), y, getZ());
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        // 1024 blocks, compared squared against the squared distance.
        return distSqr < 1024.0 * 1024.0; // the blast is vast; draw from far out
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing tags read as 0. Born = 0 makes the age equal the world time, so in any world
        // older than LIFE ticks the fireball is discarded on its first tick.
        this.entityData.set(RADIUS, tag.getFloat("Radius"));
        this.entityData.set(BORN, tag.getLong("Born"));
        this.entityData.set(BASE_Y, tag.getFloat("BaseY"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Radius", maxRadius());
        tag.putLong("Born", this.entityData.get(BORN));
        tag.putFloat("BaseY", this.entityData.get(BASE_Y));
    }
}
