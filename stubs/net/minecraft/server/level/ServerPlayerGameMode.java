// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType mode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return mode;
    }

    /**
     * Abilities are set as Minecraft's GameType does, but no previous mode is kept, nothing is
     * sent to the client and no result is returned.
     */
    public void changeGameModeForPlayer(GameType mode) {
        this.mode = mode;
        Abilities a = player.getAbilities();
        a.instabuild = mode == GameType.CREATIVE;
        a.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.invulnerable = a.mayfly;
        a.flying = mode == GameType.SPECTATOR || a.flying && a.mayfly;
        a.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
    }

    public boolean isCreative() {
        return mode == GameType.CREATIVE;
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // There is no item cooldown check and no right-click event here, both of which Minecraft's
        // useItem has.
        if (mode == GameType.SPECTATOR) return InteractionResult.PASS;
        int count = stack.getCount(), damage = stack.getDamageValue();
        InteractionResultHolder<ItemStack> r = stack.use(level, player, hand);
        ItemStack result = r.getObject();
        if (result == stack && result.getCount() == count && result.getDamageValue() == damage) return r.getResult();
        if (result != stack) player.setItemInHand(hand, result);
        if (isCreative() && !result.isEmpty()) {
            result.setCount(count);
            result.setDamageValue(damage);
        }
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return r.getResult();
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        // Spectators always get PASS here, where Minecraft lets them open a block's menu; the
        // RightClickBlock event is not fired either.
        if (mode == GameType.SPECTATOR) return InteractionResult.PASS;
        BlockState state = level.getBlockState(hit.getBlockPos());
        UseOnContext ctx = new UseOnContext(player, hand, hit);
        InteractionResult first = stack.onItemUseFirst(ctx);
        if (first != InteractionResult.PASS) return first;
        boolean bypass = player.isShiftKeyDown()
                && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty())
                && !(reachesBlock(player.getMainHandItem(), level, hit) && reachesBlock(player.getOffhandItem(), level, hit));
        if (!bypass) {
            ItemInteractionResult ir = state.useItemOn(stack, level, player, hand, hit);
            if (ir.consumesAction()) return ir.result();
            if (ir == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r = state.useWithoutItem(level, player, hit);
                if (r.consumesAction()) return r;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult r = stack.useOn(ctx);
        if (isCreative()) stack.setCount(count);
        return r;
    }

    public void releaseUsingItem() {
        player.releaseUsingItem();
    }

    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        // No block break event is fired before the block is destroyed.
        if (state.isAir() || !player.getAbilities().mayBuild) return false;
        if (!isCreative() && state.getDestroySpeed(level, pos) < 0) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.destroyBlock(pos, !isCreative());
    }

    private boolean reachesBlock(ItemStack stack, Level level, BlockHitResult hit) {
        return stack.isEmpty() || stack.getItem().doesSneakBypassUse(stack, level, hit.getBlockPos(), player);
    }
}
