// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public record CraftingInput(int width, int height, List<ItemStack> items) {
    /**
     * Keeps the full grid, while Minecraft trims empty outer rows and columns.
     */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height) throw new IllegalArgumentException("Grid of " + width + "x" + height + " given " + items.size());
        return new CraftingInput(width, height, List.copyOf(items));
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }
}
