package nl.fenbera.tsar;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
        player = new ServerPlayer(level, new BlockPos(0, 64, 0), new GameProfile(UUID.randomUUID(), "Dev"));
        level.addNewPlayer(player);
        Minecraft.getInstance().connect(player);
    }

    /** Runs a typed command as the player with the given permission level. */
    public int run(String command, int permission) {
        return server.getCommands().performPrefixedCommand(new CommandSourceStack(player::sendSystemMessage,
                player.position(), level, permission, server), command);
    }

    public int run(String command) {
        return run(command, 4);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    public static String text(List<Component> lines) {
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
        server.stopServer();
        Minecraft.getInstance().disconnect();
    }
}
