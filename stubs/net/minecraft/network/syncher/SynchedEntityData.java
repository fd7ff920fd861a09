// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Entity entity;
    private final Object[] values;

    private SynchedEntityData(Entity entity, Object[] values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * Ids continue from the nearest superclass that already has ids; unlike Minecraft, this stub
     * sets no upper limit of 254 ids.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = COUNTS.computeIfAbsent(owner, SynchedEntityData::firstId);
        COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int firstId(Class<?> c) {
        for (Class<?> s = c.getSuperclass(); s != null; s = s.getSuperclass()) {
            Integer n = COUNTS.get(s);
            if (n != null) return n;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return (T) values[key.id()];
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(values[key.id()], value)) {
            values[key.id()] = key.serializer().copy(value);
            entity.onSyncedDataUpdated(key);
        }
    }

    public void assignValues(SynchedEntityData from) {
        for (int i = 0; i < values.length; i++) {
            if (!Objects.equals(values[i], from.values[i])) {
                values[i] = from.values[i];
                // The accessor passed here has a null serializer, where Minecraft passes the
                // entry's own accessor.
                entity.onSyncedDataUpdated(new EntityDataAccessor<>(i, null));
            }
        }
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, Object> defined = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (defined.put(key.id(), key.serializer().copy(value)) != null)
                throw new IllegalArgumentException("Duplicate id value for " + key.id());
            return this;
        }

        /**
         * Ids that were never defined stay null here, whereas Minecraft's build throws when any id
         * has no value.
         */
        public SynchedEntityData build() {
            Object[] v = new Object[defined.keySet().stream().mapToInt(i -> i + 1).max().orElse(0)];
            defined.forEach((i, o) -> v[i] = o);
            return new SynchedEntityData(entity, v);
        }
    }
}
