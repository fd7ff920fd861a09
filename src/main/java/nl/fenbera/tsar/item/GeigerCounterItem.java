package nl.fenbera.tsar.item;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.radiation.Radiation;
import nl.fenbera.tsar.registry.ModSounds;

/**
 * A Geiger counter: while held it clicks faster the higher the local dose rate, and shows the
 * rate on the action bar. The reading is kept in micro-sievert per hour; from 1 mSv/h up it
 * switches to mSv/h and then Sv/h so the number stays readable.
 */
public class GeigerCounterItem extends Item {

    public GeigerCounterItem(Properties props) {
        super(props);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Ticks on the client and for non-player holders return here, so sounds and readings are
        // produced only on the server, once per holder.
        if (!(level instanceof ServerLevel server) || !(entity instanceof ServerPlayer player)) return;
        // Only an actively-held counter clicks, so a packed one is silent.
        if (!selected && player.getOffhandItem() != stack) return;

        double rate = NukeManager.doseAt(server, player.position()); // micro-sievert per hour at the player
        // Click rate grows sub-linearly with the dose rate, capped at six per tick.
        double clicksPerTick = Math.min(6.0, 0.04 * Math.pow(rate / 0.12, 0.55));
        // The fractional part becomes the chance of one extra click. For example, 2.3 clicks per
        // tick plays 2 clicks plus a third 30% of the time.
        int clicks = (int) clicksPerTick + (level.random.nextDouble() < (clicksPerTick % 1) ? 1 : 0);
        // At most three sounds play in one tick, so every rate above three clicks per tick sounds
        // the same.
        for (int i = 0; i < Math.min(clicks, 3); i++) {
            player.playNotifySound(ModSounds.GEIGER_CLICK.get(), SoundSource.PLAYERS, 0.6f,
                    0.9f + level.random.nextFloat() * 0.3f);
        }

        // Reading on the action bar twice a second.
        if (player.tickCount % 10 == 0) {
            double sv = Radiation.dose(player);
            int lvl = Radiation.level(sv);
            MutableComponent text = reading(rate)
                    .append(Component.literal(String.format(Locale.ROOT, "   Dose %.2f Sv", sv))
                            .withStyle(lvl == 0 ? ChatFormatting.GRAY : ChatFormatting.RED));
            if (lvl > 0) {
                text = text.append(Component.literal("  Sickness " + Radiation.roman(lvl))
                        .withStyle(ChatFormatting.DARK_RED));
            }
            // Protection is shown as a whole percentage. Anything under 0.5% rounds to 0 and the
            // segment is left out.
            int prot = (int) Math.round(Radiation.protection(player) * 100);
            if (prot > 0) {
                text = text.append(Component.literal("  Protection " + prot + "%").withStyle(ChatFormatting.AQUA));
            }
            player.displayClientMessage(text, true);
        }
    }

    private static MutableComponent reading(double microSvPerHour) {
        String value;
        // The unit changes at 1,000 and 1,000,000 µSv/h. For example, 2,500 reads "2.5 mSv/h" and
        // 3,000,000 reads "3.00 Sv/h".
        if (microSvPerHour < 1_000) value = String.format(Locale.ROOT, "%.2f µSv/h", microSvPerHour);
        else if (microSvPerHour < 1_000_000) value = String.format(Locale.ROOT, "%.1f mSv/h", microSvPerHour / 1_000);
        else value = String.format(Locale.ROOT, "%.2f Sv/h", microSvPerHour / 1_000_000);
        // The colour bands (1, 100, 10,000 µSv/h) are separate from the unit thresholds above.
        ChatFormatting colour = microSvPerHour < 1 ? ChatFormatting.GREEN
                : microSvPerHour < 100 ? ChatFormatting.YELLOW
                : microSvPerHour < 10_000 ? ChatFormatting.GOLD : ChatFormatting.RED;
        return Component.literal("☢ " + value).withStyle(colour, ChatFormatting.BOLD);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Hold to measure radiation: clicks + dose rate above the hotbar")
                .withStyle(ChatFormatting.GRAY));
    }
}
