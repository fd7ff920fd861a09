/*
 * Builds each siren type from registered part blocks with the block renderer and rotates the whole
 * build to the block's facing. The render method picks a layout by siren type and places parts
 * through three helpers: poleSiren stacks a pole and puts a head on top, at draws one part offset
 * by whole blocks, and part draws a single part block at the current transform. Port contents are
 * drawn last, after the facing rotation has been popped. Game time plus partial tick drives the
 * head spin, so it moves smoothly between ticks.
 */
package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.siren.SirenBlock;
import nl.fenbera.tsar.siren.SirenBlockEntity;

/**
 * Composes a siren from its member blocks, rotated to the block's facing.
 * The heads of the US and VICTORY types spin while the siren sounds.
 */
public class SirenRenderer implements BlockEntityRenderer<SirenBlockEntity> {

    @Override
    public void render(SirenBlockEntity siren, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (siren.getLevel() == null
                || !(siren.getBlockState().getBlock() instanceof SirenBlock block)) {
            return;
        }
        float time = siren.getLevel().getGameTime() + partialTick;
        // Zero while silent, so the US and VICTORY heads rest at their modelled angle. While
        // sounding, the angle grows with time: the US head turns 2.25 degrees per tick, so it
        // reaches 90 degrees after 40 ticks.
        float spin = siren.sounding() ? time : 0.0f;

        // Translating to the centre, rotating, then translating back makes parts modelled from the
        // block corner turn about the block centre rather than the corner.
        pose.pushPose(); // rotate the whole composition about the block centre
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-siren.getBlockState()
                .getValue(SirenBlock.FACING).toYRot()));
        pose.translate(-0.5, 0.0, -0.5);

        switch (block.type()) {
            case NL -> poleSiren(pose, buffers, light, "siren_pole", 4, "siren_nl_head");
            case UK -> {
                // Wooden pole with an enlarged head on top.
                for (int y = 0; y < 4; y++) {
                    at(pose, buffers, light, "siren_pole_wood", 0, y, 0);
                }
                at(pose, buffers, light, "siren_pole_wood_top", 0, 4, 0);
                // Scaling between the two translations keeps the head centred over the pole. A
                // head point p ends up at (0.5, 5, 0.5) + 2.2 * (p - (0.5, 0, 0.5)), so its base
                // sits at y = 5, just above the cap at y = 4.
                pose.pushPose();
                pose.translate(0.5, 5.0, 0.5);
                pose.scale(2.2f, 2.2f, 2.2f);
                pose.translate(-0.5, 0.0, -0.5);
                part(pose, buffers, light, "siren_uk_head");
                pose.popPose();
            }
            case DE -> poleSiren(pose, buffers, light, "siren_pole", 3, "siren_de_head");
            case SU -> { // tower with the horns on top
                for (int y = 0; y < 9; y++) {
                    at(pose, buffers, light, "siren_su_tower", 0, y, 0);
                }
                // The top and the horns are both placed in the same cell at y = 9.
                at(pose, buffers, light, "siren_su_top", 0, 9, 0);
                at(pose, buffers, light, "siren_su_horns", 0, 9, 0);
            }
            case US -> { // thick mast with a rotating head
                at(pose, buffers, light, "siren_us_base", 0, 0, 0);
                // The base fills y = 0, the mast fills y = 1 to 13, and the head is pivoted at y =
                // 14.
                for (int y = 1; y < 14; y++) {
                    at(pose, buffers, light, "siren_pole_thick", 0, y, 0);
                }
                pose.pushPose();
                pose.translate(0.5, 14.0, 0.5);
                pose.mulPose(Axis.YP.rotationDegrees(spin * 2.25f));
                pose.scale(1.4f, 1.4f, 1.4f);
                pose.translate(-0.5, 0.0, -0.5);
                part(pose, buffers, light, "siren_us_head");
                pose.popPose();
            }
            case VICTORY -> { // scaled body with a rotating head above
                // k is about 1.667; the body is scaled about the column centre in the same way as
                // the heads.
                float k = 50.0f / 30.0f;
                pose.pushPose();
                pose.translate(0.5, 0.0, 0.5);
                pose.scale(k, k, k);
                pose.translate(-0.5, 0.0, -0.5);
                part(pose, buffers, light, "siren_vic_body");
                pose.popPose();
                pose.pushPose();
                // This is where the body-local point (0.5, 1.25, 1.0) ends up once the body is
                // scaled by k. The head therefore spins about a point fixed to the body, roughly
                // 2.08 blocks up and 1.33 blocks along local z.
                pose.translate(0.5, 1.25 * k, 0.5 + 0.5 * k);
                pose.mulPose(Axis.YP.rotationDegrees(spin * 1.2f));
                pose.scale(2.2f, 2.2f, 2.2f);
                pose.translate(-0.5, 0.0, -0.5);
                part(pose, buffers, light, "siren_vic_head");
                pose.popPose();
            }
        }
        // This balances the push at the start of the method, so the caller's pose comes back
        // without the facing rotation.
        pose.popPose();
        // Port contents are drawn in the unrotated block frame.
        PortRenderer.renderAll(block, siren.getBlockPos(), siren.getBlockState(),
                pose, buffers, light);
    }

    /**
     * segments sets both the pole height and the head's base height. NL uses 4 and DE uses 3, so
     * their heads sit at y = 4 and y = 3. The head is scaled by 1.4 about the column centre.
     */
    private static void poleSiren(PoseStack pose, MultiBufferSource buffers, int light,
                                  String pole, int segments, String head) {
        for (int y = 0; y < segments; y++) {
            at(pose, buffers, light, pole, 0, y, 0);
        }
        pose.pushPose();
        pose.translate(0.5, segments, 0.5);
        pose.scale(1.4f, 1.4f, 1.4f);
        pose.translate(-0.5, 0.0, -0.5);
        part(pose, buffers, light, head);
        pose.popPose();
    }

    /**
     * Offsets are in whole blocks; the push and pop keep each offset from carrying into the next
     * part.
     */
    private static void at(PoseStack pose, MultiBufferSource buffers, int light,
                           String name, double x, double y, double z) {
        pose.pushPose();
        pose.translate(x, y, z);
        part(pose, buffers, light, name);
        pose.popPose();
    }

    private static void part(PoseStack pose, MultiBufferSource buffers, int light, String name) {
        // Each name passed here is expected to be a key of SIREN_PARTS; the block's default state
        // is drawn with no overlay.
        Block b = ModRegistry.SIREN_PARTS.get(name).get();
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(b.defaultBlockState(),
                pose, buffers, light, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public boolean shouldRenderOffScreen(SirenBlockEntity siren) {
        // The tower reaches well above the anchor block, so it keeps rendering when the anchor
        // itself is out of view.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 160;
    }

    // Extend the cull box up so towers ~16 blocks tall stay in the frustum.
    @Override
    public AABB getRenderBoundingBox(SirenBlockEntity siren) {
        // The box is 7 blocks wide and spans from 3 below the block to 20 above its base:
        // inflating gives -3 to +4, and the expansion adds 16 more.
        return new AABB(siren.getBlockPos()).inflate(3.0).expandTowards(0.0, 16.0, 0.0);
    }
}
