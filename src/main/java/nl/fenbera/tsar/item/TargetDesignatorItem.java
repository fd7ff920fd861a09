/*
 * Stores one target block position on the stack under a single custom-data key, for launch pads
 * and V-1 ramps to read through getTarget. The target is set either by right-clicking a block
 * directly or by holding use to look through a spyglass-style scope and releasing, which raycasts
 * up to RANGE blocks. Sneak-using in the air removes the target. Every change is made on the
 * server through lock or setTarget.
 */
package nl.fenbera.tsar.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;

/** Holds a target coordinate, aimed through a spyglass-style scope. */
public class TargetDesignatorItem extends Item {

	private static final String KEY = "TsarTarget";

	/** Maximum aiming distance in blocks. */
	public static final double RANGE = 1024.0;

	public TargetDesignatorItem(Properties props) {
		super(props);
	}

	public static BlockPos getTarget(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// Returns null both when the stack has no custom data and when the key is absent.
		if (data == null) return null;
		CompoundTag tag = data.copyTag();
		return tag.contains(KEY) ? BlockPos.of(tag.getLong(KEY)) : null;
	}

	public static void setTarget(ItemStack stack, BlockPos pos) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			// A null position removes the key, so getTarget returns null afterwards and the glint
			// disappears.
			if (pos == null) {
				tag.remove(KEY);
			} else {
				tag.putLong(KEY, pos.asLong());
			}
		});
	}

	// Right-clicking a launch pad is the launch interaction; don't steal it.
	@Override
	public InteractionResult useOn(UseOnContext ctx) {
		Level level = ctx.getLevel();
		// Returning PASS here lets the launch pad handle the click itself instead of the item
		// taking it.
		if (level.getBlockState(ctx.getClickedPos()).is(ModRegistry.LAUNCH_PAD.get())) {
			return InteractionResult.PASS;
		}
		if (!level.isClientSide) {
			lock(ctx.getItemInHand(), ctx.getClickedPos(), ctx.getPlayer(), level);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (player.isShiftKeyDown()) {
			if (!level.isClientSide) {
				setTarget(stack, null);
				player.displayClientMessage(Component.literal("Target cleared").withStyle(ChatFormatting.GRAY), true);
			}
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}
		// start using so the scope can overlay
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(stack);
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.SPYGLASS;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// A very long duration, so the scope stays up for as long as the button is held.
		return 72000;
	}

	@Override
	public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		// Runs only on the server, and only when the user is a player.
		if (level.isClientSide || !(entity instanceof Player player)) return;

		// Raycast up to RANGE; only loaded terrain can be hit.
		HitResult hit = player.pick(RANGE, 1f, false);
		if (hit.getType() == HitResult.Type.BLOCK) {
			lock(stack, ((BlockHitResult) hit).getBlockPos(), player, level);
		} else {
			player.displayClientMessage(Component.literal(
					"No target in sight (max " + (int) RANGE + " blocks, loaded terrain only)")
					.withStyle(ChatFormatting.RED), true);
		}
	}

	private static void lock(ItemStack stack, BlockPos pos, Player player, Level level) {
		setTarget(stack, pos);
		// Without a player the target is still stored, but no sound plays and no message is sent.
		if (player != null) {
			level.playSound(null, player.blockPosition(), ModSounds.DESIGNATOR_LOCK.get(),
					SoundSource.PLAYERS, 0.8f, 1.0f);
			// The straight-line distance is truncated to whole blocks: an offset of 30 and 40
			// gives distSqr 2500, so 50 blocks.
			int dist = (int) Math.sqrt(player.blockPosition().distSqr(pos));
			player.displayClientMessage(Component.literal(
					"Target locked: " + pos.toShortString() + " (" + dist + " blocks)")
					.withStyle(ChatFormatting.GREEN), true);
		}
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		return getTarget(stack) != null;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
		BlockPos t = getTarget(stack);
		tooltip.add(t == null
				? Component.literal("No target").withStyle(ChatFormatting.GRAY)
				: Component.literal("Target: " + t.toShortString()).withStyle(ChatFormatting.GREEN));
		tooltip.add(Component.literal("Hold right-click to aim through the scope, release to lock")
				.withStyle(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.literal("Then right-click a launch pad or V-1 ramp")
				.withStyle(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.literal("Sneak + right-click air to clear")
				.withStyle(ChatFormatting.DARK_GRAY));
	}
}
