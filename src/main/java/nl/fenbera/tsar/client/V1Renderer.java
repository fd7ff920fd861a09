package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import nl.fenbera.tsar.entity.V1Entity;
import nl.fenbera.tsar.registry.ModRegistry;

/**
 * Renders the in-flight V-1 with the V-1 model block, scaled up and oriented to its interpolated
 * yaw and pitch.
 */
public class V1Renderer extends EntityRenderer<V1Entity> {

    public V1Renderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        shadowRadius = 1.5F;
    }

    /** Renders the V-1 model block centered at the current pose origin. */
    public static void renderModel(PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        pose.translate(-0.5, -0.5, -0.5); // the model is authored block-centered
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(ModRegistry.V1_MODEL.get().defaultBlockState(),
                pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    @Override
    public void render(V1Entity v1, float entityYaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // rotLerp interpolates yaw the short way across the ±180° wrap; pitch never wraps, so a
        // plain lerp is enough.
        float yaw = Mth.rotLerp(partialTick, v1.yRotO, v1.getYRot());
        float pitch = Mth.lerp(partialTick, v1.xRotO, v1.getXRot());
        pose.pushPose();
        pose.translate(0.0, 1.2f, 0.0); // lift the model's center above the entity origin
        // Yaw is applied before pitch, so the pitch tilts the nose within the already-turned
        // heading.
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        // Render the model enlarged so the V-1 is clearly visible in flight.
        pose.scale(V1Entity.SCALE, V1Entity.SCALE, V1Entity.SCALE);
        renderModel(pose, buffers, light);
        pose.popPose();
        // The base renderer runs after popPose, so it gets the untransformed pose rather than the
        // rotated, scaled one.
        super.render(v1, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(V1Entity v1) {
        // The model is drawn as a block, so it samples the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
