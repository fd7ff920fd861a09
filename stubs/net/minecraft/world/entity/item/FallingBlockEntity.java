// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();
    public boolean dropItem = true;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        e.xo = e.getX();
        e.yo = e.getY();
        e.zo = e.getZ();
        // The source block always becomes air here, while Minecraft leaves the block's fluid
        // behind, so a waterlogged block leaves water.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(e);
        return e;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setHurtsEntities(float perDistance, int max) {
        hurtEntities = true;
        fallDamagePerDistance = perDistance;
        fallDamageMax = max;
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        float fell = fallDistance;
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide || isRemoved()) return;
        if (onGround()) {
            if (hurtEntities && fell > 1) {
                float dmg = Math.min((float) Math.floor((fell - 1) * fallDamagePerDistance), fallDamageMax);
                for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(), LivingEntity::isAlive))
                    e.hurt(damageSources().fallingBlock(this), dmg);
            }
            BlockPos pos = blockPosition();
            if (level().getBlockState(pos).canBeReplaced()) level().setBlock(pos, blockState, Block.UPDATE_ALL);
            else if (dropItem) level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(blockState.getBlock())));
            discard();
        } else if (tickCount > 600) discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The falling block state is neither saved nor read, unlike Minecraft's BlockState entry,
        // so a reloaded entity falls as air.
        dropItem = tag.getBoolean("DropItem");
        hurtEntities = tag.getBoolean("HurtEntities");
        fallDamagePerDistance = tag.getFloat("FallHurtAmount");
        fallDamageMax = tag.getInt("FallHurtMax");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("DropItem", dropItem);
        tag.putBoolean("HurtEntities", hurtEntities);
        tag.putFloat("FallHurtAmount", fallDamagePerDistance);
        tag.putInt("FallHurtMax", fallDamageMax);
    }
}
