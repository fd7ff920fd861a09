// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }


    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty() || tickCount >= 6000) {
            discard();
            return;
        }
        move(MoverType.SELF, getDeltaMovement());
        double drag = onGround() ? 0.54 : 0.98;
        setDeltaMovement(getDeltaMovement().x * drag, getDeltaMovement().y * 0.98 - 0.04, getDeltaMovement().z * drag);
    }

    /**
     * Nothing is saved or read, unlike Minecraft, which keeps the stack. A reloaded item entity
     * therefore holds an empty stack and is discarded on its next tick.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
