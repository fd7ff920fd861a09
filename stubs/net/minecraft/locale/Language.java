// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.neoforged.fml.ModLoader;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        for (Map.Entry<String, URL> f : ModLoader.resources("assets").entrySet())
            if (f.getKey().matches("assets/[^/]+/lang/en_us\\.json"))
                try (InputStream in = f.getValue().openStream()) {
                    read(in);
                } catch (IOException e) {
                    // A read failure throws here, while Minecraft logs it and skips that file.
                    throw new UncheckedIOException(e);
                }
    }

    private void read(InputStream in) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        o.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
