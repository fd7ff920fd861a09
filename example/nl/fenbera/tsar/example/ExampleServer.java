package nl.fenbera.tsar.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;

import nl.fenbera.tsar.Tsar;

/**
 * The example server: the host's part and no more. Loads the mod through the stand-in loader, starts a server
 * with one operator player in the overworld, ticks 20 times a second, runs each line typed on standard input as
 * that player's command, prints what the player is told, and stops at the end of input.
 */
public final class ExampleServer {
    private static final String EOF = "\u0000eof";

    public static void main(String[] args) throws Exception {
        ModLoader.load(Tsar.class);
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server.overworld(), new BlockPos(0, 64, 0),
                new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        server.overworld().addNewPlayer(player);
        Minecraft.getInstance().connect(player);

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Tsar example server running; type commands (e.g. /tsar list), end input to stop.");

        int chat = 0, bar = 0;
        long next = System.nanoTime();
        boolean running = true;
        while (running) {
            for (String l; (l = lines.poll()) != null; ) {
                if (l.equals(EOF)) { running = false; break; }
                if (l.isBlank()) continue;
                System.out.println("> " + l);
                server.getCommands().performPrefixedCommand(new CommandSourceStack(player::sendSystemMessage,
                        player.position(), player.serverLevel(), 4, server), l.strip());
            }
            server.tickServer();
            Minecraft.getInstance().tick();
            for (; chat < player.chat.size(); chat++) System.out.println("[chat] " + player.chat.get(chat).getString());
            for (; bar < player.actionBar.size(); bar++) System.out.println("[action bar] " + player.actionBar.get(bar).getString());
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        server.stopServer();
        Minecraft.getInstance().disconnect();
        System.out.println("Stopped.");
    }

    private ExampleServer() {}
}
