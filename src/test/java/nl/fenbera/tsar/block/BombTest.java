/*
 * Exercises placed bomb blocks in a TestHost game: placing one from its item, arming it with flint
 * and steel, a fire charge or redstone, the fuse counting down to detonation, an unlit case
 * surviving an ordinary explosion, and what mining drops. Each test opens its own TestHost in
 * try-with-resources, so the world is closed when the test ends. The positions are fixed around
 * GROUND, so chat messages can be matched to exact coordinates. The click and placeBomb helpers
 * and the two positions are shared with WarheadItemTest.
 */
package nl.fenbera.tsar.block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.Config;
import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.registry.ModRegistry;

import org.junit.jupiter.api.Test;

class BombTest {
    /**
     * BOMB is the block above GROUND, where clicking GROUND with a block item puts the block; it
     * sits at 8, 64, 0, the coordinates the detonation message quotes.
     */
    static final BlockPos GROUND = new BlockPos(8, 63, 0), BOMB = GROUND.above();

    /**
     * Keeps the (host, pos, stack) argument order for callers in this package and forwards to
     * TestHost.click, which takes the stack first.
     */
    static void click(TestHost host, BlockPos pos, ItemStack stack) {
        host.click(stack, pos);
    }

    /**
     * Places the bomb item for the id by clicking GROUND, then checks that the block above is the
     * bomb block registered under the same id; the test fails if placement landed anywhere else.
     */
    static void placeBomb(TestHost host, String id) {
        click(host, GROUND, new ItemStack(ModRegistry.BOMB_ITEMS.get(id).get()));
        assertSame(ModRegistry.BOMBS.get(id).get(), host.level.getBlockState(BOMB).getBlock());
    }

    @Test
    void flintAndSteelArmsWarnsAndDetonatesAfterTheFuse() {
        try (TestHost host = new TestHost()) {
            placeBomb(host, "davy_crockett");
            ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
            // Lighting a placed bomb with flint and steel must set LIT and cost the tool exactly
            // one point of durability.
            click(host, BOMB, flint);
            assertTrue(host.level.getBlockState(BOMB).getValue(NukeBlock.LIT));
            assertEquals(1, flint.getDamageValue());
            // The quoted seconds come from integer division of FUSE_TICKS by 20, so a fuse of 100
            // ticks reads "5 s".
            assertTrue(host.chat().contains("Davy Crockett (W54) armed - detonation in " + Config.FUSE_TICKS.get() / 20 + " s. RUN."), host.chat());
            // One tick short of the fuse the bomb must not have gone off; the next two ticks cross
            // the fuse length, which leaves one tick of slack for when detonation lands.
            host.tick(Config.FUSE_TICKS.get() - 1);
            assertFalse(host.chat().contains("detonated at"));
            host.tick(2);
            assertTrue(host.chat().contains("Davy Crockett (W54) (20 t) detonated at 8, 64, 0"), host.chat());
            assertTrue(host.level.getBlockState(BOMB).isAir());
        }
    }

    @Test
    void fireChargeIsUsedUpOutsideCreative() {
        try (TestHost host = new TestHost()) {
            placeBomb(host, "condensed");
            // Two charges, so that a used-up charge shows as a count of 1 rather than an empty
            // stack.
            ItemStack charges = new ItemStack(Items.FIRE_CHARGE, 2);
            click(host, BOMB, charges);
            assertEquals(1, charges.getCount());
            assertTrue(host.level.getBlockState(BOMB).getValue(NukeBlock.LIT));
            // In creative the same stack lights a second bomb three blocks away, and its count
            // stays at 1.
            host.player.setGameMode(GameType.CREATIVE);
            host.level.setBlock(BOMB.offset(0, 0, 3), ModRegistry.BOMBS.get("condensed").get().defaultBlockState(), 3);
            click(host, BOMB.offset(0, 0, 3), charges);
            assertEquals(1, charges.getCount());
            assertTrue(host.level.getBlockState(BOMB.offset(0, 0, 3)).getValue(NukeBlock.LIT));
        }
    }

