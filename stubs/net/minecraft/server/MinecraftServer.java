// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final RegistryAccess registries = new RegistryAccess();
    private final net.minecraft.world.item.crafting.RecipeManager recipes = new net.minecraft.world.item.crafting.RecipeManager();
    private final Map<ResourceLocation, JsonObject> lootTables = dataFiles("loot_table");
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands;

    public MinecraftServer() { this(new HashMap<>()); }

    public MinecraftServer(Map<String, Map<String, CompoundTag>> worldSave) {
        // Damage types come from damage_type JSON files on the class path, reading only message_id
        // and exhaustion; Minecraft loads them from data packs with scaling, effects and death
        // message type too.
        loadDamageTypes();
        // Only the three vanilla dimensions exist, each backed by the save map entry under its id.
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END))
            levels.put(key, new ServerLevel(this, key, worldSave.computeIfAbsent(key.location().toString(), k -> new HashMap<>())));
        commands = new Commands();
    }

    private void loadDamageTypes() {
        Registry<DamageType> types = registries.registryOrThrow(Registries.DAMAGE_TYPE);
        for (Map.Entry<ResourceLocation, JsonObject> f : dataFiles("damage_type").entrySet())
            if (types.get(f.getKey()) == null)
                types.register(f.getKey(), new DamageType(f.getValue().get("message_id").getAsString(),
                        f.getValue().get("exhaustion").getAsFloat()));
    }

    /** The data pack files data/<namespace>/<folder>/<path>.json on the class path, by id. */
    public static Map<ResourceLocation, JsonObject> dataFiles(String folder) {
        Pattern name = Pattern.compile("data/([^/]+)/" + folder + "/(.+)\\.json");
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<String, URL> f : ModLoader.resources("data").entrySet()) {
            Matcher m = name.matcher(f.getKey());
            if (m.matches())
                try (Reader in = new InputStreamReader(f.getValue().openStream(), StandardCharsets.UTF_8)) {
                    out.put(ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)),
                            JsonParser.parseReader(in).getAsJsonObject());
                } catch (IOException e) {
                    throw new IllegalStateException("Reading " + f.getKey(), e);
                }
        }
        return out;
    }

    public Commands getCommands() { return commands; }

    public RegistryAccess registryAccess() { return registries; }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return recipes; }

    public JsonObject lootTable(ResourceLocation id) { return lootTables.get(id); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
        // Only ServerTickEvent.Post is posted; Minecraft also posts ServerTickEvent.Pre before the
        // levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.save();
    }

    public void stopServer() {
        // Stopping here only posts the event and saves level data; no player is disconnected.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveEverything();
    }
}
