/*
 * Places a V-1 launch ramp as a 2-wide, 16-long, one-high multiblock. The clicked controller cell
 * is at the near end, and the body extends forward in the placer's horizontal facing and sideways
 * to its counter-clockwise side. The other cells are filled with structure-part blocks after
 * placement and cleared on removal. Item clicks, bare-hand clicks and rising redstone edges are
 * forwarded to V1RampBlockEntity, which holds all launch state and ticks only on the server.
 * Static helpers turn ramp-local coordinates into world positions, which the block entity uses for
 * the V-1's start point and rail end.
 */
package nl.fenbera.tsar.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import nl.fenbera.tsar.item.TargetDesignatorItem;
import nl.fenbera.tsar.item.WarheadItem;
import nl.fenbera.tsar.registry.ModRegistry;

/**
 * V-1 flying-bomb launch ramp. The clicked block is the CONTROLLER at the near (x=0) edge of a
 * 2 × 16 × 1 structure pointing in the
 * placer's horizontal facing. The block entity holds the V-1 and its launch state; this class handles placement,
 * the data port and break handling.
 */
public class V1RampBlock extends BaseEntityBlock implements Multiblock, DataPort
{
    public static final MapCodec<V1RampBlock> CODEC = simpleCodec(V1RampBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 8, 16);

    /** 16 long, 2 wide. */
    public static final int LENGTH = 16;
    /**
     * Width cells run toward the facing's counter-clockwise side, as built in footprint.
     */
    public static final int WIDTH = 2;
    /** Rail ramp angle in degrees. */
    public static final double ANGLE_DEG = 8;

