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
 * Purely cosmetic mushroom cloud. It has no block or damage effect of its own;
 * it carries a synced blast radius and spawn time for the renderer and removes
 * itself after {@link #LIFE} ticks.
 */
public class MushroomCloudEntity extends Entity {
    /** ~2 min (2400 ticks). */
    public static final int LIFE = 2400;
    /**
     * Kept as a synced value so the renderer sizes the cloud without its own copy.
     */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(MushroomCloudEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Long> BORN =
            SynchedEntityData.defineId(MushroomCloudEntity.class, EntityDataSerializers.LONG);

    /**
     * Used when loading and on the client. noPhysics lets the cloud pass through blocks.
     */
    public MushroomCloudEntity(EntityType<? extends MushroomCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public MushroomCloudEntity(ServerLevel level, Vec3 at, float radius) {
        this(ModRegistry.MUSHROOM_CLOUD.get(), level);
        this.entityData.set(RADIUS, radius);
        // Stores the spawn tick rather than a counter, so a client that starts tracking late still
        // sees the right stage.
        this.entityData.set(BORN, level.getGameTime());
        setPos(at);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Placeholders until the server's values arrive.
        builder.define(RADIUS, 1f);
        builder.define(BORN, 0L);
    }

    public float blastRadius() {
        return entityData.get(RADIUS);
    }

    /** Render age in ticks (fractional, from the render partial tick). */
    public float age(float partialTick) {
        // For example, born at 1000 with game time 1100 and partial tick 0.5 gives 100.5.
        return level().getGameTime() - entityData.get(BORN) + partialTick;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards, at the first tick whose age exceeds LIFE, which is age 2401.
        if (!level().isClientSide && age(0f) > LIFE) discard();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        return distSqr < 1536.0 * 1536.0; // visible from a long way off
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0. A cloud loaded without Born then has an age equal to the whole
        // game time and is removed on its next server tick.
        entityData.set(RADIUS, tag.getFloat("Radius"));
        entityData.set(BORN, tag.getLong("Born"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Radius", blastRadius());
        tag.putLong("Born", entityData.get(BORN));
    }
}
