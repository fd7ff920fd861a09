/*
 * Checks a warhead item set down as a block: right-clicking the ground places a WarheadBlock
 * turned toward the player that records which warhead it holds, clicking it with an empty hand
 * shows its status on the action bar, mining it in survival returns the warhead item and in
 * creative returns nothing, and an explosion next to it sets it off. Positions and the click
 * helper come from BombTest.
 */
package nl.fenbera.tsar.block;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.registry.ModRegistry;

import org.junit.jupiter.api.Test;

class WarheadItemTest {
    static final BlockPos AT = BombTest.BOMB;

    @Test
    void setDownShownMinedAndBlownUp() {
        try (TestHost host = new TestHost()) {
            // With the player looking west, the block is expected to face east, back toward the
            // player.
            host.player.setYRot(90); // facing west
            ItemStack stack = new ItemStack(ModRegistry.WARHEADS.get("little_boy").get(), 2);
            BombTest.click(host, BombTest.GROUND, stack);
            BlockState s = host.level.getBlockState(AT);
            assertSame(ModRegistry.WARHEAD_BLOCK.get(), s.getBlock());
            assertEquals(Direction.EAST, s.getValue(WarheadBlock.FACING));
            // KIND stores which warhead the block holds as a number.
            assertEquals(1, s.getValue(WarheadBlock.KIND));
            // Setting one down uses one item from the stack of two.
            assertEquals(1, stack.getCount());
            // An empty-hand click on the block writes its name, yield and warning to the action
            // bar.
            BombTest.click(host, AT, ItemStack.EMPTY);
            assertEquals("☢ Little Boy (Hiroshima) (15 kt) - live: explodes if anything blows up near it", host.actionBar());
            assertTrue(host.player.gameMode.destroyBlock(AT));
            // Only drops within 2 blocks of the block are counted.
            var drops = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(2));
            assertEquals(1, drops.size());
            assertSame(ModRegistry.WARHEADS.get("little_boy").get(), drops.get(0).getItem().getItem());

            BombTest.click(host, BombTest.GROUND, new ItemStack(ModRegistry.WARHEADS.get("redmatter").get()));
            assertEquals(4 + 19, host.level.getBlockState(AT).getValue(WarheadBlock.KIND));
            // A TNT-sized blast of power 3, centred one block above the warhead, removes it; four
            // ticks later the chat names Red Matter, so the warhead's own effect went off.
            host.level.explode(null, AT.getX() + 0.5, AT.getY() + 1.5, AT.getZ() + 0.5, 3f, false, Level.ExplosionInteraction.TNT);
            assertTrue(host.level.getBlockState(AT).isAir());
            host.tick(4);
            assertTrue(host.chat().contains("Red Matter"), host.chat());
        }
    }

    @Test
    void creativeMiningDropsNothing() {
        try (TestHost host = new TestHost()) {
            host.player.setGameMode(GameType.CREATIVE);
            BombTest.click(host, BombTest.GROUND, new ItemStack(ModRegistry.WARHEADS.get("little_boy").get()));
            assertTrue(host.player.gameMode.destroyBlock(AT));
            // Creative mining leaves no item entity near the block.
            assertTrue(host.level.getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(2)).isEmpty());
        }
    }
}
