package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import nl.fenbera.tsar.entity.MissileEntity;

/**
 * Renders a missile in flight: its tier's {@link MissileModel}, turned along the flight path
 * (the entity's yaw and its pitch from vertical) and centred on the entity. Once a staged missile
 * has shed its booster only the upper stage is drawn, where it sat in the full stack.
 */
public class MissileRenderer extends EntityRenderer<MissileEntity> {

    public MissileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A missile in flight casts no shadow.
        this.shadowRadius = 0f;
    }

    @Override
    public void render(MissileEntity missile, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // rotLerp takes the short way across ±180°, so the yaw does not spin a full turn between
        // ticks. Pitch never wraps, so a plain lerp is enough.
        float yRot = Mth.rotLerp(partialTick, missile.yRotO, missile.getYRot());
        float xRot = Mth.lerp(partialTick, missile.xRotO, missile.getXRot());
        pose.pushPose();
        // the model stands along +Y: yaw turns toward the heading, pitch tips it from vertical
        pose.mulPose(Axis.YP.rotationDegrees(yRot));
        pose.mulPose(Axis.XP.rotationDegrees(xRot));
        // This comes after the rotations, so the shift runs along the missile's own axis. Its
        // midpoint therefore stays on the entity at any tilt; a tier 8 long moves 4 back.
        pose.translate(0, -missile.tier().length() / 2.0, 0);
        MissileModel.render(pose, buffers, light, missile.tier(), missile.isStaged());
        pose.popPose();
        // Called after popPose so the base rendering sees the unrotated pose.
        super.render(missile, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(MissileEntity missile) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
