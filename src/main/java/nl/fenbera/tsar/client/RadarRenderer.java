package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredBlock;

import nl.fenbera.tsar.block.RadarBlock;
import nl.fenbera.tsar.block.RadarBlockEntity;
import nl.fenbera.tsar.registry.ModRegistry;

import org.joml.Matrix4f;

/**
 * The 3D model of a radar system.
 *
 * All parts are drawn from the controller cell, scaled to the footprint:
 *
 *  - the shelter (2x2 and 3x3 only), turned to the controller's facing, in
 *    its normal or alert variant.
 *  - the alert beacon, blinking fast while on alert and pulsing briefly
 *    otherwise; drawn full-bright while lit.
 *  - the dish for the tier, spinning faster on alert and slower the larger
 *    the system.
 *
 * A second pass draws the contact panel on the controller's front face.
 */
public class RadarRenderer implements BlockEntityRenderer<RadarBlockEntity> {
    private static final float TEXT_SCALE = 0.0065f;
    /**
     * Tier III text is 1.5 times larger. Every per-tier table here is indexed by tier minus one,
     * so tiers run 1 to 3.
     */
    private static final float[] TEXT_MULT = {1.0f, 1.0f, 1.5f};
    /** Display geometry per tier: [0]=I, [1]=II, [2]=III. */
    private static final int[] COLUMNS = {1, 2, 2};
    /**
     * Contact slots are COLUMNS times ROWS: 4, 12 and 20.
     */
    private static final int[] ROWS = {4, 6, 10};

    @Override
    public void render(RadarBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null
                || !(be.getBlockState().getBlock() instanceof RadarBlock block)) {
            return;
        }
        BlockState state = be.getBlockState();
        // Ticks plus the partial tick, so the animations move smoothly between game ticks.
        float time = be.getLevel().getGameTime() + partialTick;
        boolean alert = state.getValue(RadarBlock.ALERT);
        Direction facing = state.getValue(RadarBlock.FACING);
        int n = block.size();
        int h = block.height();
        double min = block.footprintMin();
        // Offsets from the controller's origin: min -1 with n 3 gives 0.5.
        double cx = min + n / 2.0;
        double cz = min + n / 2.0;
        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();

