/*
 * Follows the game's drinking flow. use starts using the item at once, the DRINK animation runs
 * for getUseDuration ticks, and then finishUsingItem applies the effect on the server. That step
 * lowers the Radiation dose by CURE_SV, plays a brewing sound at the drinker, reports the dose
 * before and after to a player, and uses up one item unless the player is in creative.
 */
package nl.fenbera.tsar.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import nl.fenbera.tsar.radiation.Radiation;

/**
 * A drinkable decontaminant: each use removes a fixed amount of the drinker's radiation dose.
 */
public class RadAwayItem extends Item {

    /** Dose removed per use (Sv). */
    public static final double CURE_SV = 1.5;

    public RadAwayItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // startUsingInstantly begins using the item, and finishUsingItem runs once the use
        // duration has passed.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 32 ticks, about 1.6 seconds at 20 ticks per second.
        return 32;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // On the client the stack comes back unchanged; the dose changes only on the server.
        if (level.isClientSide) return stack;
        double before = Radiation.dose(entity);
        // For example, a dose of 2.0 Sv is set to 0.5 Sv. The message then reads the dose back, so
        // it shows whatever value setDose actually stored.
        Radiation.setDose(entity, before - CURE_SV);
        level.playSound(null, entity.blockPosition(), SoundEvents.BREWING_STAND_BREW,
                SoundSource.PLAYERS, 0.8f, 1.4f);
        if (entity instanceof Player p) {
            p.displayClientMessage(net.minecraft.network.chat.Component.literal(String.format(
                    java.util.Locale.ROOT, "Dose %.2f Sv -> %.2f Sv", before, Radiation.dose(entity)))
                    .withStyle(ChatFormatting.GREEN), true);
            // Only a non-creative player loses an item; any other living entity keeps the stack as
            // it was.
            if (!p.getAbilities().instabuild) stack.shrink(1);
        }
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The 1.5 here is a literal and has to be kept equal to CURE_SV by hand.
        tooltip.add(net.minecraft.network.chat.Component.literal("Drink to remove 1.5 Sv of radiation dose")
                .withStyle(ChatFormatting.GRAY));
    }
}
