/*
 * Keeps a list of up to eight linked launch pads, V-1 ramps and bomb blocks on the item, and fires
 * all of them from any distance. Each link is stored in the stack's custom data as a packed block
 * position, together with one dimension id that covers the whole list. Sneak-using the item on a
 * block sends it through link, which adds or removes that block. A plain use on a block or in the
 * air goes to fire, and a sneak-use in the air clears the list. The world is only changed on the
 * server.
 */
package nl.fenbera.tsar.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.state.BlockState;

import nl.fenbera.tsar.block.LaunchPadBlockEntity;
import nl.fenbera.tsar.block.NukeBlock;
import nl.fenbera.tsar.block.StructurePartBlock;
import nl.fenbera.tsar.block.V1RampBlockEntity;
import nl.fenbera.tsar.registry.ModSounds;

/**
 * Saves a list of pads, ramps and bombs and fires them by remote. Stored the
 * same way as the designator's target: BlockPos values, no references.
 */
public class RemoteDetonatorItem extends Item {

	/**
	 * Custom-data key holding the links as a list of long tags, one per packed BlockPos.
	 */
	private static final String LINKS = "TsarLinks";
	/**
	 * Custom-data key for the dimension id shared by all stored links; fire looks up its target
	 * level from this.
	 */
	private static final String DIM = "TsarDim";
	public static final int MAX_LINKS = 8;

	public RemoteDetonatorItem(Properties props) {
		super(props);
	}

	// region links

	private static CompoundTag tag(ItemStack stack) {
		// Reads from a copy, so changing the returned tag has no effect on the stack; every change
		// has to go through write.
		CustomData d = stack.get(DataComponents.CUSTOM_DATA);
		return d == null ? new CompoundTag() : d.copyTag();
	}

	public static List<BlockPos> links(ItemStack stack) {
		List<BlockPos> out = new ArrayList<>();
		ListTag list = tag(stack).getList(LINKS, Tag.TAG_LONG);
		// Each entry is unpacked from the long that write stored with BlockPos.asLong.
		for (Tag t : list) out.add(BlockPos.of(((LongTag) t).getAsLong()));
		return out;
	}

	private static String dimension(ItemStack stack) {
		return tag(stack).getString(DIM);
	}

