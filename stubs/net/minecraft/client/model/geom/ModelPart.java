// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;

    public ModelPart(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (zRot != 0) pose.mulPose(Axis.ZP.rotation(zRot));
        if (yRot != 0) pose.mulPose(Axis.YP.rotation(yRot));
        if (xRot != 0) pose.mulPose(Axis.XP.rotation(xRot));
    }
}
