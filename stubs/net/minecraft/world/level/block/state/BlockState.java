// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return owner.tags.contains(tag); }

    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("No property " + p.getName() + " on " + this);
        @SuppressWarnings("unchecked") T t = (T) v;
        return t;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("No property " + p.getName() + " on " + this);
        if (!p.getPossibleValues().contains(value))
            throw new IllegalArgumentException(value + " is not a value of " + p.getName());
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(p, value);
        return owner.getStateDefinition().state(m);
    }

    public boolean isAir() { return owner.properties.isAir; }

    public boolean canBeReplaced() { return owner.properties.replaceable; }

    /**
     * Solidity here comes from the collision, air, replaceable and fluid flags; Minecraft works it
     * out from the size of the block's collision shape.
     */
    public boolean isSolid() { return owner.properties.hasCollision && !isAir() && !canBeReplaced() && getFluidState().isEmpty(); }

    public boolean blocksMotion() { return isSolid(); }

    /**
     * Ignores the level, position and face and needs only a solid, occluding block; Minecraft
     * checks whether the shape of that face gives full support.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return isSolid() && owner.properties.canOcclude; }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

    public float getExplosionResistance() { return owner.properties.explosionResistance; }

    public SoundType getSoundType() { return owner.properties.soundType; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getSignal(this, level, pos, dir); }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { owner.onPlace(this, level, pos, old, moving); }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) { owner.onRemove(this, level, pos, newState, moving); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        owner.neighborChanged(this, level, pos, from, fromPos, moving);
    }

    public BlockState updateShape(Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, dir, neighbor, level, pos, neighborPos);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public boolean canSurvive(BlockGetter level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    @Override
    public String toString() {
        java.util.StringJoiner j = new java.util.StringJoiner(",", "[", "]").setEmptyValue("");
        values.forEach((p, v) -> j.add(p.getName() + "=" + v));
        return owner + j.toString();
    }
}
