/*
 * Keeps a fixed, ordered catalog of warhead presets and an id-to-preset index built from it once,
 * when the class initializes. Static initializers run in textual order, so ALL must stay declared
 * above the static block that fills BY_ID; otherwise the loop would read a null list. get resolves
 * ids such as the one MissileTier.V2_DEFAULT_WARHEAD names, and ids lists every key in catalog
 * order.
 */
package nl.fenbera.tsar.warhead;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalog of warheads with their yields in kilotons, looked up by id.
 */
public final class Warheads {

    /**
     * List.of makes this list unmodifiable and rejects null entries. Yields are in kilotons, and
     * formatYield picks the unit from them: 0.02 gives "20 t", 500 gives "500 kt" and 100_000
     * gives "100 Mt". Every "Special" entry uses 0.001 kt, so each shows as "1 t" and coreClass
     * reports "tactical" for it. MissileTier.canCarry compares with <=, so the 20 kt entry fits
     * exactly within the V-2's 20 kt limit.
     */
    public static final List<Warhead> ALL = List.of(
            // ---- United States ----
            new Warhead("davy_crockett", "Davy Crockett (W54)", 0.02, "United States"),
            new Warhead("w76_2", "W76-2 (low-yield Trident)", 6, "United States"),
            new Warhead("little_boy", "Little Boy (Hiroshima)", 15, "United States"),
            new Warhead("fat_man", "Fat Man (Nagasaki)", 21, "United States"),
            new Warhead("gadget", "Gadget (Trinity test)", 25, "United States"),
            new Warhead("b61_12", "B61-12", 50, "United States"),
            new Warhead("w76", "W76-1 (Trident II)", 90, "United States"),
            new Warhead("w80", "W80 (cruise missile)", 150, "United States"),
            new Warhead("w87", "W87 (Minuteman III)", 300, "United States"),
            new Warhead("w78", "W78 (Minuteman III)", 335, "United States"),
            new Warhead("b61", "B61 (max yield)", 340, "United States"),
            new Warhead("w88", "W88 (Trident II)", 475, "United States"),
            new Warhead("ivy_king", "Ivy King (largest pure fission)", 500, "United States"),
            new Warhead("b83", "B83", 1_200, "United States"),
            new Warhead("b53", "B53", 9_000, "United States"),
            new Warhead("ivy_mike", "Ivy Mike", 10_400, "United States"),
            new Warhead("castle_bravo", "Castle Bravo", 15_000, "United States"),
            new Warhead("b41", "B41 (largest US weapon)", 25_000, "United States"),

            // ---- USSR / Russia ----
            new Warhead("rds_1", "RDS-1 (First Lightning)", 22, "USSR"),
            new Warhead("bulava", "Bulava warhead", 150, "Russia"),
            new Warhead("yars", "RS-24 Yars warhead", 300, "Russia"),
            new Warhead("ss18_mirv", "SS-18 MIRV warhead", 500, "Russia"),
            new Warhead("sarmat", "RS-28 Sarmat warhead (est.)", 750, "Russia"),
            new Warhead("topol", "Topol (SS-25)", 800, "Russia"),
            new Warhead("topol_m", "Topol-M (SS-27)", 800, "Russia"),
            new Warhead("rds_37", "RDS-37", 1_600, "USSR"),
            new Warhead("r36m", "R-36M 'Satan' (single warhead)", 20_000, "USSR"),
            new Warhead("tsar_bomba", "Tsar Bomba (as tested)", 50_000, "USSR"),
            new Warhead("tsar_bomba_full", "Tsar Bomba (100 Mt design)", 100_000, "USSR"),

            // ---- United Kingdom ----
            new Warhead("hurricane", "Operation Hurricane", 25, "United Kingdom"),
            new Warhead("holbrook", "Holbrook (UK Trident)", 100, "United Kingdom"),
            new Warhead("yellow_sun", "Yellow Sun Mk.2", 1_100, "United Kingdom"),
            new Warhead("grapple_x", "Grapple X", 1_800, "United Kingdom"),

            // ---- France ----
            new Warhead("gerboise_bleue", "Gerboise Bleue", 70, "France"),
            new Warhead("tn75", "TN 75", 110, "France"),
            new Warhead("tn81", "TN 81 (ASMP)", 300, "France"),
            new Warhead("canopus", "Canopus", 2_600, "France"),

            // ---- China ----
            new Warhead("test_596", "596 (first Chinese test)", 22, "China"),
            new Warhead("df41", "DF-41 warhead (est.)", 250, "China"),
            new Warhead("test_no6", "Test No. 6 (first Chinese H-bomb)", 3_300, "China"),
            new Warhead("df5", "DF-5 warhead", 4_000, "China"),

            // ---- India ----
            new Warhead("smiling_buddha", "Smiling Buddha (1974)", 8, "India"),
            new Warhead("shakti_1", "Shakti I (1998)", 45, "India"),

            // ---- Pakistan ----
            new Warhead("chagai_1", "Chagai-I (1998)", 40, "Pakistan"),

            // ---- DPRK ----
            new Warhead("dprk_2006", "DPRK 2006 test", 1, "North Korea"),
            new Warhead("dprk_2009", "DPRK 2009 test", 4, "North Korea"),
            new Warhead("dprk_2013", "DPRK 2013 test", 10, "North Korea"),
            new Warhead("dprk_2016", "DPRK Sept. 2016 test", 20, "North Korea"),
            new Warhead("dprk_2017", "DPRK 2017 test (thermonuclear claim)", 150, "North Korea"),

            // ---- Conventional charges ----
            new Warhead("moab", "MOAB (GBU-43/B, conventional)", 0.011, "United States"),
            new Warhead("v1_amatol", "V-1 Amatol charge (850 kg)", 0.00085, "Germany"),
            new Warhead("v2_amatol", "V-2 Amatol charge (1,000 kg)", 0.001, "Germany"),

            // ---- Special warheads ----
            new Warhead("condensed", "Condensed Explosive", 0.001, "Special"),
            new Warhead("shrapnel", "Shrapnel", 0.001, "Special"),
            new Warhead("incendiary", "Incendiary", 0.001, "Special"),
            new Warhead("debilitation", "Debilitation", 0.001, "Special"),
            new Warhead("chemical", "Chemical", 0.001, "Special"),
            new Warhead("anvil", "Anvil", 0.001, "Special"),
            new Warhead("repulsive", "Repulsive", 0.001, "Special"),
            new Warhead("attractive", "Attractive", 0.001, "Special"),
            new Warhead("fragmentation", "Fragmentation", 0.001, "Special"),
            new Warhead("contagious", "Contagious", 0.001, "Special"),
            new Warhead("sonic", "Sonic", 0.001, "Special"),
            new Warhead("breaching", "Breaching (Bunker Buster)", 0.001, "Special"),
            new Warhead("thermobaric", "Thermobaric", 0.001, "Special"),
            new Warhead("emp", "EMP", 0.001, "Special"),
            new Warhead("exothermic", "Exothermic", 0.001, "Special"),
            new Warhead("endothermic", "Endothermic", 0.001, "Special"),
            new Warhead("antigravitational", "Anti-Gravitational", 0.001, "Special"),
            new Warhead("ender", "Ender", 0.001, "Special"),
            new Warhead("antimatter", "Antimatter", 0.001, "Special"),
            new Warhead("redmatter", "Red Matter", 0.001, "Special")
    );

    /**
     * LinkedHashMap keeps insertion order, so iterating the keys follows the order of ALL. Ids are
     * expected to be unique; a later preset with a repeated id would replace the earlier one here
     * while ALL still held both.
     */
    private static final Map<String, Warhead> BY_ID = new LinkedHashMap<>();
    static {
        // Runs once per class load; this is the only place that fills the map, so the index always
        // matches the list.
        for (Warhead w : ALL) BY_ID.put(w.id(), w);
    }

    public static Warhead get(String id) {
        // An unknown id yields null, and so does a null id, because the map permits null keys and
        // holds none here. Callers must handle the null instead of expecting an exception.
        return BY_ID.get(id);
    }

    public static Iterable<String> ids() {
        // Returns the map's live key view rather than a copy, typed as Iterable so callers only
        // iterate it; the order is the catalog order of ALL.
        return BY_ID.keySet();
    }

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private Warheads() {
    }
}
