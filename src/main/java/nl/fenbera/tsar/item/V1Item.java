/*
 * Describes the V-1 flying bomb item in its tooltip, taking the range and the largest warhead from
 * the constants on the ramp block entity so the text matches what the ramp allows.
 */
package nl.fenbera.tsar.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import nl.fenbera.tsar.block.V1RampBlockEntity;
import nl.fenbera.tsar.warhead.Warhead;

/** The V-1 flying bomb, loaded onto a V-1 launch ramp. */
public class V1Item extends Item {

	public V1Item(Properties props) {
		super(props);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.literal("Fieseler Fi 103 pulsejet flying bomb").withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.literal("Range: " + V1RampBlockEntity.MAX_RANGE + " blocks").withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("Stock warhead: 850 kg Amatol; accepts up to "
				+ Warhead.formatYield(V1RampBlockEntity.MAX_PAYLOAD_KT)).withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("Load onto a V-1 Launch Ramp").withStyle(ChatFormatting.DARK_GRAY));
	}
}
