/*
 * Exercises launch pads, the missile silo and the V-2 firing table in a TestHost world. Each test
 * places a site by clicking its item on the block below a position, loads it by clicking missile
 * and warhead items or calling the block entity directly, and targets it with the designator or
 * /tsar commands. It then fires with the launch key, a command or a redstone block. Assertions
 * read the player's chat and action bar and the pad's block entity, and ticks drive the countdown
 * and flight. RemoteDetonatorTest and V1RampTest reuse the static helpers, so changing their
 * signatures affects those classes too.
 */
package nl.fenbera.tsar.launch;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.block.LaunchPadBlockEntity;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.MissileTier;

import org.junit.jupiter.api.Test;

class LaunchPadTest {

    /**
     * Two-argument form of TestHost.click that RemoteDetonatorTest and V1RampTest call as well;
     * CommandPostTest calls TestHost.click directly with a third boolean instead.
     */
    static InteractionResult click(TestHost h, ItemStack stack, BlockPos pos) {
        return h.click(stack, pos);
    }

    /**
     * Puts the stack in the main hand before using it with no block target; RemoteDetonatorTest
     * fires and clears the remote this way.
     */
    static InteractionResult use(TestHost h, ItemStack stack) {
        h.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return h.player.gameMode.useItem(h.player, h.level, stack, InteractionHand.MAIN_HAND);
    }

    static ItemStack item(ItemLike i) {
        return new ItemStack(i);
    }

    static ItemStack missile(MissileTier t) {
        return item(ModRegistry.MISSILES.get(t).get());
    }

    static ItemStack warhead(String id) {
        return item(ModRegistry.WARHEADS.get(id).get());
    }

    /**
     * Clicks the site item on the block below `at`, so the placed site's block entity is looked up
     * at `at` itself; the result is null when nothing with a block entity stands there, which is
     * how a refused placement shows up.
     */
    static LaunchPadBlockEntity pad(TestHost h, ItemLike site, BlockPos at) {
        click(h, item(site), at.below());
        return (LaunchPadBlockEntity) h.level.getBlockEntity(at);
    }

    /**
     * Last chat line only; throws if the chat list is empty, so callers must have produced at
     * least one message since the last clear.
     */
    static String last(TestHost h) {
        return h.player.chat.get(h.player.chat.size() - 1).getString();
    }

    @Test
    void padIsPlacedLoadedTargetedAndLaunched() {
        try (TestHost h = new TestHost()) {
            BlockPos at = new BlockPos(10, 64, 10);
            LaunchPadBlockEntity pad = pad(h, ModRegistry.LAUNCH_PAD_ITEM.get(), at);
            // The pad spans more than one block: a structure part three up and one east shows the
            // multiblock was built around `at`.
            assertTrue(h.level.getBlockState(at.offset(1, 3, 0)).is(ModRegistry.STRUCTURE_PART.get()));
            ItemStack m = missile(MissileTier.TACTICAL);
            // The missile is clicked on a structure part one block off in x and z, not on the pad
            // block, and still loads the pad; the stack being emptied shows it was consumed.
            click(h, m, at.offset(1, 0, 1));
            assertTrue(m.isEmpty());
            click(h, warhead("moab"), at);
            ItemStack designator = item(ModRegistry.TARGET_DESIGNATOR.get());
            // The first designator click stores the block at x 80 as the target and the second
            // click programs it into the pad; 70 blocks is the x distance 80 - 10.
            click(h, designator, new BlockPos(80, 63, 10));
            click(h, designator, at);
            assertEquals("Target programmed: 80, 63, 10, 70 blocks - in range", last(h));
            // Cleared so h.chat() below holds only the launch message.
            h.player.chat.clear();
            click(h, item(ModRegistry.LAUNCH_KEY.get()), at);
            assertEquals("\u2622 Launch sequence initiated: MOAB (GBU-43/B, conventional) -> 80, 63, 10", h.chat());
            // 201 ticks are enough for the countdown to reach LAUNCH; both the first and last
            // countdown lines must appear.
            h.tick(201);
            assertTrue(h.chat().contains("T-minus 10\n") && h.chat().contains("T-minus 1\nLAUNCH!"), h.chat());
            // The pad's missile slot is empty once the missile has left.
            assertNull(pad.missile());
            h.run("/tsar flights");
            assertEquals("1 missile(s) / V-1(s) in flight", last(h));
            h.tick(300);
            // Detonation is reported at y 64, one above the targeted block at y 63.
            assertTrue(h.chat().contains("detonated at 80, 64, 10"), h.chat());
            // The flight is no longer counted once it has detonated.
            assertEquals(0, FlightManager.count(h.server));
        }
    }

