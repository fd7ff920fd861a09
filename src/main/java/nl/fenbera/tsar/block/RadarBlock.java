/*
 * Defines one radar block class for three tiers. Each tier's size, height, range, threat radius
 * and screen lines come from parallel arrays indexed by tier minus one. Above tier 1, placement
 * first checks the footprint with StructurePartBlock.canPlace, then the server fills the other
 * cells with structure parts. Removal releases the block entity's chunk hold and clears those
 * parts. portCell and acceptsCable treat the footprint's rear row, relative to FACING, as the data
 * port. The block entity ticks only on the server, and the ALERT state it sets drives a redstone
 * signal of 15.
 */
package nl.fenbera.tsar.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import nl.fenbera.tsar.client.RadarClientHooks;
import nl.fenbera.tsar.registry.ModRegistry;

/**
 * All three radar tiers are this one class:
 * <ul>
 *   <li>Tier 1 — single block;</li>
 *   <li>Tier 2 — 2x2x1 array;</li>
 *   <li>Tier 3 — 3x3x2 array.</li>
 * </ul>
 */
public class RadarBlock extends BaseEntityBlock implements Multiblock, DataPort {
    /**
     * simpleCodec only receives block properties, so every block this codec builds is tier 1; the
     * tier is not encoded.
     */
    public static final MapCodec<RadarBlock> CODEC = simpleCodec(p -> new RadarBlock(p, 1));
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Outputs a full-strength signal while inbound threats are tracked. */
    public static final BooleanProperty ALERT = BooleanProperty.create("alert");

    /** Per tier: footprint size (2x2 starts at the controller, 3x3 is centred on it), height, detection range, threat radius. */
    public static final int[] SIZE = {1, 2, 3};
    /**
     * Tier 3 is two layers tall, so its footprint has 3 x 3 x 2 = 18 cells; tiers 1 and 2 stay on
     * the controller's level.
     */
    public static final int[] HEIGHT = {1, 1, 2};
    public static final int[] RANGE = {2000, 6000, 20000};
    /**
     * RadarBlockEntity compares THREAT against the horizontal distance from the radar's centre to
     * a contact's target, and passes RANGE to the contact search.
     */
    public static final int[] THREAT = {400, 800, 1500};
    /** Screen complexity: how many object lines the tier can render. */
    public static final int[] SCREEN_LINES = {4, 12, 20};
    /**
     * Tier is 1-based; the accessors index the arrays with tier - 1, so a tier outside 1..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int tier;

    public RadarBlock(BlockBehaviour.Properties props, int tier) {
        super(props);
        this.tier = tier;
        // FACING here is only a default; getStateForPlacement replaces it with a direction based
        // on the placer, and ALERT starts off.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ALERT, false));
    }

    public int tier() { return tier; }
    public int size() { return SIZE[tier - 1]; }
    public int height() { return HEIGHT[tier - 1]; }
    public int range() { return RANGE[tier - 1]; }
    public int threatRadius() { return THREAT[tier - 1]; }

    @Override
    public boolean isMultiblock() {
        // Tier 1 occupies only its own cell, so no structure parts are placed, checked or cleared
        // for it.
        return tier > 1;
    }

    @Override
    public List<BlockPos> footprint(BlockPos controller) {
        // Layers go up from the controller's level.
        List<BlockPos> out = new ArrayList<>();
        int n = size();
        // Example: tier 2 has n = 2 and lo = 0, giving x and z offsets {0, 1}: four cells. Tier 3
        // has n = 3 and lo = -1, giving offsets {-1, 0, 1} on two layers. Tier 1 gives just the
        // controller.
        int lo = n == 3 ? -1 : 0; // 3x3 centres on the controller; 2x2 spans it and the cells towards +X/+Z
        for (int y = 0; y < height(); y++)
            for (int x = lo; x < lo + n; x++)
                for (int z = lo; z < lo + n; z++)
                    out.add(controller.offset(x, y, z));
        return out;
    }

    /**
     * The data port cell. Back = facing opposite: the 3x3 port sits directly
     * behind the controller; otherwise the first footprint cell on the
     * controller's level that lies furthest toward the back.
     */
    @Override
    public BlockPos portCell(BlockPos c, BlockState state) {
        Direction back = state.getValue(FACING).getOpposite();
        // For 3x3 the cell behind the controller is at depth 1, which is already the deepest row.
        if (size() == 3) return c.relative(back);
        BlockPos best = c;
        // Score is the cell's offset dotted with the back direction; strict > keeps the first
        // deepest cell in footprint order (x outer, z inner).
        int bestScore = Integer.MIN_VALUE;
        for (BlockPos p : footprint(c)) {
            if (p.getY() != c.getY()) continue;
            // depth toward "back" (positive = more back)
            int score = (p.getX() - c.getX()) * back.getStepX()
                    + (p.getZ() - c.getZ()) * back.getStepZ();
            if (score > bestScore) {
                bestScore = score;
                best = p;
            }
        }
        // Example: tier 2 facing north has back = south (+Z); scores run 0, 1, 0, 1, so the port
        // is controller + (0,0,1). Facing south, scores run 0, -1, 0, -1 and the controller itself
        // wins.
        return best;
    }

