/*
 * Places a block item whose name ends with its tier as a roman numeral in that tier's colour. The
 * tooltip shows a bold tier line, followed by each fixed info line from the constructor in gray.
 */
package nl.fenbera.tsar.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

import nl.fenbera.tsar.warhead.MissileTier;

/** BlockItem with a tier stamp and flavour lines. */
public class TieredBlockItem extends BlockItem {

	private final int tier;
	private final String[] info;

	public TieredBlockItem(Block block, Item.Properties props, int tier, String... info) {
		super(block, props);
		this.tier = tier;
		this.info = info;
	}

	@Override
	public Component getName(ItemStack stack) {
		return super.getName(stack).copy()
				.append(Component.literal("  [" + MissileTier.roman(tier) + "]")
						.withStyle(MissileItem.tierColour(tier)));
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.literal("TIER " + MissileTier.roman(tier))
				.withStyle(MissileItem.tierColour(tier), ChatFormatting.BOLD));
		// The info lines are shown in the order they were given, and each one is added as written.
		for (String line : info) tooltip.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
	}
}
