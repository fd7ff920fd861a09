// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0, profile);
    }

    /** The default skin, chosen from the UUID as for players without a custom one. */
    public PlayerSkin getSkin() {
        // Only two skins here; Minecraft picks among more defaults by UUID.
        boolean slim = (getUUID().hashCode() & 1) == 1;
        String file = slim ? "slim/alex" : "wide/steve";
        return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/" + file + ".png"),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
