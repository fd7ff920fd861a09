// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/**
 * Minecraft's also declares getTextureLocation.
 */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M getModel();
}
