/*
 * Tests the radiation gear: hazmat suits, the held Geiger counter and the Rad-Away drink. Fallout
 * is set up with FalloutJob through NukeManager, and dose is set or read with Radiation. The
 * helpers equip or use an item as the host player, pick a hazmat piece by tier and slot, and count
 * the Geiger click sounds the player received. Counts and readings depend on how many ticks the
 * host runs, so each test advances time in measured steps and clears the player's sound and
 * action-bar lists between phases.
 */
package nl.fenbera.tsar.radiation;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.nuke.FalloutJob;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;

import org.junit.jupiter.api.Test;

class GearTest {
    /**
     * Puts the stack in the main hand and then uses it, so hazmat pieces get equipped and drinks
     * get started.
     */
    static void use(TestHost host, ItemStack stack) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.player.gameMode.useItem(host.player, host.level, stack, InteractionHand.MAIN_HAND);
    }

    static ItemStack hazmat(int tier, int piece) {
        // Four pieces per tier in head, chest, legs, feet order. For example, tier 4 piece 2 is
        // index 12 + 2 = 14, the tier-4 legs.
        return new ItemStack(ModRegistry.HAZMAT_ITEMS.get((tier - 1) * 4 + piece).get());
    }

    static long clicks(TestHost host) {
        // Counts only Geiger clicks among all the sounds the player received.
        return host.player.sounds.stream().filter(s -> s.sound() == ModSounds.GEIGER_CLICK.get()).count();
    }

    @Test
    void wornHazmatReducesTheFalloutDose() {
        try (TestHost host = new TestHost()) {
            var p = host.player;
            // Fallout centred on the player.
            NukeManager.addEffectJob(new FalloutJob(host.level, p.position(), 100, 1_000_000_000));
            host.tick(101);
            double bare = Radiation.dose(p);
            for (int piece = 0; piece < 4; piece++) use(host, hazmat(4, piece));
            assertEquals(hazmat(4, 2).getItem(), p.getItemBySlot(EquipmentSlot.LEGS).getItem());
            // The tier-4 legs have a durability of 15 × 34 = 510.
            assertEquals(15 * 34, p.getItemBySlot(EquipmentSlot.LEGS).getMaxDamage());
            Radiation.setDose(p, 0);
            host.tick(100);
            // A full tier-4 suit lets 3% through. The tolerance of 0.2% of bare also covers the
            // 101- versus 100-tick difference between the two readings.
            assertEquals(bare * 0.03, Radiation.dose(p), bare * 0.002);
        }
    }

    @Test
    void heldGeigerCounterClicksWithTheRateAndShowsTheReading() {
        try (TestHost host = new TestHost()) {
            var p = host.player;
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.GEIGER_COUNTER.get()));
            host.tick(400);
            long background = clicks(host);
            // With no fallout, the reading is the 0.12 µSv/h background and the dose is zero.
            assertTrue(host.actionBar().contains("☢ 0.12 µSv/h   Dose 0.00 Sv"), host.actionBar());
            p.sounds.clear();
            NukeManager.addEffectJob(new FalloutJob(host.level, p.position(), 100, 1_000_000_000));
            p.setItemSlot(EquipmentSlot.HEAD, hazmat(1, 0));
            Radiation.setDose(p, 0.7);
            host.tick(200);
            // Fallout clicks at about three per tick: at least 3 × 199 in 200 ticks.
            assertTrue(background > 0 && background < 60 && clicks(host) >= 3 * 199, background + " " + clicks(host));
            String last = p.actionBar.get(p.actionBar.size() - 1).getString();
            // 20.0 mSv/h is one job's 20000 µSv/h peak. A tier-1 helmet gives 0.40 × 0.40 = 16%
            // protection.
            assertTrue(last.matches("☢ 20\\.0 mSv/h   Dose 1\\.[0-9]+ Sv  Sickness I  Protection 16%"), last);

            p.setItemInHand(InteractionHand.OFF_HAND, p.getMainHandItem());
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            p.sounds.clear();
            host.tick(20);
            // Held in the off hand it still clicks: 3 × 20 = 60.
            assertEquals(60, clicks(host));
            // Slot 5 of the main inventory is not a hand, so the counter falls silent and shows
            // nothing.
            p.getInventory().items.set(5, p.getOffhandItem());
            p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            p.sounds.clear();
            p.actionBar.clear();
            host.tick(40);
            assertEquals(0, clicks(host));
            assertTrue(p.actionBar.isEmpty());
        }
    }

    @Test
    void readingUnitsAndColoursAtTheirThresholds() {
        try (TestHost host = new TestHost()) {
            var p = host.player;
            var geiger = new ItemStack(ModRegistry.GEIGER_COUNTER.get());
            for (int i = 0; i < 50; i++)
                NukeManager.addEffectJob(new FalloutJob(host.level, Vec3.ZERO, 1000, 1_000_000_000));
            host.tick(1);
            // fallout rate = 50 * 20000 * (1 - d/1000)^2 µSv/h, plus 0.12 background
            Object[][] cases = {{999.1, "0.93 µSv/h", ChatFormatting.GREEN}, {999.0, "1.12 µSv/h", ChatFormatting.YELLOW},
                    {990.1, "98.13 µSv/h", ChatFormatting.YELLOW}, {990.0, "100.12 µSv/h", ChatFormatting.GOLD},
                    {969.0, "961.12 µSv/h", ChatFormatting.GOLD}, {968.0, "1.0 mSv/h", ChatFormatting.GOLD},
                    {910.0, "8.1 mSv/h", ChatFormatting.GOLD}, {900.0, "10.0 mSv/h", ChatFormatting.RED},
                    {1.0, "998.0 mSv/h", ChatFormatting.RED}, {0.0, "1.00 Sv/h", ChatFormatting.RED}};
            for (Object[] c : cases) {
                p.moveTo((double) c[0], 0, 0, 0, 0);
                // Resetting tickCount puts every case on the same tick before the direct
                // inventoryTick call.
                p.tickCount = 0;
                geiger.inventoryTick(host.level, p, 0, true);
                Component shown = p.actionBar.get(p.actionBar.size() - 1);
                assertEquals("☢ " + c[1], shown.getContents(), "at " + c[0]);
                assertEquals(c[2], shown.getStyle().getColor(), "at " + c[0]);
            }
        }
    }

    @Test
    void radAwayDrunkToTheEndRemovesDoseAndIsUsedUpOutsideCreative() {
        try (TestHost host = new TestHost()) {
            var p = host.player;
            ItemStack radAway = new ItemStack(ModRegistry.RAD_AWAY.get(), 2);
            Radiation.setDose(p, 2.0);
            use(host, radAway);
            host.tick(31);
            // The drink is not finished after 31 ticks.
            assertEquals(2, radAway.getCount());
            host.tick(1);
            // It is finished on tick 32, and only one of the two is used up.
            assertEquals(1, radAway.getCount());
            assertTrue(host.actionBar().matches("Dose [12]\\.\\d\\d Sv -> 0\\.[45]\\d Sv"), host.actionBar());
            // One drink lowers a dose of 2.0 to about 0.5.
            assertEquals(0.5, Radiation.dose(p), 0.01);
            use(host, radAway);
            host.tick(40);
            // A second drink clears the remaining dose, and the stack is then empty.
            assertEquals(0, Radiation.dose(p));
            assertTrue(p.getMainHandItem().isEmpty());

            p.setGameMode(GameType.CREATIVE);
            ItemStack kept = new ItemStack(ModRegistry.RAD_AWAY.get());
            use(host, kept);
            host.tick(32);
            assertEquals(1, kept.getCount());
            // One action-bar message for each finished drink: two in survival and one in creative.
            assertEquals(3, host.player.actionBar.size());
        }
    }
}
