// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A pattern of item keys (space = empty) that may sit anywhere in the grid, mirrored or not. */
public record ShapedRecipe(List<String> pattern, Map<Character, Item> key, ItemStack result) {
    public boolean matches(CraftingInput input, Level level) {
        int w = pattern.get(0).length(), h = pattern.size();
        for (int dx = 0; dx <= input.width() - w; dx++)
            for (int dy = 0; dy <= input.height() - h; dy++)
                if (matches(input, dx, dy, w, h, false) || matches(input, dx, dy, w, h, true)) return true;
        return false;
    }

    private boolean matches(CraftingInput input, int dx, int dy, int w, int h, boolean mirror) {
        for (int x = 0; x < input.width(); x++)
            for (int y = 0; y < input.height(); y++) {
                int px = x - dx, py = y - dy;
                Item want = null;
                if (px >= 0 && px < w && py >= 0 && py < h)
                    want = key.get(pattern.get(py).charAt(mirror ? w - 1 - px : px));
                ItemStack have = input.getItem(x, y);
                if (want == null ? !have.isEmpty() : have.isEmpty() || have.getItem() != want) return false;
            }
        return true;
    }

    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }
}
