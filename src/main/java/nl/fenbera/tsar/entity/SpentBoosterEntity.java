package nl.fenbera.tsar.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.MissileTier;

/**
 * Spent booster that tumbles away after staging. It falls under gravity and
 * drag, trails smoke on the client, and on ground or wall contact blows up in
 * a small explosion. Timed-out or fallen-out-of-world boosters vanish without
 * exploding. Synced to clients like a normal entity.
 */
public class SpentBoosterEntity extends Entity {
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(SpentBoosterEntity.class, EntityDataSerializers.INT);
    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    private static final int MAX_LIFE = 20 * 60;

    public float spin;   // current tumble angle (deg), read by the renderer
    public float spinO;  // previous tick's angle, for interpolation

    /**
     * Not synced or saved. Each side picks its own rate, and this only changes the rendered
     * tumble.
     */
    private final float spinSpeed = 4f + (float) Math.random() * 6f;

    public SpentBoosterEntity(EntityType<? extends SpentBoosterEntity> type, Level level) {
        super(type, level);
    }

    public SpentBoosterEntity(ServerLevel level, Vec3 pos, Vec3 velocity, MissileTier tier) {
        this(ModRegistry.SPENT_BOOSTER.get(), level);
        entityData.set(TIER, tier.ordinal());
        setPos(pos);
        setDeltaMovement(velocity);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TIER, 0);
    }

    public MissileTier tier() {
        MissileTier[] v = MissileTier.values();
        // Clamped so an out-of-range synced or saved ordinal cannot index past the array.
        return v[Mth.clamp(entityData.get(TIER), 0, v.length - 1)];
    }

    @Override
    public void tick() {
        super.tick();
        // The old angle is kept before advancing so the renderer can interpolate between the two.
        spinO = spin;
        spin += spinSpeed;
        // 1.5% drag per tick, then 0.06 gravity. The fall speed settles where v = 0.985v - 0.06,
        // which is 4 blocks per tick downward.
        Vec3 v = getDeltaMovement().scale(0.985).add(0, -0.06, 0);
        setDeltaMovement(v);
        move(MoverType.SELF, v);

        // The client moves locally for smooth motion, but only adds smoke and never explodes.
        if (level().isClientSide) {
            level().addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true,
                    getX(), getY() + 1.0, getZ(), 0, 0.02, 0);
            return;
        }
        // A booster falling through the world is removed 32 blocks below the build floor.
        if (onGround() || horizontalCollision || tickCount > MAX_LIFE
                || getY() < level().getMinBuildHeight() - 32) {
            // Hit something inside the world: small explosion. Timed out or
            // fell below the build floor: just disappear.
            if (tickCount <= MAX_LIFE && getY() >= level().getMinBuildHeight()) {
                // A timed-out booster never explodes, even if it touches the ground on that same
                // tick.
                level().explode(this, getX(), getY(), getZ(), 3.5f, true,
                        Level.ExplosionInteraction.TNT);
            }
            discard();
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        return distSqr < 512.0 * 512.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing Tier reads as 0, which is the first tier.
        entityData.set(TIER, tag.getInt("Tier"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Tier", entityData.get(TIER));
    }
}
