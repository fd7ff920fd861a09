// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The view volume, plainly: everything within {@code distance} blocks of the camera. */
public class Frustum {
    private final Vec3 camera;
    private final double distance;

    public Frustum(Vec3 camera, double distance) {
        this.camera = camera;
        this.distance = distance;
    }

    public boolean isVisible(AABB box) {
        double dx = Math.max(0, Math.max(box.minX - camera.x, camera.x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - camera.y, camera.y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - camera.z, camera.z - box.maxZ));
        return dx * dx + dy * dy + dz * dz <= distance * distance;
    }
}