        // Shelter: only multi-cell systems have one; the model is turned to
        // face FACING and stretched over the footprint and height.
        if (n > 1) {
            List<DeferredBlock<Block>> cab = n == 2 ? ModRegistry.RADAR_CAB_2 : ModRegistry.RADAR_CAB_3;
            poseStack.pushPose();
            poseStack.translate(cx, 0, cz);
            poseStack.mulPose(Axis.YP.rotationDegrees(-modelYRot(facing)));
            poseStack.scale(n, h, n);
            // Translate, rotate, scale, then shift back by half a block, so the unit model turns
            // and stretches about its horizontal centre and not about its corner.
            poseStack.translate(-0.5, 0, -0.5);
            dispatcher.renderSingleBlock(cab.get(alert ? 1 : 0).get().defaultBlockState(),
                    poseStack, buffers, light, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }

        // Alert beacon: blinks every 4 ticks on alert, otherwise lit for 6
        // ticks out of every 40; full-bright while lit.
        boolean lampOn = alert ? (int) (time / 4f) % 2 == 0 : (int) time % 40 < 6;
        poseStack.pushPose();
        poseStack.translate(min + 0.18 * n, h * 0.875, min + 0.18 * n);
        // Never below 1: n 2 gives 1.5 and n 3 gives 2.25.
        float lampScale = Math.max(1f, n * 0.75f);
        poseStack.scale(lampScale, lampScale, lampScale);
        poseStack.translate(-0.5, 0, -0.5);
        dispatcher.renderSingleBlock(
                (lampOn ? ModRegistry.RADAR_BEACON_ON : ModRegistry.RADAR_BEACON_OFF).get().defaultBlockState(),
                poseStack, buffers, lampOn ? LightTexture.FULL_BRIGHT : light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();

        // Dish on top: spins twice as fast on alert, slower for larger systems.
        poseStack.pushPose();
        poseStack.translate(cx, h, cz);
        // Degrees per tick over n: a calm 3x3 turns 6/3 = 2° a tick, one full turn every 9 seconds
        // at 20 ticks a second.
        poseStack.mulPose(Axis.YP.rotationDegrees(time * (alert ? 12f : 6f) / n));
        poseStack.scale(n, n, n);
        poseStack.translate(-0.5, 0, -0.5);
        dispatcher.renderSingleBlock(ModRegistry.RADAR_DISHES.get(block.tier() - 1).get().defaultBlockState(),
                poseStack, buffers, light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();

        PortRenderer.render(block.portFace(be.getBlockPos(), state),
                block.portCell(be.getBlockPos(), state), be.getBlockPos(), poseStack, buffers, light);

        // Contact panel on the front face, turned to FACING; the text is drawn
        // full-bright.
        poseStack.pushPose();
        poseStack.translate(cx, h * 0.5, cz);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        // Moves out n * 7.45/16 from the centre, just short of the half-width n/2: 1.40 of 1.5 for
        // n 3.
        poseStack.translate(0, h * 0.2875, n * 7.45 / 16);
        int t = block.tier() - 1;
        float scale = TEXT_SCALE * TEXT_MULT[t];
        // A negative y scale stands the text upright, since font coordinates grow downward.
        poseStack.scale(scale, -scale, scale);
        Matrix4f m = poseStack.last().pose();
        Font font = Minecraft.getInstance().font;
        // left text edge: tier I has a narrower panel
        int x0 = t == 0 ? -52 : -110;
        List<RadarBlockEntity.Blip> blips = be.blips();
        int green = 0xFF50FF70;
        boolean blink = (int) (time / 10f) % 2 == 0;
        int capacity = COLUMNS[t] * ROWS[t];
        line(font, m, buffers, "RADAR " + "I".repeat(block.tier()) + "  " + be.range() + "m", x0, 0, green);
        int threats = be.threats();
        if (threats > 0) {
            // The empty string in the off phase makes the warning blink every 10 ticks.
            line(font, m, buffers, blink ? "!! INCOMING: " + threats + " !!" : "", x0, 11, 0xFFFF3030);
        } else {
            line(font, m, buffers, blips.isEmpty() ? "NO CONTACTS" : "CONTACTS: " + blips.size(), x0, 11, green);
        }
        int shown = Math.min(capacity, blips.size());
        for (int i = 0; i < shown; i++) {
            RadarBlockEntity.Blip b = blips.get(i);
            // Rows fill before columns, so on tier II contact 7 lands in column 1, row 1.
            int column = i / ROWS[t], row = i % ROWS[t];
            // fixed-width fields so the columns line up: TYPE  DIST  ETA
            String s = String.format(Locale.ROOT, "%-4s %5dm %3ds", b.type(),
                    b.distanceTo(be.getBlockPos()), b.etaSeconds());
            line(font, m, buffers, s, x0 + column * 115, 24 + row * 10,
                    b.threat() ? 0xFFFF5050 : RadarClientHooks.colour(b.type()));
        }
        if (blips.size() > shown) {
            // This sits one row past the last contact row, so it never covers a listed contact.
            line(font, m, buffers, "+" + (blips.size() - shown) + " more", x0, 24 + ROWS[t] * 10, 0xFF309040);
        }
        poseStack.popPose();
    }

    /** Model y-rotation per facing; anything but EAST, SOUTH and WEST gets 0. */
    private static float modelYRot(Direction facing) {
        return switch (facing) {
            case EAST -> 90f;
            case SOUTH -> 180f;
            case WEST -> 270f;
            default -> 0f;
        };
    }

    private static void line(Font font, Matrix4f m, MultiBufferSource buffers, String text,
                             int x, int y, int colour) {
        font.drawInBatch(text, x, y, colour, false, m, buffers, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
    }

    @Override
    public boolean shouldRenderOffScreen(RadarBlockEntity be) {
        return true; // the model extends beyond the controller block's bounds
    }

    @Override
    public int getViewDistance() {
        return 128;
    }

    @Override
    public AABB getRenderBoundingBox(RadarBlockEntity be) {
        // The unit cube grows by 3 each way and then 4 more upward. It spans pos-3 to pos+8 in y
        // and pos-3 to pos+4 in x and z.
        return new AABB(be.getBlockPos()).inflate(3).expandTowards(0, 4, 0);
    }
}
