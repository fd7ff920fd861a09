/*
 * Pins the rules for how SamTier places its cells around a centre and rotates them with the four
 * horizontal facings. It covers a fixed footprint size per tier, cells and ports turning a quarter
 * per facing step, every port lying inside its own footprint, and lookup by number.
 */
package nl.fenbera.tsar.sam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class SamTierTest {

    private static final BlockPos C = new BlockPos(100, 64, -40);
    private static final Direction[] FACINGS = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    @Test
    void footprintKeepsItsCellCountInEveryFacing() {
        // Indexed by ordinal, so I, II and III must be the first three constants, in this order.
        int[] expected = {12, 27, 83};
        for (SamTier t : new SamTier[] {SamTier.I, SamTier.II, SamTier.III})
            for (Direction f : FACINGS)
                assertEquals(expected[t.ordinal()], t.footprint(C, f).size(), t + " " + f);
        // IV has no fixed count here; its size facing north is what the other three facings must
        // match.
        int iv = SamTier.IV.footprint(C, Direction.NORTH).size();
        for (Direction f : FACINGS) assertEquals(iv, SamTier.IV.footprint(C, f).size());
    }

    @Test
    void cornerPostTurnsWithTheFacing() {
        // Each step from north to east, south and west maps the offset (x, z) to (-z, x), giving
        // (-2, -2), then (2, -2), then (2, 2), then (-2, 2).
        assertTrue(SamTier.III.footprint(C, Direction.NORTH).contains(C.offset(-2, 1, -2)));
        assertTrue(SamTier.III.footprint(C, Direction.EAST).contains(C.offset(2, 1, -2)));
        assertTrue(SamTier.III.footprint(C, Direction.SOUTH).contains(C.offset(2, 1, 2)));
        assertTrue(SamTier.III.footprint(C, Direction.WEST).contains(C.offset(-2, 1, 2)));
    }

    @Test
    void portsTurnWithTheFacingAndLieInTheFootprint() {
        List<Map.Entry<BlockPos, Direction>> north = SamTier.III.ports(C, Direction.NORTH);
        // Port order holds across facings: port 0 goes from (0, 2) facing south to (-2, 0) facing
        // west, so cell and face turn alike.
        assertEquals(Map.entry(C.offset(0, 0, 2), Direction.SOUTH), north.get(0));
        assertEquals(Map.entry(C.offset(2, 0, 0), Direction.EAST), north.get(1));
        List<Map.Entry<BlockPos, Direction>> east = SamTier.III.ports(C, Direction.EAST);
        assertEquals(Map.entry(C.offset(-2, 0, 0), Direction.WEST), east.get(0));
        assertEquals(Map.entry(C.offset(0, 0, 2), Direction.SOUTH), east.get(1));
        assertEquals(Map.entry(C.offset(0, 0, 1), Direction.WEST), SamTier.I.ports(C, Direction.EAST).get(0));

        for (SamTier t : SamTier.values())
            for (Direction f : FACINGS)
                for (Map.Entry<BlockPos, Direction> p : t.ports(C, f))
                    assertTrue(t.footprint(C, f).contains(p.getKey()), t + " " + f + " " + p);
    }

    @Test
    void tierLookupClampsToTheFourTiers() {
        assertEquals(SamTier.I, SamTier.of(0));
        assertEquals(SamTier.IV, SamTier.of(9));
        assertEquals("5x5x5", SamTier.III.size());
    }
}
