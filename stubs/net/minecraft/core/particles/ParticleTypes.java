// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType FLAME = reg("flame");
    public static final SimpleParticleType CLOUD = reg("cloud");
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = reg("campfire_signal_smoke");
    public static final SimpleParticleType SMOKE = reg("smoke");
    public static final SimpleParticleType LARGE_SMOKE = reg("large_smoke");
    public static final SimpleParticleType EXPLOSION_EMITTER = reg("explosion_emitter");
    public static final SimpleParticleType EXPLOSION = reg("explosion");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = reg("campfire_cosy_smoke");
    public static final SimpleParticleType REVERSE_PORTAL = reg("reverse_portal");
    public static final SimpleParticleType LAVA = reg("lava");
    public static final SimpleParticleType ELECTRIC_SPARK = reg("electric_spark");
    public static final SimpleParticleType SQUID_INK = reg("squid_ink");
    public static final SimpleParticleType SNOWFLAKE = reg("snowflake");
    public static final SimpleParticleType SMALL_FLAME = reg("small_flame");
    public static final SimpleParticleType PORTAL = reg("portal");
    public static final SimpleParticleType FLASH = reg("flash");
    public static final SimpleParticleType END_ROD = reg("end_rod");
    public static final SimpleParticleType CRIT = reg("crit");

    /**
     * Builds a type that holds only its id and registers nothing; Minecraft adds each of these
     * types to its built-in particle-type registry.
     */
    private static SimpleParticleType reg(String name) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(name));
    }
}
