/*
 * Checks the bomb recipes: a 3x3 grid with a warhead in the middle and iron ingots in the other
 * eight slots must craft exactly one bomb with the same id, for every warhead in Warheads.ALL.
 * Grids that differ by one slot must match no recipe at all. wrapped builds the grid and craft
 * asks the server's recipe manager for a match.
 */
package nl.fenbera.tsar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.ShapedRecipe;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class RecipeTest {

    /** A 3x3 grid of iron ingots with the given warhead in the middle. */
    static List<ItemStack> wrapped(String warhead) {
        // nCopies gives a fixed-size list whose slots all hold the same ItemStack object; copying
        // it into an ArrayList lets single slots be replaced.
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, new ItemStack(Items.IRON_INGOT)));
        // Slot 4 is the middle of a row-major 3x3 grid.
        grid.set(4, new ItemStack(ModRegistry.WARHEADS.get(warhead).get()));
        return grid;
    }

    /**
     * Returns an empty Optional when no recipe matches the grid.
     */
    static Optional<ShapedRecipe> craft(TestHost h, List<ItemStack> grid) {
        return h.server.getRecipeManager().getRecipeFor(CraftingInput.of(3, 3, grid), h.level);
    }

    @Test
    void eachWarheadWrappedInIronIngotsCraftsItsBomb() {
        try (TestHost h = new TestHost()) {
            for (Warhead w : Warheads.ALL) {
                CraftingInput in = CraftingInput.of(3, 3, wrapped(w.id()));
                // orElseThrow fails the test if any warhead has no recipe.
                ItemStack bomb = h.server.getRecipeManager().getRecipeFor(in, h.level).orElseThrow()
                        .assemble(in, h.server.registryAccess());
                // The warhead id as the message shows which warhead failed.
                assertEquals(ModRegistry.BOMB_ITEMS.get(w.id()).get(), bomb.getItem(), w.id());
                assertEquals(1, bomb.getCount());
            }
        }
    }

    @Test
    void anythingShortOfTheFullWrapCraftsNothing() {
        try (TestHost h = new TestHost()) {
            List<ItemStack> grid = wrapped("tsar_bomba");
            // The top-left ingot is removed, leaving seven.
            grid.set(0, ItemStack.EMPTY);
            assertTrue(craft(h, grid).isEmpty(), "seven ingots");
            grid = wrapped("tsar_bomba");
            // The swap puts the warhead in the top-left corner and an ingot in the middle.
            Collections.swap(grid, 0, 4);
            assertTrue(craft(h, grid).isEmpty(), "warhead in a corner");
            grid = wrapped("tsar_bomba");
            // The bottom-right ingot becomes a second warhead.
            grid.set(8, new ItemStack(ModRegistry.WARHEADS.get("emp").get()));
            assertTrue(craft(h, grid).isEmpty(), "two warheads");
        }
    }
}
