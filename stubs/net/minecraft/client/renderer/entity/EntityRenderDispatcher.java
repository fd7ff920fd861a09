// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    public void prepare(float cameraYaw, float cameraPitch) {
        cameraOrientation.rotationYXZ((float) Math.toRadians(-cameraYaw), (float) Math.toRadians(cameraPitch), 0);
    }

    public void setRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderers.clear();
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E> getRenderer(E entity) {
        if (entity instanceof AbstractClientPlayer p)
            return (EntityRenderer<? super E>) playerRenderers.get(p.getSkin().model());
        return (EntityRenderer<? super E>) renderers.get(entity.getType());
    }

    /** Renders one entity relative to the camera; false when it has no renderer or is culled. */
    public <E extends Entity> boolean render(E entity, float partialTick, PoseStack pose, MultiBufferSource buffers,
            Vec3 camera, Frustum frustum, int light) {
        // The game's dispatcher takes the camera-relative position from its caller; this one lerps
        // it itself.
        EntityRenderer<? super E> r = getRenderer(entity);
        if (r == null || !r.shouldRender(entity, frustum, camera.x, camera.y, camera.z)) return false;
        double x = Mth.lerp(partialTick, entity.xo, entity.getX()) - camera.x;
        double y = Mth.lerp(partialTick, entity.yo, entity.getY()) - camera.y;
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ()) - camera.z;
        pose.pushPose();
        pose.translate(x, y, z);
        // Unlike the game's dispatcher, no render offset, shadow, fire or hitbox is applied or
        // drawn around this call.
        r.render(entity, Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, pose, buffers, light);
        pose.popPose();
        return true;
    }
}
