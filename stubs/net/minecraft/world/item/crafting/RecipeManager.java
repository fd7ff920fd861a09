// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The shaped crafting recipes in the data packs on the class path (data/<namespace>/recipe/*.json), read on first use. */
public class RecipeManager {
    private List<ShapedRecipe> recipes;

    public Optional<ShapedRecipe> getRecipeFor(CraftingInput input, Level level) {
        if (recipes == null) recipes = load();
        return recipes.stream().filter(r -> r.matches(input, level)).findFirst();
    }

    private static List<ShapedRecipe> load() {
        List<ShapedRecipe> out = new ArrayList<>();
        for (JsonObject o : MinecraftServer.dataFiles("recipe").values()) {
            // Only shaped recipes are read; Minecraft also loads shapeless, smelting and other
            // recipe types.
            if (!o.get("type").getAsString().equals("minecraft:crafting_shaped")) continue;
            Map<Character, Item> key = new HashMap<>();
            o.getAsJsonObject("key").entrySet().forEach(e ->
                    key.put(e.getKey().charAt(0), item(e.getValue().getAsJsonObject().get("item").getAsString())));
            List<String> pattern = o.getAsJsonArray("pattern").asList().stream().map(p -> p.getAsString()).toList();
            JsonObject result = o.getAsJsonObject("result");
            out.add(new ShapedRecipe(pattern, key, new ItemStack(item(result.get("id").getAsString()),
                    result.has("count") ? result.get("count").getAsInt() : 1)));
        }
        return out;
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.registry(Registries.ITEM).get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalStateException("Unknown item in recipe: " + id);
        return item;
    }
}
