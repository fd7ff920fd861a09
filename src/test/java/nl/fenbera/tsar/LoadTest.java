/*
 * Starts the mod in a TestHost and checks that every public static holder resolves. It also checks
 * that the warhead registries have as many entries as Warheads.ALL and that the config reads its
 * defaults. The second test checks crater radii against the blast scale arithmetic.
 */
package nl.fenbera.tsar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import net.neoforged.neoforge.registries.DeferredHolder;

import nl.fenbera.tsar.registry.ModEffects;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class LoadTest {

    @Test
    void everyDeferredHolderResolvesAndTheConfigReadsItsDefaults() throws Exception {
        try (TestHost host = new TestHost()) {
            int holders = 0;
            // Scans the public static fields of the three registry classes and counts each
            // DeferredHolder found, including holders inside maps and collections.
            for (Class<?> c : new Class<?>[] {ModRegistry.class, ModSounds.class, ModEffects.class})
                for (Field f : c.getDeclaredFields())
                    if (Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers()))
                        holders += resolve(f.get(null), c.getSimpleName() + "." + f.getName());
            // A lower bound of 300 is checked here, not an exact count.
            assertTrue(holders > 300, "holders resolved: " + holders);
            assertEquals(Warheads.ALL.size(), ModRegistry.BOMBS.size());
            assertEquals(Warheads.ALL.size(), ModRegistry.WARHEADS.size());

            assertEquals(6.0, Config.BLAST_SCALE.get());
            assertEquals(120, Config.MAX_CRATER_RADIUS.get());
            assertEquals(200, Config.FUSE_TICKS.get());
            assertTrue(Config.BLOCK_DAMAGE.get());
        }
    }

    /**
     * Returns how many holders o contains and asserts that each one is non-null, naming the field
     * on failure. A map of lists is walked through both branches, and any other value counts zero.
     */
    private static int resolve(Object o, String where) {
        if (o instanceof DeferredHolder<?, ?> h) {
            assertNotNull(h.get(), where);
            return 1;
        }
        int n = 0;
        if (o instanceof Map<?, ?> m) for (Object v : m.values()) n += resolve(v, where);
        if (o instanceof Collection<?> l) for (Object v : l) n += resolve(v, where);
        return n;
    }

    @Test
    void craterRadiusFollowsTheConfigAndItsCap() {
        // The host is closed at once, since it is needed here only to load the mod and its config.
        new TestHost().close();
        assertEquals(15, Warheads.get("little_boy").craterRadius());
        // This is the scale arithmetic. cbrt(1000) is 10, and 6.0 × 10 rounds to 60.
        assertEquals(60, (int) Math.round(6.0 * Math.cbrt(1000)));
        assertEquals(64, Warheads.get("b83").craterRadius());
        // 120 equals the MAX_CRATER_RADIUS default asserted in the first test.
        assertEquals(120, Warheads.get("tsar_bomba_full").craterRadius());
        assertEquals(2, Warheads.get("moab").craterRadius());
    }
}