    @Override
    public boolean acceptsCable(BlockPos c, BlockState state, BlockPos cell, Direction face) {
        Direction back = state.getValue(FACING).getOpposite();
        // A cable is refused unless it meets the back face of a footprint cell on the controller's
        // level.
        if (face != back || cell.getY() != c.getY() || !footprint(c).contains(cell)) return false;
        BlockPos port = portCell(c, state);
        // Depth uses the same dot product as portCell, so the whole row sharing the port's depth
        // accepts cables; for tier 2 facing north that is both cells at z offset 1.
        int depth = (cell.getX() - c.getX()) * back.getStepX() + (cell.getZ() - c.getZ()) * back.getStepZ();
        int portDepth = (port.getX() - c.getX()) * back.getStepX() + (port.getZ() - c.getZ()) * back.getStepZ();
        return depth == portDepth; // any cell in the port's back row
    }

    @Override
    public Direction portFace(BlockPos c, BlockState state) {
        return state.getValue(FACING).getOpposite();
    }

    /** Lowest x/z footprint offset: the 3x3 array centres on the controller. */
    public int footprintMin() {
        // Matches the lo offset used in footprint.
        return size() == 3 ? -1 : 0;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ALERT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        if (tier > 1) {
            Level level = ctx.getLevel();
            // With dig false, every non-controller cell must be replaceable; returning null
            // cancels the placement.
            if (!StructurePartBlock.canPlace(level, footprint(ctx.getClickedPos()), ctx.getClickedPos(), false)) {
                // The refusal message is sent only from the server side, and only when a player
                // did the placing.
                if (ctx.getPlayer() != null && !level.isClientSide)
                    ctx.getPlayer().displayClientMessage(
                            Component.literal("Not enough room: needs " + size() + "x" + size() + "x" + height() + " free space")
                                    .withStyle(ChatFormatting.RED), true);
                return null;
            }
        }
        // The front faces the placer, so the back, where the port is, points away from them.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (tier == 1) return;
        // Parts are written only on the server; the client learns about them through the normal
        // block updates.
        if (!level.isClientSide)
            StructurePartBlock.fill(level, footprint(pos), pos, ModRegistry.STRUCTURE_PART.get());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // state.is(newState.getBlock()) holds when only properties change, such as ALERT toggling,
        // so the chunk hold and parts survive those updates.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RadarBlockEntity r)
            r.releaseChunk();
        if (tier > 1 && !state.is(newState.getBlock()))
            StructurePartBlock.clear(level, footprint(pos), pos, ModRegistry.STRUCTURE_PART.get());
        super.onRemove(state, level, pos, newState, moving);
    }

    /** Find the radar controller for a part block. */
    public static BlockPos findController(Level level, BlockPos part) {
        BlockPos c = StructurePartBlock.findController(level, part);
        // Null when no controller is found or when the one found is a different multiblock.
        return c != null && level.getBlockState(c).getBlock() instanceof RadarBlock ? c : null;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation that maps the current FACING to its mirrored
        // direction.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Multi-block radars render their own model.
        return tier == 1 ? RenderShape.MODEL : RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No client ticker; the server ticker is only created when the type matches RADAR_BE.
        return level.isClientSide ? null
                : createTickerHelper(type, ModRegistry.RADAR_BE.get(), RadarBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The screen opens only on the client; sidedSuccess reports SUCCESS there and CONSUME on
        // the server.
        if (level.isClientSide) RadarClientHooks.openScreen(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The signal ignores direction, so the block powers all sides equally while ALERT is set.
        return state.getValue(ALERT) ? 15 : 0;
    }
}
