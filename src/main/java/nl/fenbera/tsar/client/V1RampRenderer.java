package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import nl.fenbera.tsar.block.V1RampBlock;
import nl.fenbera.tsar.block.V1RampBlockEntity;
import nl.fenbera.tsar.entity.V1Entity;
import nl.fenbera.tsar.registry.ModRegistry;

/**
 * Renders a V-1 launch ramp composed from its member blocks: base tiles,
 * support pillars, the steam generator, the inclined rail and, when loaded,
 * the V-1 sitting on the rail. The ramp runs along local +Z from the block.
 */
public class V1RampRenderer implements BlockEntityRenderer<V1RampBlockEntity> {

    @Override
    public void render(V1RampBlockEntity ramp, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);      // pivot about the block centre
        // There is no translate back, so everything below is measured from the block centre; hence
        // the −0.5 offsets.
        pose.mulPose(Axis.YP.rotationDegrees(-ramp.facing().toYRot()));

        // Base tiles along the ramp, with a pillar under every other tile and
        // under the last one, reaching up to just below the rail.
        for (int i = 0; i < V1RampBlock.LENGTH; i++) {
            at(pose, buffers, light, ModRegistry.RAMP_BASE.get(),
                    -0.5, 0.0, i - 0.5, 1.0f);
            // The pillar reaches the rail height at tile i, less the rail's 0.35 drop and a 0.05
            // gap. It is used as a vertical scale on a unit block.
            float pillar = (float) (V1RampBlock.railY(i) - 0.35 - 0.05);
            // Pillars stand under odd tiles and under the last tile, so the high end is always
            // supported.
            if (i % 2 == 1 || i == V1RampBlock.LENGTH - 1) {
                at(pose, buffers, light, ModRegistry.RAMP_PILLAR.get(),
                        -0.5, 0.0, i - 0.5, pillar);
            }
        }
        at(pose, buffers, light, ModRegistry.RAMP_STEAM.get(),
                -0.5, 0.0, -0.5, 1.0f);

        // Inclined rail, stretched along its length so its horizontal extent
        // matches the base.
        pose.pushPose();
        // The rail starts at its height over the near edge of the first tile.
        pose.translate(-0.5, V1RampBlock.railY(-0.5) - 0.35, -0.5);
        pose.mulPose(Axis.XP.rotationDegrees((float) -V1RampBlock.ANGLE_DEG));
        // Stretching by 1 / cos(angle) makes each tilted segment cover one block horizontally; at
        // 30° this is about 1.155.
        pose.scale(1.0f, 1.0f, (float) (1.0 / Math.cos(Math.toRadians(V1RampBlock.ANGLE_DEG))));
        for (int i = 0; i < V1RampBlock.LENGTH; i++) {
            at(pose, buffers, light, ModRegistry.RAMP_SEGMENT.get(),
                    0.0, 0.0, i, 1.0f);
        }
        pose.popPose();

        // The loaded V-1 sits on the rail.
        if (ramp.isLoaded()) {
            pose.pushPose();
            // The V-1 sits at V1_ALONG along the ramp, at the rail height there.
            pose.translate(0.5, V1RampBlock.railY(V1RampBlock.V1_ALONG), V1RampBlock.V1_ALONG);
            pose.mulPose(Axis.XP.rotationDegrees((float) -V1RampBlock.ANGLE_DEG));
            // Scaling comes after the tilt, so the model is shrunk along the rail's own axes.
            pose.scale(V1Entity.SCALE, V1Entity.SCALE, V1Entity.SCALE);
            V1Renderer.renderModel(pose, buffers, light);
            pose.popPose();
        }

        pose.popPose();

        // Port contents are drawn in the unrotated block frame.
        BlockState state = ramp.getBlockState();
        // Ports are drawn only while the state still holds a V1RampBlock.
        if (state.getBlock() instanceof V1RampBlock rb) {
            PortRenderer.renderAll(rb, ramp.getBlockPos(), state, pose, buffers, light);
        }
    }

    private static void at(PoseStack pose, MultiBufferSource buffers, int light,
                           Block part, double x, double y, double z, float yScale) {
        pose.pushPose();
        pose.translate(x, y, z);
        // The scale is skipped at 1 so full-height parts keep the plain pose.
        if (yScale != 1.0f) {
            pose.scale(1.0f, yScale, 1.0f);
        }
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(part.defaultBlockState(),
                pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(V1RampBlockEntity ramp) {
        return true; // the rails span far more than the anchor block
    }

    @Override
    public int getViewDistance() {
        return 160;
    }

    // The ramp extends far beyond its anchor block; pad the box in every
    // horizontal direction so any facing stays unculled.
    @Override
    public AABB getRenderBoundingBox(V1RampBlockEntity ramp) {
        // 17 blocks of horizontal padding cover the ramp in any facing; 5 blocks of vertical
        // padding cover the raised rail end.
        return new AABB(ramp.getBlockPos()).inflate(17.0, 5.0, 17.0);
    }
}
