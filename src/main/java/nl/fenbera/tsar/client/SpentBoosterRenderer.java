/*
 * Draws a spent booster's engine model, turning it about a point one block above the entity origin
 * by the interpolated spin angle.
 */
package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import nl.fenbera.tsar.entity.SpentBoosterEntity;

/**
 * Renders a spent booster's engine assembly tumbling as it falls.
 */
public class SpentBoosterRenderer extends EntityRenderer<SpentBoosterEntity> {

    public SpentBoosterRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.5f;
    }

    @Override
    public void render(SpentBoosterEntity booster, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        pose.translate(0f, 1f, 0f); // tumble about a pivot one block up
        // Blending the previous and current tick's spin by partialTick keeps the tumble smooth
        // between ticks.
        float spin = Mth.lerp(partialTick,
                booster.spinO, booster.spin);
        // The two axes turn at different rates: at a spin of 100, the X turn is 100 degrees and
        // the Z turn is 37.
        pose.mulPose(Axis.XP.rotationDegrees(spin));
        pose.mulPose(Axis.ZP.rotationDegrees(spin * 0.37f)); // tumble, not spin
        pose.translate(0f, -1f, 0f);
        MissileModel.renderEngine(pose, buffers, light, booster.tier());
        pose.popPose();
        // This runs after the pop, so base-class extras such as the name tag are drawn in the
        // unrotated entity frame.
        super.render(booster, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SpentBoosterEntity booster) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
