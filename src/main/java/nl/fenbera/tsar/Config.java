/*
 * Declares the mod's server settings as typed handles on one NeoForge config builder, with SPEC
 * built last from that builder so it covers every entry. Each handle carries a default, and most
 * carry a range and a comment shown in the config file.
 */
package nl.fenbera.tsar;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config.
 */
public final class Config {

    /**
     * Shared builder that every value below is defined on. Static fields initialise in textual
     * order, so each definition must come before SPEC is built.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    /**
     * Worked example with the default 6.0: a 1000 kt yield has cube root 10, giving a 60-block
     * radius; 8 kt gives 6 × 2 = 12.
     */
    public static final ModConfigSpec.DoubleValue BLAST_SCALE = B
            .comment("Crater radius in blocks = blastScale * cbrt(yield in kt). 6.0 gives Little Boy ~15, 1 Mt ~60.")
            .defineInRange("blastScale", 6.0, 0.5, 50.0);

    /**
     * With defaults, 100 Mt (100000 kt) would give 6 × about 46.4 ≈ 278 blocks, well over this
     * default of 120.
     */
    public static final ModConfigSpec.IntValue MAX_CRATER_RADIUS = B
            .comment("Hard cap on crater radius so 100 Mt doesn't eat your whole world.")
            .defineInRange("maxCraterRadius", 120, 4, 512);

    /**
     * With the default 3.0, a 60-block crater gives an outer zone of 180 blocks.
     */
    public static final ModConfigSpec.DoubleValue BLAST_RING_MULTIPLIER = B
            .comment("Outer blast zone (buildings, trees, glass) reaches craterRadius * this.")
            .defineInRange("blastRingMultiplier", 3.0, 1.0, 6.0);

    public static final ModConfigSpec.IntValue BLOCKS_PER_TICK = B
            .comment("Block operations per server tick. Lower = less lag, slower destruction.")
            .defineInRange("blocksPerTick", 40000, 1000, 1_000_000);

    public static final ModConfigSpec.BooleanValue BLOCK_DAMAGE = B
            .comment("Whether detonations destroy terrain.")
            .define("blockDamage", true);

    public static final ModConfigSpec.BooleanValue FALLOUT = B
            .comment("Lingering radioactive fallout zone after detonation.")
            .define("fallout", true);

    /**
     * Value is in seconds, so the default 300 is five minutes and the upper bound 3600 is one
     * hour.
     */
    public static final ModConfigSpec.IntValue FALLOUT_SECONDS = B
            .defineInRange("falloutSeconds", 300, 10, 3600);

    public static final ModConfigSpec.BooleanValue BROADCAST = B
            .comment("Announce launches and detonations to everyone in the dimension.")
            .define("broadcast", true);

    /**
     * The default 200 ticks is a 10-second fuse.
     */
    public static final ModConfigSpec.IntValue FUSE_TICKS = B
            .comment("Fuse time for placed bombs (20 ticks = 1 s).")
            .defineInRange("fuseTicks", 200, 1, 12000);

    /**
     * The lower bound of 0 allows a countdown of zero seconds.
     */
    public static final ModConfigSpec.IntValue COUNTDOWN_SECONDS = B
            .comment("Launch pad countdown.")
            .defineInRange("launchCountdownSeconds", 10, 0, 120);

    public static final ModConfigSpec.IntValue PRELOAD_RADIUS = B
            .comment("Blocks around an impact that get loaded (generated if needed) so a missile landing where nobody is",
                    "still leaves a full crater and blast zone. Bigger = longer lag spike on far-away impacts.")
            .defineInRange("impactPreloadRadius", 128, 16, 512);

    /**
     * Built after every definition above. The mod constructor registers it as the SERVER config.
     */
    public static final ModConfigSpec SPEC = B.build();

    private Config() {}
}
