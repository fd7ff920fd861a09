/*
 * Defines the command post as a one-block entity block. It reports that it is not a multiblock and
 * that its footprint is its own position alone. It creates a CommandPostBlockEntity and ticks it
 * on the server only. A bare-hand use opens the post's screen on the client.
 */
package nl.fenbera.tsar.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import nl.fenbera.tsar.client.CommandPostClientHooks;
import nl.fenbera.tsar.registry.ModRegistry;

/**
 * The Command Post: a single console block that data cables plug into on any face. Its
 * {@link CommandPostBlockEntity} scans the cable network; a bare-hand click opens its screen.
 */
public class CommandPostBlock extends BaseEntityBlock implements Multiblock {
    /**
     * Rebuilds the block from its block properties alone, and codec() hands this back, so no other
     * state is encoded.
     */
    public static final MapCodec<CommandPostBlock> CODEC = simpleCodec(CommandPostBlock::new);

    public CommandPostBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public boolean isMultiblock() {
        return false;
    }

    @Override
    public List<BlockPos> footprint(BlockPos controller) {
        // List.of gives an immutable one-element list, so callers can read the footprint but
        // cannot add to it.
        return List.of(controller);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL draws the block's ordinary model, and CommandPostRenderer adds the cable sockets
        // on top of it.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CommandPostBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, and createTickerHelper returns null unless the type is
        // COMMAND_POST_BE, so serverTick runs only for the post's own entity.
        return level.isClientSide ? null
                : createTickerHelper(type, ModRegistry.COMMAND_POST_BE.get(), CommandPostBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The screen is opened only on the client side, and no packet is sent from here.
        if (level.isClientSide) CommandPostClientHooks.open(pos);
        // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server, so both
        // sides treat the click as handled.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
