// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess registries) {
        types = registries.registryOrThrow(Registries.DAMAGE_TYPE);
        // Missing vanilla keys get registered here with exhaustion 0.1, whereas in Minecraft
        // damage types are loaded from data, not added by DamageSources.
        for (ResourceKey<DamageType> k : DamageTypes.VANILLA)
            if (types.get(k.location()) == null) types.register(k.location(), new DamageType(k.location().getPath(), 0.1f));
    }

    private DamageSource source(ResourceKey<DamageType> key, Entity causing) {
        return new DamageSource(types.getHolderOrThrow(key), causing);
    }

    private DamageSource source(ResourceKey<DamageType> key) {
        return source(key, null);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        return source(causing instanceof Player
                ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, causing);
    }

    /**
     * Uses falling_anvil, unlike Minecraft's fallingBlock, which uses falling_block.
     */
    public DamageSource fallingBlock(Entity block) {
        return source(DamageTypes.FALLING_ANVIL);
    }

    public DamageSource arrow(Entity arrow, Entity owner) {
        return source(DamageTypes.ARROW, owner);
    }
}
