/*
 * Pairing state lives in the stack's CUSTOM_DATA component under three keys: the packed radar
 * position, the dimension id string, and a muted flag. useOn writes the position and dimension
 * after finding a radar, either the clicked block or its controller. use reads them back to find
 * the radar's block entity and print a status. notifyPagers is given a radar position and scans
 * every online player's inventory through carries and isLinkedTo. The static accessors read the
 * tag again on each call, so they always reflect the stack's current data.
 */
package nl.fenbera.tsar.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import nl.fenbera.tsar.block.RadarBlockEntity;

/**
 * A pocket pager: sneak + right-click a radar to pair it; carry it to receive that radar's
 * warnings anywhere, and right-click for a status sweep. The item holds only the radar's
 * position and dimension.
 */
public class PagerItem extends Item {

    /**
     * POS holds BlockPos.asLong and is read back with BlockPos.of. Whether this key is present is
     * what marks a pager as paired.
     */
    private static final String POS = "TsarRadar";
    private static final String DIM = "TsarRadarDim";
    /** Silences radar warnings to this pager (status sweeps still answer). */
    private static final String MUTED = "TsarMuted";

    public PagerItem(Properties props) {
        super(props);
    }

    /**
     * Returns null when the stack has no custom data or no POS key. use, isFoil and the tooltip
     * all treat null as unpaired.
     */
    public static BlockPos radarPos(ItemStack stack) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        if (d == null) return null;
        CompoundTag tag = d.copyTag();
        return tag.contains(POS) ? BlockPos.of(tag.getLong(POS)) : null;
    }

    public static String radarDim(ItemStack stack) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        return d == null ? "" : d.copyTag().getString(DIM);
    }

    public static boolean isMuted(ItemStack stack) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        // A pager with no custom data or no MUTED key counts as unmuted.
        return d != null && d.copyTag().getBoolean(MUTED);
    }

    public static void setMuted(ItemStack stack, boolean muted) {
        // The update lambda only sets MUTED, so POS and DIM stay as they were.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putBoolean(MUTED, muted));
    }

    /** A message on the chat line plus the pager beep. */
    public static void page(net.minecraft.server.level.ServerPlayer p, net.minecraft.network.chat.Component msg) {
        // Passing false sends the message to chat, not the action bar. page checks neither muting
        // nor pairing; the caller chooses the recipient.
        p.displayClientMessage(msg, false);
        p.playNotifySound(nl.fenbera.tsar.registry.ModSounds.PAGER_BEEP.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
    }

    /** Is this stack a pager linked to {@code radar} in {@code level}? */
    public static boolean isLinkedTo(ItemStack stack, net.minecraft.server.level.ServerLevel level,
                                     BlockPos radar) {
        // All three checks must pass. An unpaired stack has a null radarPos, which equals never
        // matches. The dimension id string must equal the level's, so the same coordinates in
        // another dimension do not match.
        return stack.getItem() instanceof PagerItem
                && radar.equals(radarPos(stack))
                && level.dimension().location().toString().equals(radarDim(stack));
    }

    /**
     * Page every player carrying an unmuted pager linked to {@code radar}: an optional chat line,
     * an optional action-bar line, and optionally a beep.
     */
    public static void notifyPagers(net.minecraft.server.level.ServerLevel level, BlockPos radar,
                                    net.minecraft.network.chat.Component chat,
                                    net.minecraft.network.chat.Component bar, boolean beep) {
        // Walks every player on the server, not just those in this level, so a linked pager
        // receives warnings from any dimension.
        for (net.minecraft.server.level.ServerPlayer p
                : level.getServer().getPlayerList().getPlayers()) {
            // carries stops at the first match, so a player holding several linked pagers still
            // gets each message only once.
            if (!carries(p, level, radar)) continue;
            if (chat != null) p.displayClientMessage(chat, false);
            if (bar != null) p.displayClientMessage(bar, true);
            if (beep) p.playNotifySound(nl.fenbera.tsar.registry.ModSounds.PAGER_BEEP.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
        }
    }

    private static boolean carries(net.minecraft.server.level.ServerPlayer p,
                                   net.minecraft.server.level.ServerLevel level, BlockPos radar) {
        // Only the main inventory list and the offhand are searched. Armour slots and items inside
        // containers are not.
        for (ItemStack s : p.getInventory().items) {
            // A muted linked pager is skipped, but an unmuted linked pager later in the list still
            // counts.
            if (isLinkedTo(s, level, radar) && !isMuted(s)) return true;
        }
        for (ItemStack s : p.getInventory().offhand) {
            if (isLinkedTo(s, level, radar) && !isMuted(s)) return true;
        }
        return false;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        Level level = ctx.getLevel();
        // Returning PASS for a plain, non-sneaking click leaves the click unhandled here, so it
        // can reach use() instead.
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        BlockPos pos = ctx.getClickedPos();
        // Clicking the radar block itself pairs with that position. Clicking any other block asks
        // RadarBlock.findController, and a null answer means no radar was found.
        BlockPos radar = level.getBlockState(pos).getBlock() instanceof nl.fenbera.tsar.block.RadarBlock
                ? pos : nl.fenbera.tsar.block.RadarBlock.findController(level, pos);
        if (radar == null) {
            if (!level.isClientSide) {
                player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "Sneak + right-click a radar to pair").withStyle(ChatFormatting.RED), true);
            }
            // Even when no radar is found, the result is success on both sides, so the click is
            // consumed rather than passed on.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Only the server writes the stack data and sends feedback. The client returns the same
        // result without changing anything.
        if (!level.isClientSide) {
            ItemStack stack = ctx.getItemInHand();
            String dim = level.dimension().location().toString();
            // Re-pairing overwrites POS and DIM from any earlier pairing and leaves MUTED
            // untouched.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> {
                t.putLong(POS, radar.asLong());
                t.putString(DIM, dim);
            });
            player.playNotifySound(nl.fenbera.tsar.registry.ModSounds.PAGER_BEEP.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.2f);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "Pager paired with radar at " + radar.toShortString())
                    .withStyle(ChatFormatting.GREEN), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client answers success straight away; every lookup below runs only on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        BlockPos pos = radarPos(stack);
        if (pos == null) {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "Not paired - sneak + right-click a radar").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.consume(stack);
        }
        // Turns the stored dimension string back into a level key. getLevel returns null if the
        // server has no such level.
        net.minecraft.server.level.ServerLevel radarLevel =
                ((net.minecraft.server.level.ServerLevel) level).getServer().getLevel(
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(radarDim(stack))));
        // The block entity is read only when its chunk is already loaded. Chunk coordinates are
        // block coordinates shifted right by 4 (floor division by 16), so x = 35 gives chunk 2 and
        // x = -1 gives chunk -1. If the dimension is missing, the chunk is unloaded, or the block
        // is no longer a radar, the result is "no signal".
        if (radarLevel == null || !radarLevel.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
                || !(radarLevel.getBlockEntity(pos) instanceof RadarBlockEntity radar)) {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "\uD83D\uDCDF No signal from radar at " + pos.toShortString())
                    .withStyle(ChatFormatting.GRAY), false);
            return InteractionResultHolder.consume(stack);
        }
        int threats = radar.threats();
        // The header counts every blip as a contact, but only threats count as inbound. The line
        // turns red if any threat exists, and the tier is written as that many "I" characters.
        player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "\uD83D\uDCDF Radar " + "I".repeat(radar.tier()) + " " + pos.toShortString()
                        + ": " + radar.blips().size() + " contact(s), " + threats + " inbound")
                .withStyle(threats > 0 ? ChatFormatting.RED : ChatFormatting.GREEN), false);
        // Then one red line follows for each threat blip; non-threat contacts are counted in the
        // header only.
        for (RadarBlockEntity.Blip b : radar.blips()) {
            if (!b.threat()) continue;
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "   " + b.type() + " - " + b.warhead() + " - ETA " + b.etaSeconds() + " s")
                    .withStyle(ChatFormatting.RED), false);
        }
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint follows the presence of POS, so it appears as soon as the pager is paired and
        // whether or not it is muted.
        return radarPos(stack) != null; // a paired pager glints
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows the stored position and dimension string exactly as saved at pairing
        // time.
        BlockPos p = radarPos(stack);
        tooltip.add(p == null ? net.minecraft.network.chat.Component.literal("Not paired")
                .withStyle(ChatFormatting.GRAY)
                : net.minecraft.network.chat.Component.literal(
                "Radar: " + p.toShortString() + " (" + radarDim(stack) + ")")
                .withStyle(ChatFormatting.GREEN));
        tooltip.add(net.minecraft.network.chat.Component.literal("Sneak + right-click a radar to pair")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(net.minecraft.network.chat.Component.literal(
                "Carry it to get that radar's warnings anywhere").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(net.minecraft.network.chat.Component.literal(
                "Right-click for the radar's status").withStyle(ChatFormatting.DARK_GRAY));
    }
}
