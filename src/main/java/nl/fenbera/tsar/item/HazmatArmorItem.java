package nl.fenbera.tsar.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import nl.fenbera.tsar.radiation.Radiation;

/**
 * Hazmat armour in four protection tiers. A full set of a tier blocks a fixed fraction of
 * radiation; no tier blocks it completely.
 */
public class HazmatArmorItem extends ArmorItem {

    /** Protection of the full set, indexed by tier - 1. */
    public static final double[] FULL_SET = {0.40, 0.65, 0.85, 0.97};

    /**
     * Expected range is 1 to 4, because it indexes FULL_SET through tier - 1.
     */
    private final int tier;

    public HazmatArmorItem(Holder<ArmorMaterial> material, Type type, int tier, Properties props) {
        super(material, type, props);
        this.tier = tier;
    }

    public int tier() {
        return tier;
    }

    /** The fraction of radiation a full set of this tier blocks. */
    public double protection() {
        // A tier outside 1..4 throws ArrayIndexOutOfBoundsException here, and so does the tooltip.
        return FULL_SET[tier - 1];
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Tier 4, and any other value above 3, shows in gold.
        ChatFormatting c = switch (tier) {
            case 1 -> ChatFormatting.GRAY;
            case 2 -> ChatFormatting.GREEN;
            case 3 -> ChatFormatting.AQUA;
            default -> ChatFormatting.GOLD;
        };
        tooltip.add(Component.literal("☢ Protection level " + Radiation.roman(tier))
                .withStyle(c, ChatFormatting.BOLD));
        // Rounded to a whole percent. For example, tier 4 gives 0.97 and shows "97%".
        tooltip.add(Component.literal("Full set blocks "
                        + (int) Math.round(protection() * 100) + "% of radiation")
                .withStyle(ChatFormatting.GRAY));
        if (getType() == Type.HELMET) {
            tooltip.add(Component.literal("The mask counts most (40%): you breathe the fallout")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
