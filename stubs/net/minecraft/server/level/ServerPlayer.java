// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(ServerLevel level, BlockPos pos, GameProfile profile) {
        super(level, pos, 0f, profile);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Changing mode here fires no game-mode event and sends nothing to the client.
     */
    public boolean setGameMode(GameType mode) {
        if (gameMode.getGameModeForPlayer() == mode) return false;
        gameMode.changeGameModeForPlayer(mode);
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }
}
