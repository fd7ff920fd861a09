/*
 * Draws a launch pad controller's whole multi-block structure, plus its loaded missile, from the
 * block entity each frame. render takes game time plus partial tick, eases the pad's openFraction
 * with smooth, and picks one of three layouts: a V-2 table with a tilting erector, a silo shaft
 * with sliding cap doors, or an open pad with towers and swinging gantry arms. Ports are drawn
 * after every layout, and non-WW2 blocks of tier 2 or above also get a waving flag. Per-tier
 * meshes come from ModRegistry lists indexed by tier - 1.
 */
package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredBlock;

import nl.fenbera.tsar.block.LaunchPadBlock;
import nl.fenbera.tsar.block.LaunchPadBlockEntity;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.MissileTier;

public class LaunchPadRenderer implements BlockEntityRenderer<LaunchPadBlockEntity> {

    /**
     * Angle the gantry arms reach about Y when the pad is fully open.
     */
    private static final float ARM_OPEN_DEG = 95f;
    private static final float DOOR_OPEN_DEG = 115f;
    /** Length of the arm mesh along its local +X axis. */
    private static final float ARM_MODEL_LEN = 0.475f;
    /** Maximum tilt of the V-2 table's erector. */
    private static final float ERECTOR_TILT_DEG = 78f;
    /**
     * The erector is drawn as ERECTOR_SEGMENTS - 1 = 4 segment blocks with a top block stacked on
     * them.
     */
    private static final int ERECTOR_SEGMENTS = 5;

    @Override
    public void render(LaunchPadBlockEntity pad, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (pad.getLevel() == null) return;
        if (!(pad.getBlockState().getBlock() instanceof LaunchPadBlock block)) return;
        float time = pad.getLevel().getGameTime() + partialTick;
        // Animation uses level time plus partialTick, so the opening moves smoothly between ticks.
        float open = smooth(pad.openFraction(time));
        // Order matters here. A WW2 silo fails the first test and falls through to renderSilo.
        if (block.isWw2() && !block.isSilo()) {
            renderV2Table(pad, block, open, pose, buffers, light);
        } else if (block.isSilo()) {
            renderSilo(pad, block, open, pose, buffers, light);
        } else {
            renderPad(pad, block, open, pose, buffers, light);
        }
        PortRenderer.renderAll(block, pad.getBlockPos(), pad.getBlockState(), pose, buffers, light);
        // WW2 structures and tier 1 pads get no flag.
        if (!block.isWw2() && block.tier() >= 2) {
            renderFlag(block, time, pose, buffers, light);
        }
    }

    /** Three-strip flag on a pole beside the structure, waving with time. */
    private void renderFlag(LaunchPadBlock block, float time, PoseStack pose,
                            MultiBufferSource buffers, int light) {
        // Pole height grows with tier: 6 blocks at tier 2, 7 at tier 3.
        float poleH = 4f + block.tier();
        double x, y, z;
        if (block.isSilo()) {
            x = 0.20; y = 1.0; z = 0.20;
        } else {
            int h = block.padHalf();
            // On a pad, the flag stands diagonally just beyond the pad's corner, at the same 0.625
            // height where the towers start.
            x = h + 0.78; y = 0.625; z = h + 0.78;
        }
        pose.pushPose();
        // Subtracting 0.5 on x and z centres a 0-to-1 block model on (x, z).
        pose.translate(x - 0.5, y, z - 0.5);
        pose.pushPose();
        pose.scale(1f, poleH, 1f);
        part(ModRegistry.FLAG_POLE.get(), pose, buffers, light);
        pose.popPose();
        pose.pushPose();
        pose.translate(0f, poleH, 0f);
        part(ModRegistry.FLAG_FINIAL.get(), pose, buffers, light);
        pose.popPose();
        // Tier 3 and up take the FLAG_SOVIET strips, and tier 2 takes FLAG_NATO.
        List<DeferredBlock<Block>> strips = block.tier() >= 3 ? ModRegistry.FLAG_SOVIET : ModRegistry.FLAG_NATO;
        pose.translate(0.5, poleH - 1.05, 0.5);
        float wind = (float) Math.sin(time * 0.05) * 25f;
        pose.mulPose(Axis.YP.rotationDegrees(wind));
        // Each strip is drawn centred on z. The pose then steps 0.5 along x and adds a further
        // yaw, so turns build up from strip to strip. The phase shift of 1.3 per strip makes a
        // wave run along the flag.
        for (int i = 0; i < 3; i++) {
            pose.pushPose();
            pose.translate(0, 0, -0.5);
            part(strips.get(i).get(), pose, buffers, light);
            pose.popPose();
            pose.translate(0.5, 0, 0);
            pose.mulPose(Axis.YP.rotationDegrees((float) Math.sin(time * 0.25 - i * 1.3) * 14f));
        }
        pose.popPose();
    }

