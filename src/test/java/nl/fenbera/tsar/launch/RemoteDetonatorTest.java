/*
 * Tests the remote detonator. Sneak-clicking a launch pad, V-1 ramp or bomb adds that site's
 * position to the remote's link list, and using the remote without a block target fires every
 * linked site at once. Each site's reply goes to chat prefixed with its position. Links are
 * dropped once their bomb has detonated or their block is gone, the list holds at most eight, and
 * linking a position that is already linked removes it. The helpers come from LaunchPadTest and
 * V1RampTest.
 */
package nl.fenbera.tsar.launch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.item.RemoteDetonatorItem;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class RemoteDetonatorTest {

    /**
     * Sets the MOAB bomb block straight into the level; flag 3 updates neighbours and notifies
     * clients.
     */
    static void bomb(TestHost h, BlockPos p) {
        h.level.setBlock(p, ModRegistry.BOMBS.get("moab").get().defaultBlockState(), 3);
    }

    /**
     * A sneaking click links or unlinks. Sneak is reset afterwards so later clicks and uses are
     * not treated as sneaking.
     */
    static void link(TestHost h, ItemStack remote, BlockPos p) {
        h.player.setShiftKeyDown(true);
        LaunchPadTest.click(h, remote, p);
        h.player.setShiftKeyDown(false);
    }

    @Test
    void linkedPadsRampsAndBombsFireTogetherAndSneakUseClears() {
        try (TestHost h = new TestHost()) {
            // The pad sits at x -10, clear of the ramp at V1RampTest.AT and of the bomb.
            var pad = LaunchPadTest.pad(h, ModRegistry.LAUNCH_PAD_ITEM.get(), new BlockPos(-10, 64, 10));
            pad.loadMissile(MissileTier.TACTICAL);
            pad.loadWarhead(Warheads.get("moab"));
            pad.setTarget(new BlockPos(-10, 63, 100));
            var ramp = V1RampTest.ramp(h);
            ramp.loadV1();
            BlockPos bomb = new BlockPos(40, 64, 40);
            bomb(h, bomb);
            ItemStack remote = LaunchPadTest.item(ModRegistry.REMOTE_DETONATOR.get());
            // The click hits a pad part one west and two up, yet the pad's own position is linked;
            // (1/8) counts links against the limit.
            link(h, remote, new BlockPos(-11, 66, 10));
            assertTrue(h.actionBar().endsWith(" at -10, 64, 10 (1/8)"), h.actionBar());
            // Likewise a ramp part five blocks along z links the ramp's position AT.
            link(h, remote, V1RampTest.AT.offset(0, 0, 5));
            link(h, remote, bomb);
            // Links are kept in the order they were made.
            assertEquals(List.of(pad.getBlockPos(), V1RampTest.AT, bomb), RemoteDetonatorItem.links(remote));
            h.player.chat.clear();
            // Using the remote without sneaking fires every link.
            LaunchPadTest.use(h, remote);
            String chat = h.chat();
            assertTrue(chat.contains("[-10, 64, 10] \u2622 Launch sequence initiated"), chat);
            assertTrue(chat.contains("[10, 64, 10] V-1 catapult pressurising..."), chat);
            // The bomb detonates at once while the pad only starts its countdown and the ramp
            // starts pressurising.
            assertTrue(chat.contains("detonated at 40, 64, 40") && chat.contains("[40, 64, 40] \u2622 MOAB"), chat);
            assertTrue(h.level.getBlockState(bomb).isAir() && pad.isCountingDown());
            // The detonated bomb's link is dropped.
            assertEquals(List.of(pad.getBlockPos(), V1RampTest.AT), RemoteDetonatorItem.links(remote));
            // Destroying the ramp leaves a stale link, which the next use prunes; the pad, still
            // counting down, answers that its countdown is running.
            h.player.gameMode.destroyBlock(V1RampTest.AT);
            LaunchPadTest.use(h, remote);
            assertEquals("[-10, 64, 10] Countdown already running", LaunchPadTest.last(h));
            assertEquals(List.of(pad.getBlockPos()), RemoteDetonatorItem.links(remote));
            // Sneak-use with no block target clears every link.
            h.player.setShiftKeyDown(true);
            LaunchPadTest.use(h, remote);
            assertTrue(h.actionBar().endsWith("All links cleared"));
            assertTrue(RemoteDetonatorItem.links(remote).isEmpty());
        }
    }

    @Test
    void remoteHoldsEightLinksTogglesAndRefusesOtherBlocks() {
        try (TestHost h = new TestHost()) {
            ItemStack remote = LaunchPadTest.item(ModRegistry.REMOTE_DETONATOR.get());
            // A remote with no links only shows a hint.
            LaunchPadTest.use(h, remote);
            assertEquals("Nothing linked - sneak + right-click a pad, ramp or bomb", h.actionBar());
            // Nine bombs, two blocks apart along x from 20; the ninth link is refused because the
            // remote already holds eight.
            for (int i = 0; i < 9; i++) {
                bomb(h, new BlockPos(20 + 2 * i, 64, 20));
                link(h, remote, new BlockPos(20 + 2 * i, 64, 20));
            }
            assertTrue(h.actionBar().endsWith("(8/8)\nRemote is full (8)"), h.actionBar());
            // Linking the first bomb again removes it, leaving 7.
            link(h, remote, new BlockPos(20, 64, 20));
            assertTrue(h.actionBar().endsWith("Unlinked 20, 64, 20"));
            assertEquals(7, RemoteDetonatorItem.links(remote).size());
            // A plain ground block is refused.
            link(h, remote, new BlockPos(0, 63, 5));
            assertTrue(h.actionBar().endsWith("Only launch pads, V-1 ramps and bombs can be linked"));
            // With every linked block removed, the next use finds no sites and empties the list.
            for (BlockPos p : RemoteDetonatorItem.links(remote)) h.level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            LaunchPadTest.use(h, remote);
            assertTrue(h.actionBar().endsWith("No linked sites left"));
            assertTrue(RemoteDetonatorItem.links(remote).isEmpty());
        }
    }
}