	/**
	 * Overwrites both keys together, so the list and its dimension always change as a pair.
	 */
	private static void write(ItemStack stack, List<BlockPos> links, String dim) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> {
			ListTag list = new ListTag();
			for (BlockPos p : links) list.add(LongTag.valueOf(p.asLong()));
			t.put(LINKS, list);
			t.putString(DIM, dim);
		});
	}

	// endregion

	// region use

	@Override
	public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx) {
		Player player = ctx.getPlayer();
		// Without a player there is nobody to send messages to, so the click is passed on.
		if (player == null) return InteractionResult.PASS;
		Level level = ctx.getLevel();
		// The client only reports success; linking and firing happen on the server so the stored
		// data stays in sync.
		if (level.isClientSide) return InteractionResult.SUCCESS;

		if (!player.isShiftKeyDown()) {
			// plain right-click on a block fires rather than links
			fire(level, player, stack);
			return InteractionResult.SUCCESS;
		}
		link(level, player, stack, ctx.getClickedPos());
		return InteractionResult.SUCCESS;
	}

	/**
	 * Clicking a linked site a second time unlinks it; clicking a new site adds it if there is
	 * room.
	 */
	private static void link(Level level, Player player, ItemStack stack, BlockPos clicked) {
		// A click on part of a multiblock structure is mapped to the position that resolve
		// returns; when it returns null, the clicked block itself is used.
		BlockPos pos = StructurePartBlock.resolve(level, clicked);
		if (pos == null) pos = clicked;

		BlockState state = level.getBlockState(pos);
		boolean linkable = state.getBlock() instanceof NukeBlock
				|| level.getBlockEntity(pos) instanceof LaunchPadBlockEntity
				|| level.getBlockEntity(pos) instanceof V1RampBlockEntity;
		if (!linkable) {
			player.displayClientMessage(Component.literal(
					"Only launch pads, V-1 ramps and bombs can be linked")
					.withStyle(ChatFormatting.RED), true);
			return;
		}

		String dim = level.dimension().location().toString();
		// The stored list is kept only if it belongs to this dimension; otherwise linking starts
		// from an empty list, and the old links are lost on the next write.
		List<BlockPos> links = dim.equals(dimension(stack)) ? links(stack) : new ArrayList<>();

		// The unlink check comes before the capacity check, so a full remote can still drop a
		// site: with 8 links stored, clicking one of them removes it and leaves 7.
		if (links.contains(pos)) {
			links.remove(pos);
			write(stack, links, dim);
			player.displayClientMessage(Component.literal(
					"Unlinked " + pos.toShortString()).withStyle(ChatFormatting.GRAY), true);
			return;
		}

		if (links.size() >= MAX_LINKS) {
			player.displayClientMessage(Component.literal(
					"Remote is full (" + MAX_LINKS + ")").withStyle(ChatFormatting.RED), true);
			return;
		}

		// Stored as an immutable copy because the clicked position may be mutable.
		links.add(pos.immutable());
		write(stack, links, dim);
		level.playSound(null, player.blockPosition(), ModSounds.DESIGNATOR_LOCK.get(), SoundSource.PLAYERS, 0.7f, 1.3f);
		player.displayClientMessage(Component.literal(
				"Linked " + state.getBlock().getName().getString() + " at "
						+ pos.toShortString() + " (" + links.size() + "/" + MAX_LINKS + ")")
				.withStyle(ChatFormatting.GREEN), true);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The client only returns success; clearing and firing run on the server.
		if (level.isClientSide) return InteractionResultHolder.success(stack);

		if (player.isShiftKeyDown()) {
			// Clearing writes an empty list and an empty dimension; the next link then sets a new
			// dimension.
			write(stack, new ArrayList<>(), "");
			player.displayClientMessage(Component.literal("All links cleared").withStyle(ChatFormatting.GRAY), true);
		} else {
			fire(level, player, stack);
		}
		// Both branches return consume.
		return InteractionResultHolder.consume(stack);
	}

	/** Fire every stored site. Detonated bombs and sites that are no longer there are dropped from the list. */
	private static void fire(Level level, Player player, ItemStack stack) {
		List<BlockPos> links = links(stack);
		if (links.isEmpty()) {
			player.displayClientMessage(Component.literal(
					"Nothing linked - sneak + right-click a pad, ramp or bomb")
					.withStyle(ChatFormatting.RED), true);
			return;
		}

		// The level comes from the stored dimension rather than the player's current one, so the
		// remote works from another dimension too.
		ResourceKey<Level> key = ResourceKey.create(
				Registries.DIMENSION, ResourceLocation.parse(dimension(stack)));
		ServerLevel target = ((ServerLevel) level).getServer().getLevel(key);
		// When that dimension isn't loaded on the server, nothing is fired and the list stays
		// unchanged.
		if (target == null) return;

		level.playSound(null, player.blockPosition(), ModSounds.DESIGNATOR_LOCK.get(), SoundSource.PLAYERS, 1f, 0.7f);

		int fired = 0;
		List<BlockPos> keep = new ArrayList<>();
		for (BlockPos p : links) {
			// Shifting block coordinates right by 4 gives chunk coordinates, for example x = -17
			// gives chunk -2.
			target.getChunk(p.getX() >> 4, p.getZ() >> 4); // load the chunk so the detonator reaches anywhere
			BlockState state = target.getBlockState(p);
			Component reply = null;

			// Detonated bombs are left out of keep, so they are removed from the list.
			if (state.getBlock() instanceof NukeBlock nuke) {
				nuke.detonateNow(target, p);
				reply = Component.literal("\u2622 " + nuke.warhead().name() + " detonated").withStyle(ChatFormatting.DARK_RED);
				fired++;
			} else if (target.getBlockEntity(p) instanceof LaunchPadBlockEntity pad) {
				reply = pad.startLaunch(player);
				keep.add(p);
				fired++;
			} else if (target.getBlockEntity(p) instanceof V1RampBlockEntity ramp) {
				reply = ramp.startLaunch();
				keep.add(p);
				fired++;
			}

			if (reply != null) {
				player.displayClientMessage(Component.literal("[" + p.toShortString() + "] ")
						.withStyle(ChatFormatting.GRAY).append(reply), false);
			}
		}

		// Writing keep removes spent bombs and missing sites, and keeps pads and ramps for the
		// next firing.
		write(stack, keep, dimension(stack));
		if (fired == 0) player.displayClientMessage(
				Component.literal("No linked sites left").withStyle(ChatFormatting.RED), true);
	}

	// endregion

	@Override
	public boolean isFoil(ItemStack stack) {
		// The item glints while it holds at least one link.
		return !links(stack).isEmpty();
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
		List<BlockPos> links = links(stack);
		tooltip.add(Component.literal("Linked: " + links.size() + "/" + MAX_LINKS)
				.withStyle(links.isEmpty() ? ChatFormatting.GRAY : ChatFormatting.GREEN));
		for (BlockPos p : links) {
			tooltip.add(Component.literal("  " + p.toShortString()).withStyle(ChatFormatting.DARK_GRAY));
		}
		tooltip.add(Component.literal("Sneak + right-click a pad, ramp or bomb to link")
				.withStyle(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.literal("Right-click (anywhere) to fire everything, any distance")
				.withStyle(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.literal("Sneak + right-click the sky to clear")
				.withStyle(ChatFormatting.DARK_GRAY));
	}
}
