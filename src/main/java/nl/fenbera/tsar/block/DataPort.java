package nl.fenbera.tsar.block;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A structure that can take data cables. Cells are resolved through {@link StructurePartBlock}, so the
 * port may sit on any part of a multiblock.
 */
public interface DataPort {

    /** The cell holding the data port. */
    BlockPos portCell(BlockPos controller, BlockState state);

    /** The face of the port cell a cable attaches to. */
    Direction portFace(BlockPos controller, BlockState state);

    /** The data sockets as cell/face pairs; by default only the port itself. */
    default List<Map.Entry<BlockPos, Direction>> sockets(BlockPos controller, BlockState state) {
        // One entry built from portCell and portFace.
        return List.of(Map.entry(portCell(controller, state), portFace(controller, state)));
    }

    /** All cell/face pairs a cable may attach to; defaults to the sockets. */
    default List<Map.Entry<BlockPos, Direction>> cableFaces(BlockPos controller, BlockState state) {
        // This and acceptsCable both default to the single port. Overriding only one of them makes
        // the two disagree.
        return sockets(controller, state);
    }

    /** Whether cables must end at these sockets. */
    default boolean terminalSockets() {
        return false;
    }

    /** Whether sockets only show once a cable is attached. */
    default boolean socketsOnlyWhenConnected() {
        return false;
    }

    /** Whether a cable may attach to {@code face} of {@code cell}; by default only at the port. */
    default boolean acceptsCable(BlockPos controller, BlockState state, BlockPos cell, Direction face) {
        // Positions compare by value. Faces compare by identity because Direction is an enum.
        return portCell(controller, state).equals(cell) && portFace(controller, state) == face;
    }

    /** The controller whose data port takes a cable on {@code face} of {@code cell} (through any of its parts), or null. */
    static BlockPos portAt(BlockGetter level, BlockPos cell, Direction face) {
        // cell may be any part of the structure. A null result means it belongs to none.
        BlockPos c = StructurePartBlock.resolve(level, cell);
        if (c == null) return null;
        BlockState cs = level.getBlockState(c);
        // acceptsCable gets the original cell, not the controller, so implementations can check
        // faces per cell.
        if (cs.getBlock() instanceof DataPort dp && dp.acceptsCable(c, cs, cell, face)) return c;
        return null;
    }
}
