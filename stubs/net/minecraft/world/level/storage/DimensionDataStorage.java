// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /**
     * Saved data lives in this in-memory map, where Minecraft reads and writes one file per name
     * in the dimension's data folder.
     */
    private final Map<String, CompoundTag> disk;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Map<String, CompoundTag> disk, HolderLookup.Provider registries) {
        this.disk = disk;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            CompoundTag saved = disk.get(name);
            d = saved != null ? factory.deserializer().apply(saved.getCompound("data"), registries) : factory.constructor().get();
            cache.put(name, d);
        }
        @SuppressWarnings("unchecked") T t = (T) d;
        return t;
    }

    public void save() {
        cache.forEach((name, d) -> {
            if (!d.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", d.save(new CompoundTag(), registries));
            disk.put(name, root);
            d.setDirty(false);
        });
    }
}
