// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;

    /**
     * Ignores causing, unlike Minecraft's DamageSource, which stores it for getEntity and
     * getDirectEntity.
     */
    public DamageSource(Holder<DamageType> type, Entity causing) {
        this.type = type;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null);
    }

    public DamageType type() {
        return type.value();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type instanceof Holder.Reference<DamageType> r && r.key().equals(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type().msgId() + ")";
    }
}
