/*
 * Provides the placeable controller block of a siren multiblock. Placement first checks that the
 * whole footprint of the siren's type is free, then the server fills every other cell with
 * structure-part blocks, and removal silences the block entity and clears those cells.
 * Right-clicks and neighbour updates pass manual and redstone state to the SirenBlockEntity, while
 * a server-only ticker drives its broadcast. The same footprint decides where cables attach: any
 * outward side of a base-layer cell except the top.
 */
package nl.fenbera.tsar.siren;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import nl.fenbera.tsar.block.DataPort;
import nl.fenbera.tsar.block.Multiblock;
import nl.fenbera.tsar.block.StructurePartBlock;
import nl.fenbera.tsar.registry.ModRegistry;

/**
 * Civil-defence siren: a tower that broadcasts its alarm sound to the players
 * within its radius. Right-click toggles it on/off; a redstone signal sounds it too.
 */
public class SirenBlock extends BaseEntityBlock implements Multiblock, DataPort {
    /**
     * Decoding through this codec always builds an NL siren, whatever type the block was
     * constructed with.
     */
    public static final MapCodec<SirenBlock> CODEC = simpleCodec(p -> new SirenBlock(p, SirenType.NL));
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Fixed per block instance; it picks the footprint, the size text and the label for every
     * siren placed from this block.
     */
    private final SirenType type;

    public SirenBlock(Properties props, SirenType type) {
        super(props);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public SirenType type() {
        return type;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    // ✦ Multiblock — the controller is a single placeable block; the rest is claimed.

    @Override
    public boolean isMultiblock() {
        return true;
    }

    @Override
    public List<BlockPos> footprint(BlockPos controller) {
        return type.footprint(controller);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The clicked position is the controller and the footprint is built around it; if the
        // check fails, nothing is placed.
        if (!StructurePartBlock.canPlace(ctx.getLevel(), footprint(ctx.getClickedPos()), ctx.getClickedPos(), false)) {
            // The warning is sent only on the server and only when a player did the placing.
            if (ctx.getPlayer() != null && !ctx.getLevel().isClientSide) {
                ctx.getPlayer()
                        .displayClientMessage(Component.literal("Not enough room: this siren needs " + type.size() + " free space")
                                .withStyle(ChatFormatting.RED), true);
            }
            // Returning null cancels the placement, so neither the controller nor any part block
            // appears.
            return null;
        }
        // The block faces back toward the placer, so its back face, the data port, points away
        // from them.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Claims every other footprint cell with a structure part, on the server only.
        if (!level.isClientSide) StructurePartBlock.fill(level, footprint(pos), pos, ModRegistry.STRUCTURE_PART.get());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Skips cleanup when the block stays a siren and only its state changes, such as a new
        // FACING.
        if (!state.is(newState.getBlock())) {
            // Silencing before the parts are cleared stops the clip on every player who was sent
            // it.
            if (level.getBlockEntity(pos) instanceof SirenBlockEntity s) s.silence();
            StructurePartBlock.clear(level, footprint(pos), pos, ModRegistry.STRUCTURE_PART.get());
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SirenBlockEntity(pos, state);
    }

    // ✦ Ticks on the server only.

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> t) {
        // Clients get no ticker, and the helper yields one only when t is the siren block-entity
        // type.
        return level.isClientSide
                ? null
                : createTickerHelper(
                        t, ModRegistry.SIREN_BE.get(),
                        (lvl, pos, st, be) -> SirenBlockEntity.serverTick(lvl, pos, st, (SirenBlockEntity) be));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SirenBlockEntity s) {
            // Each use only flips manual, so redstone or a held alarm can keep the siren sounding
            // while the message says off.
            s.setManual(!s.manual());
            player.displayClientMessage(Component.literal(
                    type.label + ": " + (s.manual() ? "SOUNDING" : "off") + "  (reach " + s.radius() + " m, volume "
                            + s.volume() + "%)")
                    .withStyle(s.manual() ? ChatFormatting.RED : ChatFormatting.GRAY), true);
        }
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server,
        // even when no block entity was found.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(
            BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SirenBlockEntity s) {
            // Rechecked on every neighbour change from whether any side is powered, so the block
            // entity holds the current level rather than a pulse.
            s.setRedstone(level.hasNeighborSignal(pos));
        }
    }

    // ✦ Data port: the controller's back face; cables attach to the exposed faces
    // of the footprint's base layer.

    @Override
    public BlockPos portCell(BlockPos c, BlockState state) {
        // The port sits in the controller cell itself, whatever the siren's size.
        return c;
    }

    @Override
    public Direction portFace(BlockPos c, BlockState state) {
        // A siren facing NORTH has its port on the SOUTH face.
        return state.getValue(FACING).getOpposite();
    }

    @Override
    public boolean acceptsCable(BlockPos c, BlockState state, BlockPos cell, Direction face) {
        if (face == Direction.UP || cell.getY() != c.getY()) return false; // base layer only, never its top face
        List<BlockPos> fp = footprint(c);
        // For a US siren, cell c.offset(1,0,0) accepts EAST because c.offset(2,0,0) lies outside,
        // but not WEST because that neighbour is c itself.
        return fp.contains(cell) && !fp.contains(cell.relative(face)); // only faces not shared with another cell
    }

    @Override
    public List<Map.Entry<BlockPos, Direction>> cableFaces(BlockPos c, BlockState state) {
        // Tries all six directions on every footprint cell and keeps the pairs acceptsCable
        // allows; a 1x1 tower yields its four sides plus DOWN, five pairs.
        var out = new ArrayList<Map.Entry<BlockPos, Direction>>();
        for (BlockPos cell : footprint(c)) {
            for (Direction d : Direction.values())
                if (acceptsCable(c, state, cell, d)) out.add(Map.entry(cell, d));
        }
        return out;
    }

    @Override
    public boolean terminalSockets() {
        return true;
    }

    @Override
    public boolean socketsOnlyWhenConnected() {
        return true;
    }
}
