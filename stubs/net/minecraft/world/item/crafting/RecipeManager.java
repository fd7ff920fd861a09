// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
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
        try {
            for (URL root : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> files = Files.walk(Path.of(root.toURI()))) {
                        for (Path f : files.filter(p -> p.getParent().getFileName().toString().equals("recipe")
                                && p.toString().endsWith(".json")).toList())
                            try (InputStream in = Files.newInputStream(f)) { read(in, out); }
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    for (JarEntry e : jar.getJarFile().stream().toList())
                        if (e.getName().matches("data/[^/]+/recipe/[^/]+\\.json"))
                            try (InputStream in = jar.getJarFile().getInputStream(e)) { read(in, out); }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Reading recipes", e);
        }
        return out;
    }

    private static void read(InputStream in, List<ShapedRecipe> out) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!o.get("type").getAsString().equals("minecraft:crafting_shaped")) return;
        Map<Character, Item> key = new HashMap<>();
        o.getAsJsonObject("key").entrySet().forEach(e ->
                key.put(e.getKey().charAt(0), item(e.getValue().getAsJsonObject().get("item").getAsString())));
        List<String> pattern = o.getAsJsonArray("pattern").asList().stream().map(p -> p.getAsString()).toList();
        JsonObject result = o.getAsJsonObject("result");
        out.add(new ShapedRecipe(pattern, key, new ItemStack(item(result.get("id").getAsString()),
                result.has("count") ? result.get("count").getAsInt() : 1)));
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.registry(Registries.ITEM).get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalStateException("Unknown item in recipe: " + id);
        return item;
    }
}
