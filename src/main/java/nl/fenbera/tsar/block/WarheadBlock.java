package nl.fenbera.tsar.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

/**
 * A nuclear warhead block. It remembers the {@link Warhead} it holds (a {@link WarheadBlockEntity})
 * and is <b>live</b>: blow it up or let it cook off and it detonates at the stored yield
 * ({@link NukeManager}).
 */
public class WarheadBlock extends BaseEntityBlock {

	public static final MapCodec<WarheadBlock> CODEC = simpleCodec(WarheadBlock::new);
	/** Selects the warhead's model: 0-3 by core class (tactical/fission/thermonuclear/other),
	 * 4-23 one per Special warhead. */
	public static final IntegerProperty KIND = IntegerProperty.create("kind", 0, 23);
	/**
	 * Special warhead ids in Warheads.ALL order; a Special's index here picks its model as KIND 4
	 * + index, so reordering ALL changes which body each Special shows.
	 */
	private static final List<String> SPECIALS = Warheads.ALL.stream()
			.filter(w -> "Special".equals(w.origin())).map(Warhead::id).toList();
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 15, 14); // slightly slimmer than a block

	public WarheadBlock(BlockBehaviour.Properties props) {
		super(props);
		// KIND 1 is the fission model, used until a warhead's own state is set.
		registerDefaultState(stateDefinition.any().setValue(KIND, 1).setValue(FACING, Direction.NORTH));
	}

	/** The KIND model for a warhead: its own body for Special warheads, else its core class. */
	public static int kindOf(Warhead w) {
		if ("Special".equals(w.origin())) {
			// Only the first 20 Specials fit the KIND range 4-23; a later one, or an id not in the
			// list, falls through to its core class model.
			int i = SPECIALS.indexOf(w.id());
			if (i >= 0 && i < 20) return 4 + i;
		}
		return switch (w.coreClass()) {
			case "tactical" -> 0;
			case "fission" -> 1;
			case "thermonuclear" -> 2;
			default -> 3;
		};
	}

	@Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(KIND, FACING);
	}
	@Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		return SHAPE;
	}
	@Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

	@Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new WarheadBlockEntity(pos, state);
	}

	/** Right-click (bare hand) shows which warhead this is and its yield. */
	@Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
			Player player, BlockHitResult hit) {
		if (!level.isClientSide && level.getBlockEntity(pos) instanceof WarheadBlockEntity be
				&& be.warhead() != null) {
			Warhead w = be.warhead();
			player.displayClientMessage(Component
					.literal("☢ " + w.name() + " (" + w.formattedYield() + ") - live: explodes if anything blows up near it")
					.withStyle(ChatFormatting.GOLD), true);
		}
		// Both sides report success; only the server sends the message, shown above the hotbar
		// rather than in chat.
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	/** Mined outside creative, the warhead drops back as its item. */
	@Override public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// Creative breaks drop nothing. The drop comes from the block entity because it holds the
		// warhead.
		if (!level.isClientSide && !player.getAbilities().instabuild
				&& level.getBlockEntity(pos) instanceof WarheadBlockEntity be) {
			ItemStack drop = be.asItem();
			if (!drop.isEmpty()) Block.popResource(level, pos, drop);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	/** A warhead caught in an explosion detonates itself a few ticks later. */
	@Override
	public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
		// The warhead must be read before super removes the block and its block entity.
		final Warhead w = level.getBlockEntity(pos) instanceof WarheadBlockEntity be ? be.warhead() : null;
		super.onBlockExploded(state, level, pos, explosion);
		// Only the server schedules the detonation, 3 ticks later instead of inside the explosion
		// now running.
		if (w != null && level instanceof ServerLevel server)
			NukeManager.detonateLater(server, Vec3.atCenterOf(pos), w, 3);
	}

	/** Cook off: remove the block and detonate its stored yield after {@code delay} ticks.
	 * No-op off a warhead block. */
	public static void cookOff(ServerLevel level, BlockPos pos, int delay) {
		// Does nothing if there is no warhead block entity or it holds no warhead.
		if (!(level.getBlockEntity(pos) instanceof WarheadBlockEntity be) || be.warhead() == null) return;
		Warhead w = be.warhead();
		// The warhead is taken before removal, since removing the block also drops its block
		// entity.
		level.removeBlock(pos, false);
		NukeManager.detonateLater(level, Vec3.atCenterOf(pos), w, delay);
	}

	/** The block state showing the given warhead's model, facing the given way. */
	public static BlockState stateFor(Warhead w, Direction facing) {
		return ModRegistry.WARHEAD_BLOCK.get().defaultBlockState()
				.setValue(KIND, kindOf(w)).setValue(FACING, facing);
	}

	/**
	 * A null id gives null without reaching the registry lookup.
	 */
	public static Warhead byId(String id) { return id == null ? null : Warheads.get(id); }
}