    @Test
    void redstoneArmsPlacedOrPlacedBesideAndItsCaseStandsATntSizedBlast() {
        try (TestHost host = new TestHost()) {
            placeBomb(host, "condensed");
            // A redstone block set directly beside an already placed bomb arms it.
            host.level.setBlock(BOMB.offset(1, 0, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            assertTrue(host.level.getBlockState(BOMB).getValue(NukeBlock.LIT));
            // Clicking GROUND+2 puts this bomb on the other side of the redstone block at BOMB+1,
            // so it must be lit as soon as it is placed.
            click(host, GROUND.offset(2, 0, 0), new ItemStack(ModRegistry.BOMB_ITEMS.get("condensed").get()));
            assertTrue(host.level.getBlockState(BOMB.offset(2, 0, 0)).getValue(NukeBlock.LIT));
            // The third bomb is 20 blocks north, out of reach of the redstone.
            BlockPos other = BOMB.offset(0, 0, -20);
            host.level.setBlock(other, ModRegistry.BOMBS.get("condensed").get().defaultBlockState(), 3);
            // A TNT-sized blast of power 4 centred at z -17.5, 2.5 blocks from that bomb; the
            // ground block at 8, 63, -18 must be gone, which shows the blast had real force, yet
            // the bomb stays unlit.
            host.level.explode(null, 8.5, 64.5, -17.5, 4f, false, Level.ExplosionInteraction.TNT);
            assertTrue(host.level.getBlockState(new BlockPos(8, 63, -18)).isAir());
            assertFalse(host.level.getBlockState(other).getValue(NukeBlock.LIT));
            // No detonation message in the next four ticks, so the blast did not set the case off.
            host.tick(4);
            assertFalse(host.chat().contains("detonated"), host.chat());
        }
    }

    /**
     * Gathers the stacks of every dropped item entity within 3 blocks of pos in each direction, so
     * drops from sites more than 3 blocks apart are counted separately.
     */
    static List<ItemStack> dropsAt(TestHost host, BlockPos pos) {
        return host.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void minedInSurvivalABlockDropsWhatItsLootTableGivesAndInCreativeNothing() {
        try (TestHost host = new TestHost()) {
            placeBomb(host, "condensed");
            // The host starts in survival mode, so mining here should give drops.
            assertTrue(host.player.gameMode.destroyBlock(BOMB));
            List<ItemStack> drops = dropsAt(host, BOMB);
            assertEquals(1, drops.size());
            assertSame(ModRegistry.BOMB_ITEMS.get("condensed").get(), drops.get(0).getItem());

            // x 30 keeps the radar well clear of the bomb's drop at x 8.
            BlockPos radar = new BlockPos(30, 64, 0);
            host.place(ModRegistry.RADAR_2_ITEM.get(), radar);
            // Mining a block one east and one south of where the radar was placed removes the
            // whole structure, including its origin and the block east of it, and drops a single
            // radar item.
            assertTrue(host.player.gameMode.destroyBlock(radar.offset(1, 0, 1)));
            assertTrue(host.level.getBlockState(radar).isAir() && host.level.getBlockState(radar.offset(1, 0, 0)).isAir());
            drops = dropsAt(host, radar);
            assertEquals(1, drops.size());
            assertSame(ModRegistry.RADAR_2_ITEM.get(), drops.get(0).getItem());

            host.player.setGameMode(GameType.CREATIVE);
            // x 60 is again far from the earlier drops.
            BlockPos creative = new BlockPos(60, 64, 0);
            // Takes the first siren item in the map's iteration order; any siren will do.
            host.place(ModRegistry.SIREN_ITEMS.values().iterator().next().get(), creative);
            assertFalse(host.level.getBlockState(creative).isAir());
            assertTrue(host.player.gameMode.destroyBlock(creative));
            // Destroying in creative must leave no item entities.
            assertTrue(dropsAt(host, creative).isEmpty());
        }
    }
}
