package nl.fenbera.tsar;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/** Starts the mod the way the example server does: the stand-in loader, a server, one operator player at 0 64 0. */
public final class TestHost implements AutoCloseable {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    public TestHost() {
        ModLoader.load(Tsar.class);
        server = new MinecraftServer();
        level = server.overworld();
        // A random UUID gives each host a fresh player; the example server derives one from the
        // name instead.
        player = new ServerPlayer(level, new BlockPos(0, 64, 0), new GameProfile(UUID.randomUUID(), "Dev"));
        level.addNewPlayer(player);
        Minecraft.getInstance().connect(player);
    }

    /** Runs a typed command as the player with the given permission level. */
    public int run(String command, int permission) {
        // Permission 4 is the operator level that run(command) uses by default.
        return server.getCommands().performPrefixedCommand(new CommandSourceStack(player::sendSystemMessage,
                player.position(), level, permission, server), command);
    }

    public int run(String command) {
        return run(command, 4);
    }

    /** The player clicks the top of the block at {@code pos} with {@code stack} in the main hand. */
    public InteractionResult click(ItemStack stack, BlockPos pos, boolean sneak) {
        // The earlier sneak state is restored after the click, so it does not carry into the next
        // one.
        boolean was = player.isShiftKeyDown();
        player.setShiftKeyDown(sneak);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The click hits the top face at the block's centre, as if aimed from above.
        InteractionResult r = player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.setShiftKeyDown(was);
        return r;
    }

    public InteractionResult click(ItemStack stack, BlockPos pos) {
        // Keeps whatever sneak state the player already has.
        return click(stack, pos, player.isShiftKeyDown());
    }

    /** Places a block item standing on the ground block under {@code pos}. */
    public void place(ItemLike item, BlockPos pos) {
        // Clicking the top of the block below places the item at pos.
        click(new ItemStack(item), pos.below(), false);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The server ticks before the client in each step, in the same order as the example
            // server.
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    public static String text(List<Component> lines) {
        // Joins every line the player has received since the host started, one per line.
        return lines.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    public String chat() {
        return text(player.chat);
    }

    public String actionBar() {
        return text(player.actionBar);
    }

    @Override
    public void close() {
        // The server stops before the client disconnects, in the same order as the example server.
        server.stopServer();
        Minecraft.getInstance().disconnect();
    }
}
