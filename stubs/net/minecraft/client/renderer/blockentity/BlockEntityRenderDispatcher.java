// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public void setRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
        renderers.clear();
        // This context carries nothing; the game's gives renderers the dispatchers, model set and
        // font.
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E be) {
        return (BlockEntityRenderer<E>) renderers.get(be.getType());
    }

    /** Renders one block entity relative to the camera; false when it has no renderer or is culled. */
    public <E extends BlockEntity> boolean render(E be, float partialTick, PoseStack pose, MultiBufferSource buffers,
            Vec3 camera, Frustum frustum, int light) {
        BlockEntityRenderer<E> r = getRenderer(be);
        if (r == null || !r.shouldRender(be, camera)) return false;
        if (!r.shouldRenderOffScreen(be) && !frustum.isVisible(r.getRenderBoundingBox(be))) return false;
        BlockPos p = be.getBlockPos();
        pose.pushPose();
        pose.translate(p.getX() - camera.x, p.getY() - camera.y, p.getZ() - camera.z);
        r.render(be, partialTick, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        return true;
    }
}
