// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * Players are gathered from every level on each call instead of being kept as a list of joined
     * players.
     */
    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerLevel l : server.getAllLevels()) out.addAll(l.players());
        return out;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : getPlayers()) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
