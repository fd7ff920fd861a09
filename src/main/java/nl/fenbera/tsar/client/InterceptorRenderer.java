/*
 * Draws an interceptor in flight by rotating the pose to the entity's interpolated yaw and pitch
 * and handing the mesh to SamRenderer.part for tier 2, or to MissileModel.render for every other
 * tier. Both paths use full-bright light and ignore the light value passed in. The two paths map
 * rotation differently. The push and pop keep the rotation and scale out of super.render.
 */
package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import nl.fenbera.tsar.entity.InterceptorEntity;
import nl.fenbera.tsar.warhead.MissileTier;

/**
 * Renders the interceptor in flight: the SAM missile model for tier 2, otherwise a scaled-down
 * missile model oriented along the entity's rotation. Always drawn full-bright.
 */
public class InterceptorRenderer extends EntityRenderer<InterceptorEntity> {

    public InterceptorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f;
    }

    @Override
    public void render(InterceptorEntity e, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // rotLerp interpolates yaw the short way across the wrap, so 350° to 10° passes through
        // 0°. Pitch does not wrap, so it uses plain lerp.
        float yRot = Mth.rotLerp(partialTick, e.yRotO, e.getYRot());
        float xRot = Mth.lerp(partialTick, e.xRotO, e.getXRot());
        pose.pushPose();
        if (e.tier() == 2) {
            // SAM missile mesh: map heading/elevation to (-heading about Y, 90°-pitch about X)
            float heading = 180f - yRot;
            float elevation = 90f - xRot;
            pose.mulPose(Axis.YP.rotationDegrees(-heading));
            pose.mulPose(Axis.XP.rotationDegrees(elevation));
            SamRenderer.part(pose, buffers, LightTexture.FULL_BRIGHT, "sam2_missile");
        } else {
            pose.mulPose(Axis.YP.rotationDegrees(yRot));
            pose.mulPose(Axis.XP.rotationDegrees(xRot));
            // Tiers 4 and up use scale 0.6 with the medium-range model. Lower tiers use 0.5 with
            // the tactical model.
            float s = e.tier() >= 4 ? 0.6f : 0.5f;
            pose.scale(s, s, s);
            // This runs after the scale, so the shift is in scaled units: 1.5 * 0.5 = 0.75 blocks
            // down at scale 0.5.
            pose.translate(0, -1.5, 0);
            MissileTier asMsl = e.tier() >= 4 ? MissileTier.MEDIUM_RANGE : MissileTier.TACTICAL;
            MissileModel.render(pose, buffers, LightTexture.FULL_BRIGHT, asMsl);
        }
        pose.popPose();
        super.render(e, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(InterceptorEntity e) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
