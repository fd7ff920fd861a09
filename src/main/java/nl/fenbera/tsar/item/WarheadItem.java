/*
 * Holds one fixed Warhead and can place it as a warhead block. useOn checks where the block would
 * go, builds a block state facing the player, places it, copies the warhead into the block entity
 * and uses up one item. The tooltip combines the shared warhead text from WarheadTooltip with
 * lines on how to use it.
 */
package nl.fenbera.tsar.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import nl.fenbera.tsar.block.WarheadBlock;
import nl.fenbera.tsar.block.WarheadBlockEntity;
import nl.fenbera.tsar.block.WarheadTooltip;
import nl.fenbera.tsar.warhead.Warhead;

/** A bare warhead that can be set down on the ground as a block. */
public class WarheadItem extends Item {

	private final Warhead warhead;

	public WarheadItem(Warhead warhead, Properties props) {
		super(props);
		this.warhead = warhead;
	}

	public Warhead warhead() {
		return warhead;
	}

	@Override
	public InteractionResult useOn(UseOnContext ctx) {
		Level level = ctx.getLevel();
		// The place context works out the real placement position, which may be next to the
		// clicked block rather than on it.
		BlockPlaceContext placement = new BlockPlaceContext(ctx);
		// Both placement checks run on both sides, so the client and the server return FAIL for
		// the same clicks.
		if (!placement.canPlace()) return InteractionResult.FAIL;

		BlockPos at = placement.getClickedPos();
		// Using the opposite of the player's horizontal direction makes the placed block face the
		// player.
		BlockState state = WarheadBlock.stateFor(warhead, ctx.getHorizontalDirection().getOpposite());
		if (!state.canSurvive(level, at)) return InteractionResult.FAIL;

		if (!level.isClientSide) {
			level.setBlock(at, state, Block.UPDATE_ALL);
			// The block state carries only the facing; the warhead has to be set on the block
			// entity after placement.
			if (level.getBlockEntity(at) instanceof WarheadBlockEntity be) {
				be.setWarhead(warhead);
			}
			level.playSound(null, at, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 1f, 0.7f);
			// One item is used up unless the player can build instantly; with no player, one is
			// used up too.
			if (ctx.getPlayer() == null || !ctx.getPlayer().getAbilities().instabuild) {
				ctx.getItemInHand().shrink(1);
			}
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
		WarheadTooltip.append(warhead, tooltip);
		tooltip.add(Component.literal("Load into a launch pad, or wrap in iron ingots for a bomb")
				.withStyle(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.literal("Right-click the ground to set it down - it goes off if anything explodes nearby")
				.withStyle(ChatFormatting.DARK_RED));
	}
}
