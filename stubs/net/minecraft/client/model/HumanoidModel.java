// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /**
     * Only head and body, at the origin; Minecraft's has arms and legs too.
     */
    public final ModelPart head = new ModelPart(0, 0, 0);
    public final ModelPart body = new ModelPart(0, 0, 0);
}
