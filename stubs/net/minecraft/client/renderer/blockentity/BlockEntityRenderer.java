// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    default boolean shouldRenderOffScreen(T be) {
        return false;
    }

    default int getViewDistance() {
        return 64;
    }

    default boolean shouldRender(T be, Vec3 camera) {
        BlockPos p = be.getBlockPos();
        double dx = p.getX() + 0.5 - camera.x, dy = p.getY() + 0.5 - camera.y, dz = p.getZ() + 0.5 - camera.z;
        return dx * dx + dy * dy + dz * dz < (double) getViewDistance() * getViewDistance();
    }

    default AABB getRenderBoundingBox(T be) {
        return new AABB(be.getBlockPos());
    }
}
