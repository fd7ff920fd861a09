package nl.fenbera.tsar.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import nl.fenbera.tsar.item.TargetDesignatorItem;

/**
 * The target designator's optic UI: while the designator is in use the view zooms into a scope
 * whose cross-hair sits dead centre; black plates above, below and to either side trim the frame,
 * and a green HUD beside the reticle reports the range and the grid of the block under the scope
 * centre.
 */
@EventBusSubscriber(modid = "tsar", value = Dist.CLIENT)
public final class DesignatorHud {

    /**
     * False when there is no player yet, and true only while the use button is held with a
     * designator, so releasing it drops both the zoom and the overlay at once.
     */
    private static boolean scoping(Player p) {
        return p != null && p.isUsingItem() && p.getUseItem().getItem() instanceof TargetDesignatorItem;
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (scoping(event.getPlayer())) {
            // Leaving the event untouched when not scoping lets the normal FOV modifier through.
            event.setNewFovModifier(0.12f); // ~8x magnification
        }
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!scoping(mc.player)) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        final int cx = w / 2, cy = h / 2;
        // A 480x270 GUI gives cx 240, cy 135 and r 125, so the aperture is a 250-pixel square.
        int r = Math.min(w, h) / 2 - 10;               // scope radius
        final int black = 0xE0000000;
        // black plates covering everything around the scope aperture
        g.fill(0, 0, w, cy - r, black);                 // top
        g.fill(0, cy + r, w, h, black);                 // bottom
        // The side plates span only cy - r to cy + r because the top and bottom plates already
        // cover the full width; overlapping translucent fills would darken the corners twice.
        g.fill(0, cy - r, cx - r, cy + r, black);       // left
        g.fill(cx + r, cy - r, w, cy + r, black);       // right
        // reticle: crosshair with mils-like ticks and a centre box
        final int green = 0xFF40FF60;
        final int dim = 0x9040FF60;
        // The arms stop 6 px short of the centre and of the aperture edge, leaving a gap around
        // the centre box.
        g.fill(cx - r + 6, cy, cx - 6, cy + 1, dim);
        g.fill(cx + 6, cy, cx + r - 6, cy + 1, dim);
        g.fill(cx, cy - r + 6, cx + 1, cy - 6, dim);
        g.fill(cx, cy + 6, cx + 1, cy + r - 6, dim);
        for (int i = 1; i <= 4; i++) {
            // Ticks fall at fifths of the radius; r 125 puts them at 25, 50, 75 and 100 px.
            int off = i * r / 5;
            g.fill(cx + off, cy - 2, cx + off + 1, cy + 3, dim);
            g.fill(cx - off, cy - 2, cx - off + 1, cy + 3, dim);
            g.fill(cx - 2, cy + off, cx + 3, cy + off + 1, dim);
        }
        // Fill ends are exclusive, so cx - 3 to cx + 4 draws a 7-pixel box outline centred on cx.
        g.fill(cx - 3, cy - 3, cx + 4, cy - 2, green);
        g.fill(cx - 3, cy + 3, cx + 4, cy + 4, green);
        g.fill(cx - 3, cy - 3, cx - 2, cy + 4, green);
        g.fill(cx + 3, cy - 3, cx + 4, cy + 4, green);
        // right-hand HUD: range + grid of the scope-centre point
        HitResult hit = mc.player.pick(TargetDesignatorItem.RANGE, 1f, false);
        String range, grid;
        if (hit.getType() == HitResult.Type.BLOCK) {
            BlockPos bp = ((BlockHitResult) hit).getBlockPos();
            // Range runs from the player's block to the hit block, truncated to whole blocks.
            int d = (int) Math.sqrt(mc.player.blockPosition().distSqr(bp));
            range = "RNG " + d + " m";
            grid = "X " + bp.getX() + "  Y " + bp.getY() + "  Z " + bp.getZ();
        } else {
            range = "RNG ----";
            grid = "NO RETURN";
        }
        g.drawString(mc.font, range, cx + 10, cy + 10, green, false);
        g.drawString(mc.font, grid, cx + 10, cy + 21, green, false);
        // Centred by subtracting half the text width.
        g.drawString(mc.font, "RELEASE TO LOCK", cx - mc.font.width("RELEASE TO LOCK") / 2,
                cy + r - 16, dim, false);
    }

    private DesignatorHud() {}
}
