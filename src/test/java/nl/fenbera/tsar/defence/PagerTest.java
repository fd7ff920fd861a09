/*
 * Checks the pager item against a tier-two radar. Sneak-clicking the radar pairs the pager.
 * Warnings then reach the player far from the radar, using the item reports contacts, and muting
 * silences it. Sneak-clicking anything other than a radar, or using an unpaired pager, only gives
 * action-bar hints.
 */
package nl.fenbera.tsar.defence;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.item.PagerItem;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.MissileTier;

import org.junit.jupiter.api.Test;

class PagerTest {
    static final BlockPos AT = new BlockPos(0, 64, 8);

    @Test
    void pagerPairsOnAPartAnswersUseAndGetsWarningsFarAwayUnlessMuted() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.RADAR_2_ITEM.get(), AT);
            ItemStack pager = new ItemStack(ModRegistry.PAGER.get());
            // The true flag is a sneak click. It lands on AT.offset(1, 0, 1), a part of the 2x2
            // tier-two radar, yet the stored position is the radar's origin AT.
            h.click(pager, AT.offset(1, 0, 1), true);
            assertTrue(h.actionBar().endsWith("Pager paired with radar at 0, 64, 8"), h.actionBar());
            assertEquals(AT, PagerItem.radarPos(h.player.getMainHandItem()));

            // At 5000, 64, 5000 the player is far from the radar. The pager line arrives with the
            // pager prefix, while the plain "⚠ RADAR" warning checked next does not.
            h.player.teleportTo(5000, 64, 5000);
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(1200, 64, 0), new Vec3(30, 63, 30));
            h.tick(20);
            // The ETA value depends on timing, so only the text before it is matched.
            assertTrue(h.chat().startsWith("📟 RADAR II 0, 64, 8: incoming TAC (Davy Crockett (W54)), ETA "), h.chat());
            assertFalse(h.chat().contains("⚠ RADAR"));
            assertTrue(h.player.sounds.stream().anyMatch(s -> s.sound() == ModSounds.PAGER_BEEP.get()));

            h.player.chat.clear();
            // Using the paired pager in the main hand reports the radar's contacts: here one, and
            // it is inbound.
            h.player.gameMode.useItem(h.player, h.level, h.player.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertTrue(h.chat().startsWith("📟 Radar II 0, 64, 8: 1 contact(s), 1 inbound\n   TAC - Davy Crockett (W54) - ETA "), h.chat());

            h.player.chat.clear();
            // Once muted, a second inbound tactical launch followed by 100 ticks leaves chat
            // completely empty.
            PagerItem.setMuted(h.player.getMainHandItem(), true);
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(-1200, 64, 0), new Vec3(-30, 63, 30));
            h.tick(100);
            assertEquals("", h.chat());
        }
    }

    @Test
    void pagerOffARadarOrUnpairedSaysHow() {
        try (TestHost h = new TestHost()) {
            ItemStack pager = new ItemStack(ModRegistry.PAGER.get());
            // The first sneak click hits a plain block below the player's level and the second
            // hits a launch pad. Both give the pairing hint, and using the unpaired pager adds the
            // third line.
            h.click(pager, new BlockPos(0, 63, 5), true);
            h.place(ModRegistry.LAUNCH_PAD_ITEM.get(), new BlockPos(10, 64, 10));
            h.click(pager, new BlockPos(11, 64, 10), true);
            h.player.gameMode.useItem(h.player, h.level, pager, InteractionHand.MAIN_HAND);
            assertEquals("Sneak + right-click a radar to pair\nSneak + right-click a radar to pair"
                    + "\nNot paired - sneak + right-click a radar", h.actionBar());
        }
    }
}