    public V1RampBlock(BlockBehaviour.Properties props)
    {
        super(props);
        // POWERED records the last seen redstone state, so neighborChanged reacts only to a change
        // rather than to every update.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec()
    {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(FACING, POWERED);
    }

    // --- geometry -------------------------------------------------------------------------------

    /** Rise of the rail per block along the ramp. */
    public static final double SLOPE = Math.tan(Math.toRadians(ANGLE_DEG));
    /**
     * Distance in blocks along the ramp from the controller's centre where the loaded V-1 sits;
     * v1Point feeds it into both local and railY.
     */
    public static final double V1_ALONG = 2.6;

    /**
     * Height of the V-1 roller above the controller's base at ramp-local z, following the rail slope.
     */
    public static double railY(double z)
    {
        // z is measured from the controller centre, so z + 0.5 is the distance from the ramp's
        // near edge; 0.25 is the base height and 0.35 a further lift. With SLOPE = tan 8° ≈
        // 0.1405, railY(2.6) = 0.25 + 3.1 × 0.1405 + 0.35 ≈ 1.04, and railY(15.5) ≈ 2.85.
        return 0.25 + (z + 0.5) * SLOPE + 0.35;
    }

    // --- footprint & cable faces ----------------------------------------------------------------

    @Override
    public boolean isMultiblock()
    {
        return true;
    }

    @Override
    public List<BlockPos> footprint(BlockPos controller)
    {
        // Uses the default state, which faces NORTH, so this overload always gives the
        // north-facing footprint whatever the real placement.
        return footprint(controller, defaultBlockState());
    }

    @Override
    public List<BlockPos> footprint(BlockPos c, BlockState state)
    {
        // Falls back to NORTH for states without FACING. Cells are listed with z outer and x
        // inner, so index 0 is the controller, followed by its side neighbour. For example, when
        // facing EAST the side is NORTH, so cell (z=3, x=1) is 3 east and 1 north of the
        // controller. There are 32 cells in all.
        Direction f = state.hasProperty(FACING) ? state.getValue(FACING) : Direction.NORTH;
        Direction side = f.getCounterClockWise();
        List<BlockPos> out = new ArrayList<>();
        for(int z = 0; z < LENGTH; z++)
            for(int x = 0; x < WIDTH; x++)
                out.add(c.relative(f, z).relative(side, x));
        return out;
    }

    /** Cables attach to any outward-facing side or bottom face of the footprint, never the top. */
    @Override
    public boolean acceptsCable(BlockPos c, BlockState state, BlockPos cell, Direction face)
    {
        // A face qualifies when the cell is in the footprint and its neighbour across that face is
        // not. This leaves the outer perimeter plus every DOWN face, because the footprint is a
        // single layer.
        if(face == Direction.UP)
            return false;
        List<BlockPos> fp = footprint(c, state);
        return fp.contains(cell) && !fp.contains(cell.relative(face));
    }

    @Override
    public List<Map.Entry<BlockPos, Direction>> cableFaces(BlockPos c, BlockState state)
    {
        // Tests all 32 cells against all six directions. For a 2 × 16 footprint this gives 36
        // perimeter side faces plus 32 bottom faces, 68 entries in total.
        List<Map.Entry<BlockPos, Direction>> out = new ArrayList<>();
        for(BlockPos cell : footprint(c, state))
            for(Direction d : Direction.values())
                if(acceptsCable(c, state, cell, d))
                    out.add(Map.entry(cell, d));
        return out;
    }

    @Override
    public boolean socketsOnlyWhenConnected()
    {
        return true;
    }

    /** The data port is on the controller block, on its rear face. */
    @Override
    public BlockPos portCell(BlockPos c, BlockState state)
    {
        return c;
    }

    @Override
    public Direction portFace(BlockPos c, BlockState state)
    {
        // The controller sits at z = 0, so its rear face is on the perimeter and acceptsCable also
        // accepts it.
        return state.getValue(FACING).getOpposite();
    }

    // --- layout in world space ------------------------------------------------------------------

    /**
     * World position of ramp-local coordinates: x across the width, y height, z along the length,
     * with (0, y, 0) at the controller's centre.
     */
    public static Vec3 local(BlockPos c, Direction f, double x, double y, double z)
    {
        // x moves along the counter-clockwise side, z along the facing, and 0.5 centres both on
        // the controller block. y is added directly to the block's base Y. Example: c = (10, 64,
        // 20) facing SOUTH (side EAST) with x = 0.5, y = 1, z = 2.6 gives (11.0, 65, 23.1), with x
        // = 0.5 landing on the seam between the two width columns.
        Direction side = f.getCounterClockWise();
        double wx = c.getX() + 0.5 + side.getStepX() * x + f.getStepX() * z;
        double wz = c.getZ() + 0.5 + side.getStepZ() * x + f.getStepZ() * z;
        return new Vec3(wx, c.getY() + y, wz);
    }

    /** Where the V-1 rests on the rail, V1_ALONG blocks along the ramp, raised with the slope. */
    public static Vec3 v1Point(BlockPos c, Direction f)
    {
        return local(c, f, 0.5, railY(V1_ALONG), V1_ALONG);
    }

    /** Other end of the rails: the roller centre above the last rail block. */
    public static Vec3 railEnd(BlockPos c, Direction f)
    {
        // Cell centres lie at whole z values, so 15.5 is the far edge of the sixteenth cell.
        double z = LENGTH - 0.5;
        return local(c,f, 0.5, railY(z), z);
    }

    // --- placement: controller sits at the near end, body extends forward -----------------------

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx)
    {
        // Facing comes from where the player looks. Returning null cancels the placement. The
        // warning goes to the action bar and is sent only from the server side.
        BlockState state = defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
        Level level = ctx.getLevel();
        if(!StructurePartBlock.canPlace(level, footprint(ctx.getClickedPos(), state), ctx.getClickedPos(), false))
        {
            if(ctx.getPlayer() != null && !level.isClientSide)
                ctx.getPlayer().displayClientMessage(Component.literal("Not enough room: the V-1 ramp needs " + WIDTH + " wide x " + LENGTH + " long, pointing where you look").withStyle(ChatFormatting.RED), true);
            return null;
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack)
    {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The structure parts are written on the server only, after the controller block is
        // already in place, so that every footprint cell except the controller becomes a part.
        if(!level.isClientSide)
            StructurePartBlock.fill(level, footprint(pos, state), pos, ModRegistry.STRUCTURE_PART.get());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation)
    {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror)
    {
        // A mirror is expressed as the rotation it implies for the current facing, reusing rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state)
    {
        // ENTITYBLOCK_ANIMATED skips the static block model, so the ramp is drawn only by its
        // block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        return new V1RampBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type)
    {
        // Clients get no ticker; the countdown and launch run only in the server tick.
        return level.isClientSide ? null : createTickerHelper(type, ModRegistry.V1_RAMP_BE.get(), (l, p, s, be) -> V1RampBlockEntity.serverTick(l, p, s, be));
    }

    // --- interaction ----------------------------------------------------------------------------

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        if(!(level.getBlockEntity(pos) instanceof V1RampBlockEntity ramp))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // Only these four item kinds are handled; anything else falls through to useWithoutItem
        // and the default behaviour.
        boolean handled = stack.is(ModRegistry.V1_ITEM.get()) || stack.getItem() instanceof WarheadItem || stack.getItem() instanceof TargetDesignatorItem || stack.is(ModRegistry.LAUNCH_KEY.get());
        if(!handled)
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client returns SUCCESS for the hand swing without touching state; all changes happen
        // on the server branch below.
        if(level.isClientSide)
            return ItemInteractionResult.SUCCESS;

        Component reply;
        if(stack.is(ModRegistry.V1_ITEM.get()))
        {
            reply = ramp.loadV1();
            // One item is consumed only if the load actually succeeded and the player is not in
            // creative mode.
            if(ramp.lastActionOk() && !player.getAbilities().instabuild)
                stack.shrink(1);
        }
        else if(stack.getItem() instanceof WarheadItem w)
        {
            reply = ramp.loadWarhead(w.warhead());
            if(ramp.lastActionOk() && !player.getAbilities().instabuild)
                stack.shrink(1);
        }
        else if(stack.getItem() instanceof TargetDesignatorItem)
            reply = ramp.setTarget(TargetDesignatorItem.getTarget(stack));
        else
            reply = ramp.startLaunch(); // launch key
        player.displayClientMessage(reply, false);
        return ItemInteractionResult.SUCCESS;
    }

    /** Right-click bare hand: status. Sneak + right-click bare hand: change flight distance. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit)
    {
        if(level.isClientSide)
            return InteractionResult.SUCCESS;
        if(level.getBlockEntity(pos) instanceof V1RampBlockEntity ramp)
        {
            if(player.isShiftKeyDown())
                player.displayClientMessage(ramp.cycleRange(), false);
            else
                for(Component line : ramp.status())
                    player.displayClientMessage(line, false);
        }
        // CONSUME is returned even when no block entity is found.
        return InteractionResult.CONSUME;
    }

    /** A rising redstone signal at the controller starts the countdown. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving)
    {
        if(level.isClientSide)
            return;
        boolean powered = level.hasNeighborSignal(pos);
        // Edge detection: work is done only when the live signal differs from the stored POWERED.
        // Only a false → true change starts a launch, so a steady signal does not retrigger it.
        if(powered != state.getValue(POWERED))
        {
            // UPDATE_CLIENTS only, so storing the flag does not itself cause neighbour updates.
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
            if(powered && level.getBlockEntity(pos) instanceof V1RampBlockEntity ramp)
                ramp.announceNearby(ramp.startLaunch());
        }
    }

    // --- removal --------------------------------------------------------------------------------

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving)
    {
        // Skips state-only changes, such as the POWERED toggle in neighborChanged, which also pass
        // through onRemove with the same block.
        if(!state.is(newState.getBlock()))
        {
            // This must run before super.onRemove, which removes the block entity. It frees the
            // chunk ticket, drops the V-1 and any swapped warhead at the controller, then clears
            // the structure parts.
            if(level.getBlockEntity(pos) instanceof V1RampBlockEntity ramp)
            {
                ramp.releaseChunk();
                for(ItemStack s : ramp.unload())
                    Block.popResource(level, pos, s);
                StructurePartBlock.clear(level, footprint(pos, state), pos, ModRegistry.STRUCTURE_PART.get());
            }
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    // --- HUD hint -------------------------------------------------------------------------------

    public static Component hint()
    {
        // Shown as the final line of the ramp's status output.
        return Component.literal("Sneak + empty hand: change flight distance").withStyle(ChatFormatting.DARK_GRAY);
    }
}