    /**
     * Smoothstep: 0, 0.5 and 1 map to themselves, with zero slope at both ends. 0.25 maps to
     * 0.15625.
     */
    private static float smooth(float t) {
        return t * t * (3f - 2f * t);
    }

    /**
     * Draws the block's default-state model at the current pose, with the given light and no
     * overlay.
     */
    private static void part(Block b, PoseStack pose, MultiBufferSource buffers, int light) {
        BlockRenderDispatcher br = Minecraft.getInstance().getBlockRenderer();
        br.renderSingleBlock(b.defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
    }

    private void renderPad(LaunchPadBlockEntity pad, LaunchPadBlock block, float open,
                           PoseStack pose, MultiBufferSource buffers, int light) {
        int half = block.padHalf();
        int towers = block.towerHeight();

        // ground base, scaled to the pad width
        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // The scale is applied about the block centre. Half 1 (3 wide) leaves the base model as
        // is, and half 3 (7 wide) stretches it by 7/3.
        float baseScale = (2 * half + 1) / 3.0f;
        pose.scale(baseScale, 1f, baseScale);
        pose.translate(-0.5, 0, -0.5);
        part(ModRegistry.PAD_BASES.get(block.tier() - 1).get(), pose, buffers, light);
        pose.popPose();

        // Derive the arm height and reach from the loaded missile so the arms end
        // just outside its body.
        MissileTier loaded = pad.missile();
        float radius = loaded == null ? 0.20f : loaded.radius();
        float armY = loaded == null
                ? towers * 0.60f
                : Math.max(0.80f, Math.min(towers - 0.35f, loaded.length() * 0.60f));
        // Half 3 with radius 0.5 gives 3 - 0.375 - 0.5 = 2.125. Any result below 0.30 is raised to
        // 0.30.
        float armLen = Math.max(0.30f, (half - 0.375f) - radius);

        for (int side = -1; side <= 1; side += 2) {
            pose.pushPose();
            // Side -1 and +1 put the towers at x = -half and x = +half. The +1 tower is turned
            // 180° about its own block centre, so both arms face the middle.
            pose.translate(side * half + 0.5, 0.625, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(side < 0 ? 0f : 180f));
            pose.translate(-0.5, 0, -0.5);
            for (int seg = 0; seg < towers; seg++) {
                pose.pushPose();
                pose.translate(0, seg, 0);
                part(ModRegistry.PAD_TOWERS.get(block.tier() - 1).get(), pose, buffers, light);
                pose.popPose();
            }
            pose.pushPose();
            pose.translate(0, towers, 0);
            part(ModRegistry.PAD_TOWER_TOPS.get(block.tier() - 1).get(), pose, buffers, light);
            pose.popPose();

            // gantry arm — pivoted at the tower, swinging aside when the pad opens
            pose.pushPose();
            pose.translate(0.875, armY, 0.5);
            // The arm pivots at local x 0.875. The X scale stretches the 0.475-long mesh to
            // armLen, for example 2.125 / 0.475 ≈ 4.47.
            pose.mulPose(Axis.YP.rotationDegrees(open * ARM_OPEN_DEG));
            pose.scale(armLen / ARM_MODEL_LEN, 1f, 1f);
            pose.translate(0, -0.5, -0.5);
            part(ModRegistry.PAD_ARMS.get(block.tier() - 1).get(), pose, buffers, light);
            pose.popPose();
            pose.popPose();
        }

        // loaded missile
        if (loaded != null) {
            pose.pushPose();
            // The missile stands on padTop, raised by 0.1875 times its renderScale.
            pose.translate(0.5, block.padTop() + 0.1875 * loaded.renderScale, 0.5);
            MissileModel.render(pose, buffers, light, loaded);
            pose.popPose();
        }
    }

    /** V-2 launch table with its tilting erector. */
    private void renderV2Table(LaunchPadBlockEntity pad, LaunchPadBlock block, float open,
                               PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // table block models scaled up uniformly
        float sc = LaunchPadBlock.TABLE_SCALE;
        pose.translate(0.5, 0, 0.5);
        pose.scale(sc, sc, sc);
        pose.translate(-0.5, 0, -0.5);
        part(ModRegistry.V2_TABLE_BASE.get(), pose, buffers, light);
        part(ModRegistry.V2_TABLE_PART.get(), pose, buffers, light);

        // erector: a stack of segments hinged at (hx, hy), tilting about Z as the pad opens
        double hx = -0.875, hy = 3.0 / 16.0;
        pose.pushPose();
        pose.translate(hx, hy, 0);
        pose.mulPose(Axis.ZP.rotationDegrees(open * ERECTOR_TILT_DEG));
        pose.translate(-hx, -hy, 0);
        // Segments sit at heights hy through hy + 3, and the top block goes at hy + 4.
        for (int seg = 0; seg < ERECTOR_SEGMENTS - 1; seg++) {
            pose.pushPose();
            pose.translate(-1.0, hy + seg, 0);
            part(ModRegistry.MEILLER_SEGMENT.get(), pose, buffers, light);
            pose.popPose();
        }
        pose.pushPose();
        pose.translate(-1.0, hy + ERECTOR_SEGMENTS - 1.0, 0);
        part(ModRegistry.MEILLER_TOP.get(), pose, buffers, light);
        pose.popPose();
        pose.popPose();
        // These three pops undo the erector, tilt and table-scale pushes, so the rocket below is
        // drawn unscaled.
        pose.popPose();

        // loaded rocket
        MissileTier msl = pad.missile();
        if (msl != null) {
            pose.pushPose();
            pose.translate(0.5, block.padTop() + 0.1875 * msl.renderScale, 0.5);
            MissileModel.render(pose, buffers, light, msl);
            pose.popPose();
        }
    }

    private void renderSilo(LaunchPadBlockEntity pad, LaunchPadBlock block, float open,
                            PoseStack pose, MultiBufferSource buffers, int light) {
        int n = block.siloSize();
        int depth = block.siloDepth();
        float k = n / 2f; // 5 -> 2.5, 7 -> 3.5, ...

        // shaft segments going down from the controller
        boolean ww2 = block.isWw2();
        // Depth 4 draws segments at y = -3, -2, -1 and 0, ending level with the controller.
        for (int y = -(depth - 1); y <= 0; y++) {
            pose.pushPose();
            pose.translate(0, y, 0);
            // X/Z scaling by k is not recentred, so it grows from the controller's origin corner.
            pose.scale(k, 1f, k);
            Block seg = ww2 ? ModRegistry.BUNKER_SEGMENT.get()
                    : ModRegistry.SILO_SEGMENTS.get(block.tier() - 1).get();
            part(seg, pose, buffers, light);
            pose.popPose();
        }
        // shaft floor slab
        pose.pushPose();
        pose.translate(0, -(depth - 1), 0);
        pose.scale(k, 1f, k);
        part(ModRegistry.SILO_FLOOR.get(), pose, buffers, light);
        pose.popPose();

        // cap with doors sliding open
        pose.pushPose();
        pose.scale(k, 1f, k);
        // Quadratic ease-in-out of the already smoothed open value: 0.25 gives 0.125, 0.5 gives
        // 0.5, and 0.75 gives 0.875.
        float move = open < 0.5f ? 2f * open * open : 1f - 2f * (1f - open) * (1f - open);
        if (ww2) {
            part(ModRegistry.BUNKER_CAP.get(), pose, buffers, light);
            pose.pushPose();
            // The WW2 doors part in opposite directions by up to 15/16 of a model unit each. The
            // slide happens inside the k scale, so this is 15/16 * k blocks.
            pose.translate(-move * 15f / 16.0, 0, 0);
            part(ModRegistry.BUNKER_DOOR_L.get(), pose, buffers, light);
            pose.popPose();
            // The right door needs no push of its own, because the pop after the branch undoes
            // this translate.
            pose.translate(move * 15f / 16.0, 0, 0);
            part(ModRegistry.BUNKER_DOOR_R.get(), pose, buffers, light);
        } else {
            part(ModRegistry.SILO_CAPS.get(block.tier() - 1).get(), pose, buffers, light);
            // Modern silos slide a single door toward -x by up to 28/16 model units, scaled by k.
            pose.translate(-move * 28f / 16.0, 0, 0);
            part(ModRegistry.SILO_DOORS.get(block.tier() - 1).get(), pose, buffers, light);
        }
        pose.popPose();

        // missile on the floor
        MissileTier tier = pad.missile();
        if (tier != null) {
            pose.pushPose();
            // The missile rests 0.125 above the bottom segment, plus the same 0.1875 * renderScale
            // lift used on the pads.
            pose.translate(k, -(depth - 1) + 0.125 + 0.1875 * tier.renderScale, k);
            MissileModel.render(pose, buffers, light, tier);
            pose.popPose();
        }
    }

    // The structure extends far beyond the controller block, so keep rendering it
    // when that block itself is off screen.
    @Override
    public boolean shouldRenderOffScreen(LaunchPadBlockEntity pad) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 192;
    }

    @Override
    public AABB getRenderBoundingBox(LaunchPadBlockEntity pad) {
        // generous box around the controller covering the pad, towers, flag and silo shaft
        return new AABB(pad.getBlockPos()).inflate(11.0)
                .expandTowards(0.0, 12.0, 0.0)
                .expandTowards(0.0, -11.0, 0.0);
    }
}
