/*
 * Tests the data cable block through a test host by laying cables, posts, sirens and a radar, then
 * reading back each cable's direction arms, its JUNCTION flag, DataCableBlock.connections and
 * CommandPostBlockEntity.scan. Cables are placed two ways: h.place goes through the item as a
 * player would, and the static helpers write default states straight into the level. Each test
 * changes the layout one block at a time and checks the state after every change. So the order of
 * the steps matters: each expected set depends on the neighbours left behind by the steps before
 * it.
 */
package nl.fenbera.tsar.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.block.CommandPostBlockEntity;
import nl.fenbera.tsar.block.DataCableBlock;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.siren.SirenType;

import org.junit.jupiter.api.Test;

class DataCableTest {
    /**
     * Origin shared by the first two tests; every layout there is an offset from it.
     */
    static final BlockPos A = new BlockPos(4, 64, 6);

    /**
     * Reads the boolean arm property for side d of the block at pos. It is only meaningful where
     * that block carries PipeBlock's direction properties, which here means a cable.
     */
    static boolean arm(TestHost h, BlockPos pos, Direction d) {
        return h.level.getBlockState(pos).getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d));
    }

    /**
     * Writes the cable's default state with update flag 3 (neighbour update plus client sync)
     * instead of going through the item, so no player placement logic runs.
     */
    static void cable(TestHost h, BlockPos pos) {
        h.level.setBlock(pos, ModRegistry.DATA_CABLE.get().defaultBlockState(), 3);
    }

    static void post(TestHost h, BlockPos pos) {
        h.level.setBlock(pos, ModRegistry.COMMAND_POST.get().defaultBlockState(), 3);
    }

    static void siren(TestHost h, BlockPos pos) {
        h.level.setBlock(pos, ModRegistry.SIRENS.get(SirenType.NL).get().defaultBlockState(), 3);
    }

    @Test
    void laidCablesJoinFollowTheirNeighboursAndWarnAwayFromAPort() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), A);
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), A.offset(1, 0, 0));
            // Two cables laid next to each other each grow an arm toward the other.
            assertTrue(arm(h, A, Direction.EAST) && arm(h, A.offset(1, 0, 0), Direction.WEST));
            // A cable with a single arm still counts as a junction.
            assertTrue(h.level.getBlockState(A).getValue(DataCableBlock.JUNCTION));
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), A.offset(2, 0, 0));
            // The middle cable of a straight three-cable run is not a junction.
            assertFalse(h.level.getBlockState(A.offset(1, 0, 0)).getValue(DataCableBlock.JUNCTION));
            // Breaking the east cable as the player must also pull back the middle cable's east
            // arm.
            h.player.gameMode.destroyBlock(A.offset(2, 0, 0));
            assertFalse(arm(h, A.offset(1, 0, 0), Direction.EAST));

            // a radar I faces the player who set it down (north here): its port is on the south side
            BlockPos radar = A.offset(0, 0, 3);
            h.place(ModRegistry.RADAR_ITEM.get(), radar);
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), radar.offset(0, 0, -1));
            // Radar at (4, 64, 9) with its port on the south, so a cable on its north side gets no
            // arm. The message names the port cell (4, 64, 10).
            assertFalse(arm(h, radar.offset(0, 0, -1), Direction.SOUTH));
            assertEquals("Not a data port. Put the cable at 4, 64, 10 (the yellow-black socket on the south side)",
                    h.actionBar());
            // Cleared so that the empty check below only sees output from the next placement.
            h.player.actionBar.clear();
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), radar.offset(0, 0, 1));
            assertTrue(arm(h, radar.offset(0, 0, 1), Direction.NORTH));
            assertEquals("", h.actionBar());
        }
    }

    @Test
    void cablesTakeEveryCableAndFillUpToTwoArmsWithStructures() {
        try (TestHost h = new TestHost()) {
            // Posts on three sides, but a cable only fills up to two arms with structures.
            for (Direction d : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST}) post(h, A.relative(d));
            cable(h, A);
            assertEquals(Set.of(Direction.NORTH, Direction.SOUTH), DataCableBlock.connections(h.level, A));
            h.level.removeBlock(A.offset(0, 0, -1), false);
            post(h, A.above());
            // With posts south, east and above, the two arms go to south and east, not up.
            assertEquals(Set.of(Direction.SOUTH, Direction.EAST), DataCableBlock.connections(h.level, A));
            cable(h, A.offset(-1, 0, 0));
            // A cable neighbour always takes an arm and pushes out a structure: the west cable and
            // the east post win over the south post.
            assertEquals(Set.of(Direction.WEST, Direction.EAST), DataCableBlock.connections(h.level, A));
            h.level.removeBlock(A.offset(1, 0, 0), false);
            assertEquals(Set.of(Direction.WEST, Direction.SOUTH), DataCableBlock.connections(h.level, A));
            cable(h, A.offset(0, 0, -1));
            assertEquals(Set.of(Direction.WEST, Direction.NORTH), DataCableBlock.connections(h.level, A));
            cable(h, A.below());
            BlockState s = h.level.getBlockState(A);
            // Three cable neighbours give three arms. Cables are not capped at two, and the south
            // post gets no arm.
            assertEquals(Set.of(Direction.WEST, Direction.NORTH, Direction.DOWN), DataCableBlock.connections(h.level, A));
            assertTrue(arm(h, A, Direction.DOWN) && !arm(h, A, Direction.SOUTH) && s.getValue(DataCableBlock.JUNCTION));
        }
    }

    @Test
    void theScanReachesDevicesOnlyThroughConnectedCableEndsAndStopsAtItsCableLimit() {
        try (TestHost h = new TestHost()) {
            BlockPos p = new BlockPos(0, 70, 8);
            post(h, p);
            // A siren right next to the post is found without any cable.
            siren(h, p.offset(-1, 0, 0));
            for (int x = 1; x <= 4; x++) cable(h, p.offset(x, 0, 0));
            // A siren beside the middle of the run is skipped, because the scan only reaches
            // devices at a connected cable end.
            siren(h, p.offset(2, 0, 1));
            siren(h, p.offset(5, 0, 0));
            // Expected order: the adjacent west siren first, then the one at the far end of the
            // run.
            assertEquals(java.util.List.of(p.offset(-1, 0, 0), p.offset(5, 0, 0)), CommandPostBlockEntity.scan(h.level, p));

            BlockPos far = new BlockPos(0, 100, 8);
            post(h, far);
            // A run of 8191 cables is still within the limit, so the siren at 8192 is found.
            for (int x = 1; x <= 8191; x++) cable(h, far.offset(x, 0, 0));
            siren(h, far.offset(8192, 0, 0));
            assertEquals(java.util.List.of(far.offset(8192, 0, 0)), CommandPostBlockEntity.scan(h.level, far));
            // One more cable on the west side makes 8192 in total, and the scan then returns
            // nothing at all, not even the siren it reached before. The limit counts every cable
            // visited, and going past it drops all results.
            cable(h, far.offset(-1, 0, 0));
            assertEquals(java.util.List.of(), CommandPostBlockEntity.scan(h.level, far));
        }
    }
}
