/*
 * Tests how radiation dose maps to sickness and how it is gained, weighted and clamped. Each test
 * drives the host player through fallout jobs and direct Radiation.setDose calls, then checks the
 * sickness level, the mob effects, chat messages, health and game-mode exemptions. The player is
 * moved to x = 500, out of the 100-block fallout, whenever a phase needs recovery without further
 * exposure. Protection values depend on GearTest.hazmat and its slot order.
 */
package nl.fenbera.tsar.radiation;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.nuke.FalloutJob;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.registry.ModEffects;

import org.junit.jupiter.api.Test;

class RadiationTest {
    @Test
    void falloutGivesDoseSicknessSymptomsAndDamageThenRecovery() {
        try (TestHost host = new TestHost()) {
            var p = host.player;
            NukeManager.addEffectJob(new FalloutJob(host.level, p.position(), 100, 20 * 600));
            host.tick(200);
            double dose = Radiation.dose(p);
            assertTrue(dose >= 0.5 && dose < 1.5, "dose " + dose);
            assertEquals("☢ Radiation sickness I - mild: nausea and fatigue", host.chat());
            MobEffectInstance sick = p.getEffect(ModEffects.RADIATION_SICKNESS);
            assertEquals(0, sick.getAmplifier());
            assertTrue(p.hasEffect(MobEffects.HUNGER));
            p.moveTo(500, 64, 0, 0, 0);
            Radiation.setDose(p, 2.0);
            float health = p.getHealth();
            // Out of the fallout, a dose of 2.0 gives level II, with weakness and damage, and it
            // starts to fall.
            host.tick(100);
            assertEquals(1, p.getEffect(ModEffects.RADIATION_SICKNESS).getAmplifier());
            assertTrue(p.hasEffect(MobEffects.WEAKNESS) && p.getHealth() < health, "health " + p.getHealth());
            assertTrue(Radiation.dose(p) < 2.0, "recovers outside fallout");
            Radiation.setDose(p, 5.5);
            host.tick(60);
            // A dose of 5.5 is level IV: wither and slowness.
            assertTrue(p.hasEffect(MobEffects.WITHER) && p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

            p.moveTo(0.5, 64, 0.5, 0, 0);
            p.setGameMode(GameType.CREATIVE);
            Radiation.setDose(p, 1.0);
            host.tick(40);
            // In creative, the dose stays fixed even at the fallout centre.
            assertEquals(1.0, Radiation.dose(p));
        }
    }

    @Test
    void levelsSlotWeightsExposureAndClamping() {
        // The band edges are 0.5, 1.5, 3.0 and 5.0, with 12 still at level 4.
        double[][] levels = {{0.499, 0}, {0.5, 1}, {1.499, 1}, {1.5, 2}, {2.999, 2}, {3.0, 3}, {4.999, 3}, {5.0, 4}, {12, 4}};
        for (double[] l : levels) assertEquals((int) l[1], Radiation.level(l[0]), "dose " + l[0]);
        try (TestHost host = new TestHost()) {
            var p = host.player;
            EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
            double[] weights = {0.40, 0.30, 0.20, 0.10};
            for (int i = 0; i < 4; i++) {
                p.setItemSlot(slots[i], GearTest.hazmat(4, i));
                // Slot weights for head, chest, legs and feet are 0.40, 0.30, 0.20 and 0.10. A
                // tier-4 piece scales its weight by 0.97.
                assertEquals(weights[i] * 0.97, Radiation.protection(p), 1e-9);
                p.setItemSlot(slots[i], ItemStack.EMPTY);
            }
            p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER));
            p.setItemSlot(EquipmentSlot.CHEST, GearTest.hazmat(1, 1));
            p.setItemSlot(EquipmentSlot.FEET, GearTest.hazmat(3, 3));
            // Leather adds nothing. A tier-1 chest gives 0.3 × 0.40 = 0.12 and tier-3 feet give
            // 0.1 × 0.85 = 0.085, for a total of 0.205.
            assertEquals(0.3 * 0.40 + 0.1 * 0.85, Radiation.protection(p), 1e-9);
            // expose returns the dose it actually added after protection: 1.0 × (1 - 0.205) =
            // 0.795.
            assertEquals(1.0 - 0.205, Radiation.expose(p, 1.0), 1e-9);
            assertEquals(0.795, Radiation.dose(p), 1e-9);
            Radiation.expose(p, 100);
            // The dose is capped at 12.
            assertEquals(12.0, Radiation.dose(p));
            Radiation.setDose(p, -3);
            // A negative dose is clamped to zero.
            assertEquals(0, Radiation.dose(p));
            for (GameType mode : new GameType[] {GameType.CREATIVE, GameType.SPECTATOR}) {
                p.setGameMode(mode);
                assertEquals(0, Radiation.expose(p, 1.0));
                assertEquals(0, Radiation.dose(p));
            }

            p.setGameMode(GameType.SURVIVAL);
            NukeManager.addEffectJob(new FalloutJob(host.level, p.position(), 100, 20 * 600));
            // Just under the level III edge, so 20 ticks of fallout push it over and trigger the
            // dark red message.
            Radiation.setDose(p, 2.99);
            host.tick(20);
            Component told = p.chat.get(p.chat.size() - 1);
            assertEquals("☢ Radiation sickness III - severe: you are taking damage, use Rad-Away", told.getString());
            assertEquals(ChatFormatting.DARK_RED, told.getStyle().getColor());
            p.moveTo(500, 64, 0, 0, 0);
            Radiation.setDose(p, 0.3);
            host.tick(80);
            // Out of the fallout at a dose of 0.3, below level I, the sickness effect is removed
            // within 80 ticks.
            assertFalse(p.hasEffect(ModEffects.RADIATION_SICKNESS));
            Radiation.setDose(p, 3.5);
            p.setHealth(1);
            host.tick(80);
            // "Dev" is the host player's name in the death message.
            assertTrue(host.chat().endsWith("Dev died of radiation sickness"), host.chat());
        }
    }
}
