/*
 * Everything this item does is display. It stores one MissileTier and renders it in two places:
 * getName appends the roman launch tier in brackets, and appendHoverText builds a tooltip from the
 * tier's length, radius, range, stages, MIRV count and maximum payload. tierColour picks the
 * colour for both, and it is public and static, so callers outside this class can use it too.
 */
package nl.fenbera.tsar.item;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warhead;

/**
 * A long-range delivery vehicle. Its tier sets the launch tier, size, range, stages, MIRV count
 * and maximum payload shown in the tooltip.
 */
public class MissileItem extends Item {

    private final MissileTier tier;

    public MissileItem(MissileTier tier, Properties props) {
        super(props);
        this.tier = tier;
    }

    public MissileTier tier() {
        return tier;
    }

    /** The item name carries the launch tier as a roman numeral in brackets. */
    @Override
    public Component getName(ItemStack stack) {
        // copy() turns the base name into a MutableComponent, which is what append needs.
        return super.getName(stack).copy().append(
                Component.literal("  [" + MissileTier.roman(tier.launchTier) + "]")
                        .withStyle(tierColour(tier.launchTier)));
    }

    public static ChatFormatting tierColour(int tier) {
        return switch (tier) {
            case 1 -> ChatFormatting.GREEN;
            case 2 -> ChatFormatting.AQUA;
            case 3 -> ChatFormatting.LIGHT_PURPLE;
            // Any launch tier outside 1 to 3, including zero or a negative value, falls through to
            // gold.
            default -> ChatFormatting.GOLD;
        };
    }

    private static String sizeBar(float length) {
        // Rounds the length to whole cells, with at least one filled cell; for example, 3.6 gives
        // 4 filled and 6 padding cells. A length above 10 gives more than 10 filled cells and no
        // padding, because the padding count is clamped at zero.
        int filled = Math.max(1, Math.round(length));
        return "\u2588".repeat(filled) + "\u2591".repeat(Math.max(0, 10 - filled));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        ChatFormatting col = tierColour(tier.launchTier);
        tooltip.add(Component.literal("LAUNCH TIER " + MissileTier.roman(tier.launchTier))
                .withStyle(col, ChatFormatting.BOLD));
        tooltip.add(Component.literal(sizeBar(tier.length()) + " ").withStyle(col)
                .append(Component.literal(String.format(Locale.ROOT, "%.1f blocks long, %.1f wide",
                        tier.length(), tier.radius() * 2)).withStyle(ChatFormatting.GRAY)));
        // Picks the first matching band. A range of 1,000,000 or more reads "unlimited"; 1,000 or
        // more is shown as range / 1,000 with "km"; anything lower is shown as blocks.
        tooltip.add(Component.literal("Range: " + (tier.range >= 1_000_000 ? "unlimited"
                : tier.range >= 1_000 ? (tier.range / 1_000) + " km" : tier.range + " blocks"))
                .withStyle(ChatFormatting.GOLD));
        // The MIRV text and the red colour both appear only when mirv is greater than 1.
        tooltip.add(Component.literal("Stages: " + tier.stages()
                + (tier.mirv > 1 ? "   MIRV: " + tier.mirv + " warheads" : ""))
                .withStyle(tier.mirv > 1 ? ChatFormatting.RED : ChatFormatting.GRAY));
        // Double.MAX_VALUE marks a tier with no payload cap, and is checked by exact equality.
        String payload = tier.maxPayloadKt == Double.MAX_VALUE ? "unlimited"
                : Warhead.formatYield(tier.maxPayloadKt);
        tooltip.add(Component.literal("Max payload: " + payload).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Fits: tier " + MissileTier.roman(tier.launchTier) + "+ launch pad or silo")
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("Right-click a launch site to load").withStyle(ChatFormatting.DARK_GRAY));
    }
}
