// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The client's side of a click: the block interaction runs on the client level first, then the server handles it. */
public class MultiPlayerGameMode {
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ClientLevel level = (ClientLevel) player.level();
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = level.getBlockState(hit.getBlockPos());
        InteractionResult client = InteractionResult.PASS;
        boolean bypass = player.isShiftKeyDown()
                && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult ir = state.useItemOn(stack, level, player, hand, hit);
            if (ir.consumesAction()) client = ir.result();
            else if (ir == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND)
                client = state.useWithoutItem(level, player, hit);
        }
        ServerPlayer sp = (ServerPlayer) player.serverPlayer();
        InteractionResult server = sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
        // Falls back to the server's result when the client passes; Minecraft returns only the
        // client's.
        return client.consumesAction() ? client : server;
    }
}
