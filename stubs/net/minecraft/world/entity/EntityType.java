// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new ConcurrentHashMap<>();

    public static final EntityType<Pig> PIG = vanilla("pig", Pig::new, MobCategory.CREATURE, 0.9f, 0.9f, false);
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f, false);
    public static final EntityType<Mob> ZOMBIE_VILLAGER = vanilla("zombie_villager", Mob::new, MobCategory.MONSTER, 0.6f, 1.95f, false);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = vanilla("zombified_piglin", Mob::new, MobCategory.MONSTER, 0.6f, 1.95f, true);
    public static final EntityType<Player> PLAYER = vanilla("player", (t, l) -> null, MobCategory.MISC, 0.6f, 1.8f, false);
    public static final EntityType<Arrow> ARROW = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5f, 0.5f, false);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = vanilla("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98f, 0.98f, false);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f, false);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = vanilla("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC, 6f, 0.5f, true);

    public interface EntityFactory<T extends Entity> {
        @SuppressWarnings("rawtypes")
        T create(EntityType type, Level level);
    }

    private final String id;
    private final EntityFactory<T> factory;
    private final float width, height;
    private final boolean fireImmune, serialize;

    /**
     * The category argument is dropped and never stored, unlike Minecraft, where each entity type
     * keeps its MobCategory and hands it back from getCategory.
     */
    private EntityType(String id, EntityFactory<T> factory, MobCategory category, float width, float height,
            boolean fireImmune, boolean serialize) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.serialize = serialize;
        BY_ID.put(id, this);
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> f, MobCategory c, float w,
            float h, boolean fireImmune) {
        return new EntityType<>("minecraft:" + name, f, c, w, h, fireImmune, true);
    }

    public String id() {
        if (id.contains(":")) return id;
        ResourceLocation rl = BuiltInRegistries.registry(Registries.ENTITY_TYPE).getKey(this);
        return rl != null ? rl.toString() : id;
    }


    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public boolean canSerialize() {
        return serialize;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        String id = tag.getString("id");
        EntityType<?> type = id.contains(":") ? BuiltInRegistries.registry(Registries.ENTITY_TYPE).get(ResourceLocation.parse(id)) : null;
        if (type == null) type = BY_ID.get(id);
        if (type == null) return Optional.empty();
        Entity e = type.create(level);
        if (e != null) e.load(tag);
        return Optional.ofNullable(e);
    }

    @Override
    public String toString() {
        return id();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private boolean fireImmune, serialize = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Tracking range and update interval are ignored in this stub, while Minecraft's builder
         * stores both on the type it builds.
         */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        public Builder<T> noSave() {
            serialize = false;
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(name, factory, category, width, height, fireImmune, serialize);
        }
    }
}
