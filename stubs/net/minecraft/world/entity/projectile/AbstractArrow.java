// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Entity {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /**
     * The pickup item and weapon are ignored here, while Minecraft keeps the pickup item to hand
     * back when the arrow is collected.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
            ItemStack pickupItem, ItemStack weapon) {
        this(type, level);
        setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }



    public void setBaseDamage(double damage) {
        baseDamage = damage;
    }


    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            if (++life >= 1200) discard();
            return;
        }
        Vec3 v = getDeltaMovement();
        int steps = Math.max(1, (int) Math.ceil(v.length() / 0.5));
        Vec3 step = v.scale(1.0 / steps);
        for (int i = 0; i < steps && !isRemoved(); i++) {
            setPos(position().add(step));
            if (level().getBlockState(blockPosition()).blocksMotion()) {
                inGround = true;
                setDeltaMovement(Vec3.ZERO);
                return;
            }
            if (level().isClientSide) continue;
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(),
                    LivingEntity::isAlive)) {
                e.hurt(damageSources().arrow(this, null), (float) Math.ceil(v.length() * baseDamage));
                // The arrow is removed after its first hit even when hurt returns false, whereas
                // Minecraft's arrow bounces off when the hit deals no damage.
                discard();
                return;
            }
        }
        setDeltaMovement(v.scale(0.99).add(0, -0.05, 0));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        baseDamage = tag.getDouble("damage");
        inGround = tag.getBoolean("inGround");
        life = tag.getInt("life");
        pickup = Pickup.values()[tag.getInt("pickup")];
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("inGround", inGround);
        tag.putInt("life", life);
        tag.putInt("pickup", pickup.ordinal());
    }
}