    @Test
    void statusSneakUnloadAndBreakingDropTheLoad() {
        try (TestHost h = new TestHost()) {
            BlockPos at = new BlockPos(10, 64, 10);
            LaunchPadBlockEntity pad = pad(h, ModRegistry.LAUNCH_PAD_ITEM.get(), at);
            click(h, missile(MissileTier.TACTICAL), at);
            click(h, warhead("moab"), at);
            h.player.chat.clear();
            // An empty-handed click on a structure part, here one west and two up, shows the whole
            // pad's status.
            click(h, ItemStack.EMPTY, at.offset(-1, 2, 0));
            // With a missile and warhead loaded but no target, the status ends with the designator
            // hint.
            assertEquals("=== Launch Pad ===\nMissile: Tactical (range 600)\nWarhead: MOAB (GBU-43/B, conventional) (11 t)\n"
                    + "Target: -\nNo target - program one with the target designator", h.chat());
            // Sneak with an empty hand unloads; missile and warhead both go back to the inventory,
            // giving two non-empty stacks.
            h.player.setShiftKeyDown(true);
            click(h, ItemStack.EMPTY, at);
            assertEquals("Launch pad unloaded", last(h));
            assertEquals(2, h.player.getInventory().items.stream().filter(s -> !s.isEmpty()).count());
            h.player.setShiftKeyDown(false);
            // A missile is reloaded so that breaking the pad has a load to drop.
            click(h, missile(MissileTier.TACTICAL), at);
            // Breaking one structure part removes the whole pad, including the pad block at `at`
            // and other parts.
            h.player.gameMode.destroyBlock(at.offset(1, 2, 0));
            assertTrue(h.level.getBlockState(at).isAir() && h.level.getBlockState(at.offset(-1, 1, 0)).isAir());
            // Exactly one missile item entity drops within 3 blocks of the pad; only the missile
            // was loaded at this point.
            assertTrue(h.level.getEntities(null, new AABB(at).inflate(3), e -> e instanceof ItemEntity i
                    && i.getItem().is(ModRegistry.MISSILES.get(MissileTier.TACTICAL).get())).size() == 1);
            assertNull(h.level.getBlockEntity(at));
        }
    }

    @Test
    void placementNeedsRoomOrDiggableGround() {
        try (TestHost h = new TestHost()) {
            BlockPos at = new BlockPos(10, 64, 10);
            // Stone five up and two east lies inside the 5x5, 7-high space that this tier II pad
            // needs, so placement fails and pad() returns null.
            h.level.setBlock(at.offset(2, 5, 0), Blocks.STONE.defaultBlockState(), 3);
            assertNull(pad(h, ModRegistry.LAUNCH_PAD_2_ITEM.get(), at));
            assertEquals("Not enough room: this launch pad needs 5x5 free space and 7 high", h.actionBar());
            // Clears a 3x3 pocket two blocks high just above the bottom of the world, so the silo
            // has room but cannot dig its 2x2, 4-deep shaft there.
            BlockPos low = new BlockPos(30, h.level.getMinBuildHeight() + 3, 10);
            for (BlockPos p : BlockPos.betweenClosed(low.offset(-1, -1, -1), low.offset(1, 0, 1)))
                h.level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            assertNull(pad(h, ModRegistry.MISSILE_SILO_ITEM.get(), low));
            assertTrue(h.actionBar().endsWith("Can't dig the silo here (bedrock or a block entity in the way: needs 2x2, 4 deep)"));
            BlockPos silo = new BlockPos(30, 64, 10);
            // At y 64 the silo is accepted, and its structure reaches down: a part stands three
            // below the site.
            assertNotNull(pad(h, ModRegistry.MISSILE_SILO_ITEM.get(), silo));
            assertTrue(h.level.getBlockState(silo.offset(1, -3, 1)).is(ModRegistry.STRUCTURE_PART.get()));
        }
    }

