/*
 * Pins the rules for warheads and the missiles that carry them. It covers yield text from
 * kilotons, the yield class of a core, a catalogue holding each warhead once by id, which tier
 * carries which warhead, how a tier's bodies split into stages, and tier lookup with roman
 * numerals.
 */
package nl.fenbera.tsar.warhead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WarheadRulesTest {

    @Test
    void yieldIsFormattedInTonsKilotonsOrMegatons() {
        // 0.02 kt prints as 20 t and 1 200 kt as 1.2 Mt; whole results drop the decimal point,
        // while 2.5 and 1.2 keep theirs.
        assertEquals("20 t", Warhead.formatYield(0.02));
        assertEquals("15 kt", Warhead.formatYield(15));
        assertEquals("2.5 kt", Warhead.formatYield(2.5));
        assertEquals("1.2 Mt", Warhead.formatYield(1_200));
        assertEquals("50 Mt", Warhead.formatYield(50_000));
    }

    @Test
    void coreClassFollowsYieldBoundaries() {
        assertEquals("tactical", Warheads.get("davy_crockett").coreClass());
        assertEquals("fission", Warheads.get("dprk_2006").coreClass());
        assertEquals("thermonuclear", Warheads.get("holbrook").coreClass());
        // The megaton boundary includes 5 000: a third constructor argument of 5 000 is megaton,
        // and 4 999 is thermonuclear.
        assertEquals("megaton", new Warhead("x", "x", 5_000, "x").coreClass());
        assertEquals("thermonuclear", new Warhead("x", "x", 4_999, "x").coreClass());
    }

    @Test
    void catalogueHoldsEveryWarheadOnceById() {
        assertEquals(72, Warheads.ALL.size());
        int n = 0;
        for (String id : Warheads.ids()) {
            assertEquals(id, Warheads.get(id).id());
            n++;
        }
        assertEquals(72, n);
        // An unknown id gives null, not an exception.
        assertNull(Warheads.get("nope"));
    }

    @Test
    void missileTiersCarryUpToTheirPayload() {
        assertTrue(MissileTier.TACTICAL.canCarry(Warheads.get("topol")));
        assertFalse(MissileTier.TACTICAL.canCarry(Warheads.get("b83")));
        assertTrue(MissileTier.V2.canCarry(Warheads.get("dprk_2016")));
        assertFalse(MissileTier.V2.canCarry(Warheads.get("gadget")));
        assertTrue(MissileTier.ICBM.canCarry(Warheads.get("tsar_bomba_full")));
    }

    @Test
    void stagingSplitsBodiesIntoStages() {
        assertEquals(1, MissileTier.TACTICAL.stages());
        assertFalse(MissileTier.V2.isStaged());
        assertFalse(MissileTier.TACTICAL.isInterstage(0));

        // Body indices start at 0, so one stage-1 body puts the interstage at 1. TSAR's three put
        // interstages at 3 and 6, with body 4 in an upper stage and body 2 not.
        assertEquals(2, MissileTier.MEDIUM_RANGE.stages());
        assertEquals(1, MissileTier.MEDIUM_RANGE.stage1Bodies());
        assertTrue(MissileTier.MEDIUM_RANGE.isInterstage(1));

        assertEquals(3, MissileTier.TSAR.stages());
        assertEquals(3, MissileTier.TSAR.stage1Bodies());
        assertTrue(MissileTier.TSAR.isInterstage(3));
        assertTrue(MissileTier.TSAR.isInterstage(6));
        assertTrue(MissileTier.TSAR.isUpperStage(4));
        assertFalse(MissileTier.TSAR.isUpperStage(2));
        assertEquals(9 * 1.11f, MissileTier.TSAR.length(), 1e-5);
    }

    @Test
    void tierLookupsAndNumerals() {
        assertEquals(MissileTier.SATAN, MissileTier.byName("SATAN"));
        // Lookup is case-sensitive and accepts null, and roman(7) gives IV, not VII.
        assertNull(MissileTier.byName("satan"));
        assertNull(MissileTier.byName(null));
        assertEquals("III", MissileTier.roman(3));
        assertEquals("IV", MissileTier.roman(7));
    }
}
