/*
 * Checks item tooltip text line by line, joined with newlines by TestHost.text. Every item in
 * every tab must start its tooltip with its hover name, and selected items must match their full
 * text: gear, hazmat pieces, missiles, sites, sirens and the V-1. The second test shows that
 * warhead and bomb tooltips share a body, special or nuclear, and end with different usage lines,
 * and that the "Fits" line drops carriers whose payload limit is below the warhead's yield.
 */
package nl.fenbera.tsar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.siren.SirenType;
import nl.fenbera.tsar.warhead.MissileTier;

import org.junit.jupiter.api.Test;

class TooltipTest {
    /**
     * Shared so that tip can reach the player; each test must set it before calling tip.
     */
    static TestHost host;

    static String tip(ItemStack stack) {
        // Uses the empty tooltip context and the normal, not advanced, flag.
        return TestHost.text(stack.getTooltipLines(Item.TooltipContext.EMPTY, host.player, TooltipFlag.NORMAL));
    }

    static String tip(Supplier<? extends Item> item) {
        return tip(new ItemStack(item.get()));
    }

    @Test
    void everyItemShowsItsNameThenItsLinesAsWritten() {
        try (TestHost h = new TestHost()) {
            host = h;
            for (var tab : TabsTest.TABS)
                for (ItemStack s : tab.get().getDisplayItems())
                    assertEquals(s.getHoverName().getString(), tip(s).split("\n")[0]);
            assertEquals("Pager\nNot paired\nSneak + right-click a radar to pair\nCarry it to get that radar's "
                    + "warnings anywhere\nRight-click for the radar's status", tip(ModRegistry.PAGER));
            assertEquals("Target Designator\nNo target\nHold right-click to aim through the scope, release to lock\n"
                    + "Then right-click a launch pad or V-1 ramp\nSneak + right-click air to clear",
                    tip(ModRegistry.TARGET_DESIGNATOR));
            assertEquals("Remote Detonator\nLinked: 0/8\nSneak + right-click a pad, ramp or bomb to link\n"
                    + "Right-click (anywhere) to fire everything, any distance\nSneak + right-click the sky to clear",
                    tip(ModRegistry.REMOTE_DETONATOR));
            assertEquals("Geiger Counter\nHold to measure radiation: clicks + dose rate above the hotbar",
                    tip(ModRegistry.GEIGER_COUNTER));
            assertEquals("Rad-Away\nDrink to remove 1.5 Sv of radiation dose", tip(ModRegistry.RAD_AWAY));
            // The mask line about counting most appears only on the gas mask, not on the suit
            // below.
            assertEquals("Gas Mask IV\n\u2622 Protection level IV\nFull set blocks 97% of radiation\n"
                    + "The mask counts most (40%): you breathe the fallout", tip(ModRegistry.HAZMAT_ITEMS.get(12)));
            assertEquals("NBC Suit I\n\u2622 Protection level I\nFull set blocks 40% of radiation",
                    tip(ModRegistry.HAZMAT_ITEMS.get(1)));
            // The bar of block glyphs comes before the missile's length and width.
            assertEquals("Tactical Missile  [I]\nLAUNCH TIER I\n\u2588\u2588\u2591\u2591\u2591\u2591\u2591\u2591"
                    + "\u2591\u2591 2.4 blocks long, 0.3 wide\nRange: 600 blocks\nStages: 1\nMax payload: 1 Mt\n"
                    + "Fits: tier I+ launch pad or silo\nRight-click a launch site to load",
                    tip(ModRegistry.MISSILES.get(MissileTier.TACTICAL)));
            assertEquals("Missile Silo  [II]\nTIER II\nUnderground silo: 3x3, 7 deep (digs itself in)\n"
                    + "Fires: Tactical, MRBM, ICBM, V-2, Titan, Satan\nData cable: any side or the bottom (not the top)",
                    tip(ModRegistry.MISSILE_SILO_2_ITEM));
            assertEquals("SAM Site: Rail Launcher  [II]\nTIER II\nQuad rail launcher, 3x3x3. Range 160 (120 without "
                    + "a radar link)\nAmmo: SAM Interceptors (holds 4)\nData cable: anywhere along the bottom layer "
                    + "(terminal box)\nAUTO: spares missiles from its own command-post network. FREE: shoots "
                    + "everything\nSneak + right-click: AUTO / FREE / HOLD. Sneak + ammo: load the whole stack",
                    tip(ModRegistry.SAM_SITE_2_ITEM));
            assertEquals("S-40 siren tower (USSR)\nSize 3x3x10   reach 1200 m (up to 2400)\nRight-click: on/off   "
                    + "redstone: sounds while powered\nCable to a command post: set reach/volume there; sounds by "
                    + "itself when a radar\non the same network sees something incoming",
                    tip(ModRegistry.SIREN_ITEMS.get(SirenType.SU)));
            assertEquals("V-1 Flying Bomb\nFieseler Fi 103 pulsejet flying bomb\nRange: 2500 blocks\nStock warhead: "
                    + "850 kg Amatol; accepts up to 20 kt\nLoad onto a V-1 Launch Ramp", tip(ModRegistry.V1_ITEM));
        }
    }

    @Test
    void warheadLinesDependOnSpecialOrNuclearAndOnWhatCarriesThem() {
        try (TestHost h = new TestHost()) {
            host = h;
            // Effect text shared by the EMP warhead and the EMP bomb.
            String emp = "SPECIAL WARHEAD\nKnocks missiles out of the sky, blinds radars, stops launches and sirens\n"
                    + "Effect radius: 160 blocks\nFits every missile, the V-1 and V-2\n";
            // Tail for a warhead item; a bomb item ends with the arming line below instead.
            String warhead = "Load into a launch pad, or wrap in iron ingots for a bomb\nRight-click the ground to "
                    + "set it down - it goes off if anything explodes nearby";
            String bomb = "Arm with redstone, flint & steel or a fire charge";
            assertEquals("EMP Warhead\n" + emp + warhead, tip(ModRegistry.WARHEADS.get("emp")));
            assertEquals("EMP Bomb\n" + emp + bomb, tip(ModRegistry.BOMB_ITEMS.get("emp")));
            // Nuclear body for Little Boy at 15 kt: yield, country, crater radius and every
            // carrier, the V-2 included.
            String boy = "Yield: 15 kt\nUnited States\nCrater radius: 15 blocks\n"
                    + "Fits: Tactical, MRBM, ICBM, V-2, Titan, Satan, FOBS, Tsar\n";
            assertEquals("Little Boy Warhead (Hiroshima)\n" + boy + warhead, tip(ModRegistry.WARHEADS.get("little_boy")));
            assertEquals("Little Boy Bomb (Hiroshima)\n" + boy + bomb, tip(ModRegistry.BOMB_ITEMS.get("little_boy")));
            // the V-2 carries up to 20 kt, the tactical missile up to 1 Mt
            assertEquals("Fits: Tactical, MRBM, ICBM, Titan, Satan, FOBS, Tsar",
                    tip(ModRegistry.WARHEADS.get("fat_man")).split("\n")[4]);
            // B83 leaves out the tactical missile as well as the V-2.
            assertEquals("Fits: MRBM, ICBM, Titan, Satan, FOBS, Tsar", tip(ModRegistry.WARHEADS.get("b83")).split("\n")[4]);
            assertEquals("Stages: 2   MIRV: 3 warheads\nMax payload: unlimited", String.join("\n",
                    java.util.Arrays.copyOfRange(tip(ModRegistry.MISSILES.get(MissileTier.SATAN)).split("\n"), 4, 6)));
        }
    }
}