    @Test
    void loadingChecksTierSiteAndWeight() {
        try (TestHost h = new TestHost()) {
            LaunchPadBlockEntity pad = pad(h, ModRegistry.LAUNCH_PAD_ITEM.get(), new BlockPos(10, 64, 10));
            assertEquals("Titan is a tier II missile - this pad is tier I. Use a tier II (or higher) launch pad or silo",
                    pad.loadMissile(MissileTier.TITAN).getString());
            ItemStack m = missile(MissileTier.TACTICAL);
            // The heavy warhead is loaded first; the missile clicked afterwards is refused, and
            // its stack keeps its count of 1.
            click(h, warhead("b83"), pad.getBlockPos());
            click(h, m, pad.getBlockPos());
            assertEquals(1, m.getCount());
            assertEquals("B83 is too heavy for this missile", last(h));
            // The V-2 table accepts only the V2 tier.
            LaunchPadBlockEntity v2 = pad(h, ModRegistry.V2_TABLE_ITEM.get(), new BlockPos(40, 64, 10));
            assertEquals("This WWII firing table only launches the V-2", v2.loadMissile(MissileTier.TACTICAL).getString());
            // Loading the V-2 also fits its stock charge: warhead() reports it without any warhead
            // being clicked in.
            v2.loadMissile(MissileTier.V2);
            assertEquals("V-2 Amatol charge (1,000 kg)", v2.warhead().name());
            // A second missile is refused while one is loaded.
            assertEquals("A missile is already loaded (sneak + empty hand to unload)", v2.loadMissile(MissileTier.V2).getString());
        }
    }

    @Test
    void launchRefusesOutOfRangeTooCloseCoveredOrRunningAndAbortsOnAProblem() {
        try (TestHost h = new TestHost()) {
            BlockPos at = new BlockPos(10, 64, 10);
            LaunchPadBlockEntity pad = pad(h, ModRegistry.LAUNCH_PAD_ITEM.get(), at);
            // Loads through the block entity directly, skipping the item clicks.
            pad.loadMissile(MissileTier.TACTICAL);
            pad.loadWarhead(nl.fenbera.tsar.warhead.Warheads.get("moab"));
            // /tsar target takes the pad's x y z, then the target's x y z. The target is 700
            // blocks away, past the Tactical range of 600: it is stored but flagged.
            h.run("/tsar target 10 64 10 710 63 10");
            assertEquals("Target programmed: 710, 63, 10, 700 blocks - OUT OF RANGE (600)", last(h));
            // Launch is refused for the out-of-range target stored above.
            h.run("/tsar launch 10 64 10");
            assertEquals("Target out of range (700 > 600)", last(h));
            // A target 10 blocks away is refused as too close.
            h.run("/tsar target 10 64 10 20 63 10");
            h.run("/tsar launch 10 64 10");
            assertEquals("Target too close to the pad", last(h));
            // A target 50 blocks away is within range, so the next refusal comes only from the
            // stone 20 above the pad.
            h.run("/tsar target 10 64 10 60 63 10");
            h.level.setBlock(at.above(20), Blocks.STONE.defaultBlockState(), 3);
            h.run("/tsar launch 10 64 10");
            assertEquals("Launch path obstructed - pad needs open sky", last(h));
            h.level.setBlock(at.above(20), Blocks.AIR.defaultBlockState(), 3);
            // A redstone block under the pad starts the countdown without any command, once the
            // sky is clear again.
            h.level.setBlock(at.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            assertTrue(pad.isCountingDown());
            assertTrue(h.chat().endsWith("Launch sequence initiated: MOAB (GBU-43/B, conventional) -> 60, 63, 10"));
            // While the countdown runs, a second launch and a warhead load are both refused.
            h.run("/tsar launch 10 64 10");
            assertEquals("Countdown already running", last(h));
            assertEquals("Launch in progress", pad.loadWarhead(nl.fenbera.tsar.warhead.Warheads.get("moab")).getString());
            h.tick(40);
            // Blocking the sky mid-countdown aborts on the next tick with the obstruction as the
            // reason, and no flight is started.
            h.level.setBlock(at.above(20), Blocks.STONE.defaultBlockState(), 3);
            h.tick(1);
            assertEquals("Launch aborted: Launch path obstructed - pad needs open sky", last(h));
            assertFalse(pad.isCountingDown());
            assertEquals(0, FlightManager.count(h.server));
        }
    }
}
