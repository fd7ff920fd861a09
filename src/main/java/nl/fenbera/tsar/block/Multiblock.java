package nl.fenbera.tsar.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Marks blocks that are part of a multi-block structure.
 */
public interface Multiblock {

    /** All positions the structure occupies, including the controller itself. */
    List<BlockPos> footprint(BlockPos controller);

    /**
     * Footprint for a specific block state. Defaults to the state-independent footprint; override for
     * structures whose shape depends on the state.
     */
    default List<BlockPos> footprint(BlockPos controller, BlockState state) {
        // By default the state is ignored.
        return footprint(controller);
    }

    boolean isMultiblock();
}
