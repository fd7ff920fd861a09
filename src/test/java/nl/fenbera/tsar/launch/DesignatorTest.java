/*
 * Tests the target designator. Clicking terrain locks a target at once. Using the item starts a
 * scope that zooms the client view and draws range and coordinates, and releasing it locks the
 * block in sight. Sneak-use clears the target. Scoping into the sky locks nothing, and clicking a
 * launch pad with an empty designator leaves the pad without a target.
 */
package nl.fenbera.tsar.launch;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.item.TargetDesignatorItem;
import nl.fenbera.tsar.registry.ModRegistry;

import org.junit.jupiter.api.Test;

class DesignatorTest {

    @Test
    void clickLocksScopeLocksOnReleaseAndSneakUseClears() {
        try (TestHost h = new TestHost()) {
            ItemStack d = LaunchPadTest.item(ModRegistry.TARGET_DESIGNATOR.get());
            // Clicking the block at 30, 63, 40 locks it; the reported 50 blocks equals √(30² +
            // 40²).
            LaunchPadTest.click(h, d, new BlockPos(30, 63, 40));
            assertEquals("Target locked: 30, 63, 40 (50 blocks)", h.actionBar());
            // With pitch 90 the player looks straight down. After 5 ticks of use, the client
            // render shows the field of view cut to 0.12 and HUD text with a 1 m range and the
            // block below at 0, 63, 0.
            h.player.setXRot(90);
            LaunchPadTest.use(h, d);
            h.tick(5);
            Minecraft mc = Minecraft.getInstance();
            mc.render(1f);
            assertEquals(0.12f, mc.fovModifier);
            assertTrue(mc.lastGui.strings.containsAll(java.util.List.of("RNG 1 m", "X 0  Y 63  Z 0", "RELEASE TO LOCK")),
                    mc.lastGui.strings.toString());
            // Releasing locks the block under the crosshair. The next render restores the field of
            // view to 1.
            h.player.gameMode.releaseUsingItem();
            assertEquals(new BlockPos(0, 63, 0), TargetDesignatorItem.getTarget(d));
            assertTrue(h.actionBar().endsWith("Target locked: 0, 63, 0 (1 blocks)"));
            mc.render(1f);
            assertEquals(1f, mc.fovModifier);
            // Using the designator while sneaking clears the stored target.
            h.player.setShiftKeyDown(true);
            LaunchPadTest.use(h, d);
            assertNull(TargetDesignatorItem.getTarget(d));
            assertTrue(h.actionBar().endsWith("Target cleared"));
        }
    }

    @Test
    void scopeOnTheSkyOrAnEmptyDesignatorOnAPadTellsWhy() {
        try (TestHost h = new TestHost()) {
            ItemStack d = LaunchPadTest.item(ModRegistry.TARGET_DESIGNATOR.get());
            // With pitch -90 the player looks straight up, so the release finds no block and the
            // target stays null.
            h.player.setXRot(-90);
            LaunchPadTest.use(h, d);
            h.tick(3);
            h.player.gameMode.releaseUsingItem();
            assertEquals("No target in sight (max 1024 blocks, loaded terrain only)", h.actionBar());
            assertNull(TargetDesignatorItem.getTarget(d));
            var pad = LaunchPadTest.pad(h, ModRegistry.LAUNCH_PAD_ITEM.get(), new BlockPos(10, 64, 10));
            // Clicking a pad with a designator that has no target sends a chat hint, and the pad's
            // target stays null.
            LaunchPadTest.click(h, d, pad.getBlockPos());
            assertEquals("Designator has no target - right-click terrain with it first", h.chat());
            assertNull(pad.target());
        }
    }
}
