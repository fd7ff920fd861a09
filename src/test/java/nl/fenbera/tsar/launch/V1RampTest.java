/*
 * Tests the V-1 ramp. Placing it builds a long structure at AT. A V-1, an optional warhead swap
 * and a designator target are then loaded by clicks or by calling the block entity directly. The
 * launch key starts a pressurising countdown that releases a V1Entity, which FlightManager tracks
 * until it detonates. The second test walks through each refusal that the ramp's block entity
 * returns as a message. AT and ramp() are shared with RemoteDetonatorTest.
 */
package nl.fenbera.tsar.launch;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.block.V1RampBlockEntity;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.V1Entity;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class V1RampTest {

    /**
     * The ramp's position, where its block entity lives; RemoteDetonatorTest links and breaks the
     * ramp here.
     */
    static final BlockPos AT = new BlockPos(10, 64, 10);

    /**
     * Clicks the ramp item on the block below AT. The pattern match returns null when no ramp
     * entity ends up at AT, for instance when there was no room.
     */
    static V1RampBlockEntity ramp(TestHost h) {
        LaunchPadTest.click(h, LaunchPadTest.item(ModRegistry.V1_RAMP_ITEM.get()), AT.below());
        return h.level.getBlockEntity(AT) instanceof V1RampBlockEntity r ? r : null;
    }

    @Test
    void rampIsPlacedLoadedAimedAndItsV1FliesAndDetonates() {
        try (TestHost h = new TestHost()) {
            ramp(h);
            // A structure part at z + 15 and x + 1 shows the ramp was built 2 wide and 16 long
            // along +z here.
            assertTrue(h.level.getBlockState(AT.offset(1, 0, 15)).is(ModRegistry.STRUCTURE_PART.get()));
            // The V-1 item is clicked on a ramp part three blocks along, not on AT, and loads the
            // ramp.
            LaunchPadTest.click(h, LaunchPadTest.item(ModRegistry.V1_ITEM.get()), AT.offset(0, 0, 3));
            // A MOAB replaces the V-1's stock warhead; the chat reports a swap.
            LaunchPadTest.click(h, LaunchPadTest.warhead("moab"), AT);
            ItemStack d = LaunchPadTest.item(ModRegistry.TARGET_DESIGNATOR.get());
            LaunchPadTest.click(h, d, new BlockPos(10, 63, 200));
            LaunchPadTest.click(h, d, AT);
            // 190 blocks is 200 - 10 along z.
            assertEquals("V-1 loaded onto the catapult\nWarhead swapped: MOAB (GBU-43/B, conventional) (11 t)\n"
                    + "Target programmed: 10, 63, 200, 190 blocks", h.chat());
            LaunchPadTest.click(h, LaunchPadTest.item(ModRegistry.LAUNCH_KEY.get()), AT);
            assertEquals("V-1 catapult pressurising...", LaunchPadTest.last(h));
            // 101 ticks cover the pressurising countdown down to the V-1's release.
            h.tick(101);
            assertTrue(h.chat().contains("V-1 launch in 1\nV-1 away!"), h.chat());
            assertEquals(1, FlightTest.all(h.level, V1Entity.class).size());
            h.run("/tsar flights");
            assertEquals("1 missile(s) / V-1(s) in flight", LaunchPadTest.last(h));
            h.tick(400);
            // Detonation at y 64, one above the targeted block at y 63.
            assertTrue(h.chat().contains("MOAB (GBU-43/B, conventional) (11 t) detonated at 10, 64, 200"), h.chat());
            assertEquals(0, FlightManager.count(h.server));
        }
    }

    @Test
    void rampRefusesBadLoadsTargetsAndRoom() {
        try (TestHost h = new TestHost()) {
            // Stone 12 blocks along the ramp's line, one over, lies in its 2 x 16 footprint, so
            // ramp() returns null.
            h.level.setBlock(AT.offset(1, 0, 12), Blocks.STONE.defaultBlockState(), 3);
            assertNull(ramp(h));
            assertEquals("Not enough room: the V-1 ramp needs 2 wide x 16 long, pointing where you look", h.actionBar());
            h.level.setBlock(AT.offset(1, 0, 12), Blocks.AIR.defaultBlockState(), 3);
            V1RampBlockEntity r = ramp(h);
            // Refusals come as returned text: no warhead and no launch without a V-1.
            assertEquals("Load a V-1 first", r.loadWarhead(Warheads.get("moab")).getString());
            assertEquals("No V-1 on the ramp", r.startLaunch().getString());
            r.loadV1();
            assertEquals("A V-1 is already on the ramp", r.loadV1().getString());
            // B83 exceeds the V-1's 20 kt limit; loading v1_amatol is refused as already the stock
            // warhead.
            assertEquals("B83 is too heavy for a V-1 (max 20 kt)", r.loadWarhead(Warheads.get("b83")).getString());
            assertEquals("That's already the stock warhead", r.loadWarhead(Warheads.get("v1_amatol")).getString());
            // A target 3000 blocks out is stored but flagged past the 2500 limit, and launch is
            // refused for it.
            assertEquals("Target programmed: 10, 64, 3010, 3000 blocks - OUT OF RANGE (2500)",
                    r.setTarget(new BlockPos(10, 64, 3010)).getString());
            assertEquals("Target out of range (max 2500)", r.startLaunch().getString());
            // 20 blocks away is below the 40-block minimum.
            r.setTarget(new BlockPos(30, 64, 10));
            assertEquals("Target too close (min 40 blocks)", r.startLaunch().getString());
            // A sneaking empty-hand click on a ramp part reports the 1000-block straight flight
            // distance, noted as ignored while a target is set.
            h.player.setShiftKeyDown(true);
            LaunchPadTest.click(h, ItemStack.EMPTY, AT.offset(1, 0, 9));
            assertEquals("Flight distance: 1000 blocks (ignored while a designator target is set)", LaunchPadTest.last(h));
            // Clearing the target falls back to that straight-ahead flight.
            assertEquals("Target cleared - flying 1000 blocks straight ahead", r.setTarget(null).getString());
            // Stone nine above AT blocks the sky, so launch is refused even with no target set.
            h.level.setBlock(AT.above(9), Blocks.STONE.defaultBlockState(), 3);
            assertEquals("Ramp needs open sky", r.startLaunch().getString());
        }
    }
}
