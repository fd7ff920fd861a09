package nl.fenbera.tsar.warhead;

import java.util.Locale;

import nl.fenbera.tsar.Config;

/**
 * A single warhead preset. {@code yieldKt} is the nominal yield in kilotons of TNT equivalent.
 *
 * <p>Crater radius follows the cubic scaling law ({@code scale * yield^(1/3)}), capped by the
 * configured maximum and never below 2.
 */
public record Warhead(String id, String name, double yieldKt, String origin) {

    /** Crater radius in blocks for this warhead at the current config. */
    public int craterRadius() {
        double r = Config.BLAST_SCALE.get() * Math.cbrt(this.yieldKt);
        // The floor of 2 is applied after the cap, so a configured maximum below 2 still yields 2.
        // Example: a scale of 2 at 1000 kt gives 2 * 10 = 20 before clamping.
        return (int) Math.round(Math.max(2.0, Math.min(Config.MAX_CRATER_RADIUS.get(), r)));
    }

    /** The core class implied by yield. */
    public String coreClass() {
        if (this.yieldKt < 1) return "tactical";
        if (this.yieldKt < 100) return "fission";
        if (this.yieldKt < 5000) return "thermonuclear";
        return "megaton";
    }

    /** Human-readable yield string (e.g. "1 Mt", "100 kt", "2.5 t"). */
    public String formattedYield() {
        return formatYield(this.yieldKt);
    }

    public static String formatYield(double kt) {
        if (kt < 1.0) return trim(kt * 1000.0) + " t";
        if (kt < 1000.0) return trim(kt) + " kt";
        return trim(kt / 1000.0) + " Mt";
    }

    private static String trim(double v) {
        // The tolerance prints whole results such as 0.02 * 1000 as "20" rather than "20.0". ROOT
        // keeps the decimal point a '.'.
        if (Math.abs(v - Math.rint(v)) < 1e-9) return String.valueOf((long) Math.rint(v));
        return String.format(java.util.Locale.ROOT, "%.1f", v);
    }
}
