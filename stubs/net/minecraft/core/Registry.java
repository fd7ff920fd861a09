// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        ResourceKey<T> k = ResourceKey.create(key, id);
        if (byKey.containsKey(k)) throw new IllegalStateException("Duplicate registration " + k);
        Holder.Reference<T> ref = new Holder.Reference<>(k, value);
        byKey.put(k, ref);
        ids.put(value, id);
        return ref;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byKey.get(ResourceKey.create(key, id));
        return ref == null ? null : ref.value();
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> k) {
        Holder.Reference<T> ref = byKey.get(k);
        if (ref == null) throw new IllegalStateException("Missing key in " + key + ": " + k);
        return ref;
    }
}
