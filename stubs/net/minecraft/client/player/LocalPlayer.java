// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The client's player. In one process it follows the server player it is the client of: place, look, sneaking, gear and item use. */
public class LocalPlayer extends AbstractClientPlayer {
    private final Player serverPlayer;

    public LocalPlayer(ClientLevel level, Player serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        follow();
    }

    public Player serverPlayer() {
        return serverPlayer;
    }

    /**
     * Copies the server player's place and look; Minecraft's moves from input and server packets.
     */
    public void follow() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public boolean isShiftKeyDown() {
        return serverPlayer.isShiftKeyDown();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return serverPlayer.getItemBySlot(slot);
    }

    @Override
    public boolean isUsingItem() {
        return serverPlayer.isUsingItem();
    }

    @Override
    public ItemStack getUseItem() {
        return serverPlayer.getUseItem();
    }
}
