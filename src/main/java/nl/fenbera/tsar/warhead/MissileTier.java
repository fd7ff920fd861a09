package nl.fenbera.tsar.warhead;

/**
 * Each constant's arguments follow the constructor order, ending with mirv, label and launchTier.
 */
public enum MissileTier {
    /** Short-range tactical missile. */
    TACTICAL("tactical_missile", "tactical", 600, 3.0, 1, 1_000.0, 0.8F, 3.4F, 1, "Tactical", 1),
    /** Medium-range ballistic missile. */
    MEDIUM_RANGE("medium_range_missile", "mrbm", 3_000, 6.0, 2, 10_000.0, 0.8F, 4.0F, 1, "MRBM", 1),
    /** Intercontinental ballistic missile. */
    ICBM("icbm", "icbm", 30_000, 14.0, 3, Double.MAX_VALUE, 0.75F, 4.8F, 1, "ICBM", 1),
    /**
     * V-2 rocket; its default warhead id is V2_DEFAULT_WARHEAD. It is not listed in isStaged, so
     * stages() is 1.
     */
    V2("v2_rocket", "v2", 1500, 5.0, 2, 20.0, 1.625F, 4.6F, 1, "V-2", 2),
    /** Heavy ICBM. */
    TITAN("heavy_icbm", "titan", 45_000, 16.0, 4, Double.MAX_VALUE, 0.92F, 6.4F, 1, "Titan", 2),
    /** Super-heavy ICBM carrying three independently targeted warheads. */
    SATAN("super_heavy_icbm", "satan", 70_000, 18.0, 5, Double.MAX_VALUE, 1.0F, 7.4F, 3, "Satan", 2),
    /** Fractional orbital bombardment missile. */
    FOBS("fobs_missile", "fobs", 10_000_000, 24.0, 6, Double.MAX_VALUE, 1.06F, 8.0F, 1, "FOBS", 3),
    /** Largest tier, carrying six independently targeted warheads. */
    TSAR("tsar_missile", "tsar", 10_000_000, 20.0, 7, Double.MAX_VALUE, 1.11F, 9.6F, 6, "Tsar", 3);

    /** Id of the V-2's default warhead. */
    public static final String V2_DEFAULT_WARHEAD = "v2_amatol";

    /** Registry id of the item for this tier. */
    public final String itemId;
    /** Model geometry key. */
    public final String model;
    public final int range;
    /** Flight speed. */
    public final double speed;
    /** Number of body segments in the model. */
    public final int bodies;
    /** Largest warhead yield (kt) this tier can carry. */
    public final double maxPayloadKt;
    /** Uniform world-space scale of the model. */
    public final float renderScale;
    /** Half-width of the model cross-section, in pixels. */
    public final float halfWidthPx;
    /** Independently targeted warheads per launch; {@code 1} = no MIRV. */
    public final int mirv;
    /** Short display label. */
    public final String label;
    /** Progression phase (1-3). */
    public final int launchTier;

    MissileTier(String itemId, String model, int range, double speed, int bodies, double maxPayloadKt, float renderScale, float halfWidthPx, int mirv, String label, int launchTier) {
        this.launchTier = launchTier;
        this.itemId = itemId;
        this.model = model;
        this.range = range;
        this.speed = speed;
        this.bodies = bodies;
        this.maxPayloadKt = maxPayloadKt;
        this.renderScale = renderScale;
        this.halfWidthPx = halfWidthPx;
        this.mirv = mirv;
        this.label = label;
    }

    /** Total model length: the body segments plus nose and tail, scaled. */
    public float length() {
        // Example: TSAR (7 + 2) * 1.11 = 9.99.
        return (this.bodies + 2) * this.renderScale;
    }

    /** Model radius in world units (half-width pixels over 16, scaled). */
    public float radius() {
        // Example: TSAR 9.6 / 16 * 1.11 = 0.666.
        return (this.halfWidthPx / 16f) * this.renderScale;
    }

    /** True if this tier's model is a multi-stage rocket. */
    public boolean isStaged() {
        // TACTICAL and V2 are the unstaged tiers. A new staged tier must be added here.
        return this == MEDIUM_RANGE || this == ICBM || this == TITAN || this == SATAN || this == FOBS || this == TSAR;
    }

    /** Body index where stage 1 ends (= the first stage-2 body) on a multi-stage rocket. */
    public int stage1Bodies() {
        // Rounds 45% of the bodies, with at least 1: ICBM 3 gives round(1.35) = 1, TSAR 7 gives
        // round(3.15) = 3, MEDIUM_RANGE 2 gives round(0.9) = 1.
        return this.isStaged() ? Math.max(1, Math.round(this.bodies * 0.45f)) : this.bodies;
    }

    /** True if the body at the given index is an interstage. */
    public boolean isInterstage(int body) {
        if (!this.isStaged()) return false;
        // The second interstage, at the last body, exists only when bodies >= 6 (FOBS, TSAR). This
        // threshold must match stages(). Example: TSAR has interstages at 3 and 6.
        return body == this.stage1Bodies() || (this.bodies >= 6 && body == this.bodies - 1);
    }

    /** True if the body at the given index belongs to an upper stage (staged rockets only). */
    public boolean isUpperStage(int body) {
        // TSAR: bodies 4 and 5 are upper stage, while 3 and 6 are interstages. ICBM: body 2 only.
        return this.isStaged() && body > this.stage1Bodies() && !this.isInterstage(body);
    }

    /** The number of burn stages: 1 = unstaged; staged rockets are 2 (single-interstage) or 3 (double). */
    public int stages() {
        if (!this.isStaged()) return 1;
        return this.bodies >= 6 ? 3 : 2;
    }

    /** Roman numeral for the phase: "I"/"II"/"III", and "IV" for any other value. */
    public static String roman(int t) {
        return switch (t) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> "IV";
        };
    }

    /** Can this tier carry {@code w}? */
    public boolean canCarry(Warhead w) {
        // Inclusive, so a warhead exactly at the limit fits. Tiers with Double.MAX_VALUE accept
        // every yield.
        return w.yieldKt() <= this.maxPayloadKt;
    }

    /** The tier by enum name; null if absent/unknown. */
    public static MissileTier byName(String name) {
        if (name == null) return null;
        // Exact, case-sensitive match. Unlike valueOf, this returns null instead of throwing.
        for (MissileTier t : values()) if (t.name().equals(name)) return t;
        return null;
    }
}
