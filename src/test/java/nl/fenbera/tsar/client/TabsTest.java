/*
 * Checks the mod's five creative tabs: their display names, their order through each tab's
 * tabsBefore, translated hover names with tier suffixes, and each tab's exact item list. ids joins
 * the registry paths of a tab's items; warheads builds the expected warhead and bomb runs from
 * Warheads.ALL, split by whether SpecialEffects.SPECS has an entry, so the lists follow the order
 * kept in code. TooltipTest reuses TABS.
 */
package nl.fenbera.tsar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.nuke.SpecialEffects;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class TabsTest {
    /**
     * The order here is the order the tabs must appear in and the order their names are joined in.
     */
    static final List<DeferredHolder<CreativeModeTab, CreativeModeTab>> TABS = List.of(ModRegistry.TAB,
            ModRegistry.LAUNCH_TAB, ModRegistry.SIREN_TAB, ModRegistry.SPECIAL_TAB, ModRegistry.AIRDEF_TAB);

    /**
     * Only the path of each item key is used, without the namespace, separated by single spaces.
     */
    static String ids(DeferredHolder<CreativeModeTab, CreativeModeTab> tab) {
        return tab.get().getDisplayItems().stream()
                .map(s -> BuiltInRegistries.registry(Registries.ITEM).getKey(s.getItem()).getPath())
                .collect(Collectors.joining(" "));
    }

    /**
     * Returns the displayed name of a fresh stack of the item.
     */
    static String name(DeferredHolder<?, ? extends net.minecraft.world.level.ItemLike> item) {
        return new ItemStack(item.get()).getHoverName().getString();
    }

    @Test
    void theFiveTabsShowTheirItemsByNameWithTierSuffixes() {
        try (TestHost h = new TestHost()) {
            assertEquals("Tsar: Warheads & Gear|Tsar: Launch Sites & Missiles|Tsar: Sirens & Early Warning|"
                    + "Tsar: Special Warheads|Tsar: Air Defense", TABS.stream()
                    .map(t -> t.get().getDisplayName().getString()).collect(Collectors.joining("|")));
            // Each tab after the first lists exactly the one before it as tabsBefore, chaining all
            // five in this order.
            for (int i = 1; i < TABS.size(); i++)
                assertEquals(List.of(TABS.get(i - 1).getKey()), TABS.get(i).get().tabsBefore());
            for (var tab : TABS)
                for (ItemStack s : tab.get().getDisplayItems())
                    assertFalse(s.getHoverName().getString().contains("tsar."), s.getHoverName().getString());
            // Tier suffixes follow the name after two spaces.
            assertEquals("Launch Pad  [II]", name(ModRegistry.LAUNCH_PAD_2_ITEM));
            assertEquals("V-2 Bunker  [II]", name(ModRegistry.V2_BUNKER_ITEM));
            assertEquals("Super-Heavy ICBM (Satan)  [II]",
                    name(ModRegistry.MISSILES.get(nl.fenbera.tsar.warhead.MissileTier.SATAN)));
            assertEquals("SAM Site: Bastion  [IV]", name(ModRegistry.SAM_SITE_4_ITEM));
            assertEquals("Radar  [III]", name(ModRegistry.RADAR_3_ITEM));
            assertEquals("Little Boy Warhead (Hiroshima)", name(ModRegistry.WARHEADS.get("little_boy")));
            assertEquals("Red Matter Bomb", name(ModRegistry.BOMB_ITEMS.get("redmatter")));
        }
    }

    /**
     * Each id becomes prefix plus id, so "bomb_" turns the ids into bomb item paths; special picks
     * the ids that have a SpecialEffects entry, the others go with false.
     */
    static String warheads(String prefix, boolean special) {
        return Warheads.ALL.stream().filter(w -> SpecialEffects.SPECS.containsKey(w.id()) == special)
                .map(Warhead::id).map(id -> prefix + id).collect(Collectors.joining(" "));
    }

    @Test
    void tabContentsFollowTheCodesOrder() {
        try (TestHost h = new TestHost()) {
            // The main tab holds the gear, then the non-special warheads, then their bombs in the
            // same order.
            assertEquals("pager geiger_counter rad_away gas_mask_1 nbc_suit_1 nbc_trousers_1 nbc_boots_1 gas_mask_2 "
                    + "nbc_suit_2 nbc_trousers_2 nbc_boots_2 gas_mask_3 nbc_suit_3 nbc_trousers_3 nbc_boots_3 gas_mask_4 "
                    + "nbc_suit_4 nbc_trousers_4 nbc_boots_4 trinitite remote_detonator tactical_core fission_core "
                    + "thermonuclear_core megaton_core " + warheads("warhead_", false) + " " + warheads("bomb_", false),
                    ids(ModRegistry.TAB));
            assertEquals("launch_pad missile_silo tactical_missile medium_range_missile icbm v1_ramp v1_flying_bomb "
                    + "launch_pad_2 missile_silo_2 v2_rocket heavy_icbm super_heavy_icbm v2_firing_table v2_bunker "
                    + "launch_pad_3 missile_silo_3 fobs_missile tsar_missile command_post data_cable radar radar_2 "
                    + "radar_3 target_designator launch_key", ids(ModRegistry.LAUNCH_TAB));
            // Items such as the pager, command post, data cable and radars show in more than one
            // tab.
            assertEquals("siren_nl siren_uk siren_de siren_su siren_us siren_victory pager command_post data_cable "
                    + "radar radar_2 radar_3", ids(ModRegistry.SIREN_TAB));
            assertEquals(warheads("warhead_", true) + " " + warheads("bomb_", true)
                    + " tactical_core remote_detonator target_designator", ids(ModRegistry.SPECIAL_TAB));
            // Exactly twenty warheads count as special.
            assertEquals(20, warheads("", true).split(" ").length);
            assertEquals("sam_site ciws_ammo sam_site_2 sam_site_3 sam_interceptor sam_site_4 heavy_interceptor "
                    + "command_post data_cable radar radar_2 radar_3 pager", ids(ModRegistry.AIRDEF_TAB));
        }
    }
}
