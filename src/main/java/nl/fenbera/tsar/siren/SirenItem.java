/*
 * Provides the block item for a siren. It reads the siren's type from the block once at
 * construction, and its tooltip lists size, default and maximum reach, manual and redstone
 * control, and control over a cable to a command post.
 */
package nl.fenbera.tsar.siren;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A siren block item with a tooltip explaining range + control. */
public class SirenItem extends BlockItem {
    private final SirenType type;

    public SirenItem(SirenBlock block, Properties props) {
        super(block, props);
        // Captured once here, so the tooltip reads size and reach from this type without any block
        // lookup.
        this.type = block.type();
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // For UK this reads "Size 1x1x7   reach 400 m (up to 800)", since the maximum is twice the
        // default.
        tooltip.add(Component.literal("Size " + type.size() + "   reach " + type.defaultRadius + " m (up to "
                        + type.maxRadius() + ")")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Right-click: on/off   redstone: sounds while powered")
                .withStyle(ChatFormatting.GRAY));
        // The cable description is split over two tooltip lines that share the same colour.
        tooltip.add(Component.literal("Cable to a command post: set reach/volume there; sounds by itself when a radar")
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("on the same network sees something incoming")
                .withStyle(ChatFormatting.DARK_AQUA));
    }
}
