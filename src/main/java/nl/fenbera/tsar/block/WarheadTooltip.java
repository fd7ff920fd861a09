/*
 * Appends a warhead's tooltip lines to a list the caller owns. Special warheads get four fixed
 * lines, with their effect text and radius taken from SpecialEffects. All other warheads get their
 * yield, their origin, a crater radius when one is available, and the missile tiers able to carry
 * them.
 */
package nl.fenbera.tsar.block;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import nl.fenbera.tsar.nuke.SpecialEffects;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warhead;

/** Tooltip lines for a warhead: its payload info, for a Special its effect and effect radius,
 * and which missiles it fits. */
public final class WarheadTooltip {
	private WarheadTooltip() {}

	public static void append(Warhead w, List<Component> tooltip) {
		if (SpecialEffects.isSpecial(w)) {
			tooltip.add(Component.literal("SPECIAL WARHEAD")
					.withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
			tooltip.add(Component.literal(SpecialEffects.info(w)).withStyle(ChatFormatting.GOLD));
			tooltip.add(Component.literal("Effect radius: " + SpecialEffects.radius(w) + " blocks")
					.withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("Fits every missile, the V-1 and V-2")
					.withStyle(ChatFormatting.DARK_AQUA));
			// Returning here keeps Special warheads out of the yield and tier lines.
			return;
		}
		tooltip.add(Component.literal("Yield: " + w.formattedYield()).withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.literal(w.origin()).withStyle(ChatFormatting.GRAY));
		// craterRadius may throw IllegalStateException, in which case only the crater line is
		// dropped.
		try {
			tooltip.add(Component.literal("Crater radius: " + w.craterRadius() + " blocks")
					.withStyle(ChatFormatting.GRAY));
		} catch (IllegalStateException ignored) { /* crater radius unavailable: line left out */ }
		// A comma goes before each tier after the first, so two carriers read "A, B"; with no
		// carriers the line is just "Fits: ".
		StringBuilder fits = new StringBuilder();
		for (MissileTier t : MissileTier.values())
			if (t.canCarry(w)) fits.append(fits.isEmpty() ? "" : ", ").append(label(t));
		tooltip.add(Component.literal("Fits: " + fits).withStyle(ChatFormatting.DARK_AQUA));
	}

	public static String label(MissileTier t) { return t.label; }
}
