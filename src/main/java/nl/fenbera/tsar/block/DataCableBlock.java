package nl.fenbera.tsar.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A data cable. It connects to every neighbouring cable and, while it has fewer than two cable
 * neighbours, to command posts and data ports around it. The connection set is recomputed on placement
 * and on every neighbour update.
 */
public class DataCableBlock extends Block {

    public static final MapCodec<DataCableBlock> CODEC = simpleCodec(DataCableBlock::new);

    /** True unless exactly two arms connect; such cells use the larger centre box. */
    public static final BooleanProperty JUNCTION = BooleanProperty.create("junction");

    /**
     * Thin centre box, 3 px wide (6.5 to 9.5), used when exactly two arms connect. Arms have the
     * same cross-section, so a straight or corner run looks like one tube.
     */
    private static final VoxelShape CORE = Block.box(6.5, 6.5, 6.5, 9.5, 9.5, 9.5);
    /**
     * Wider 6 px centre box for cells with 0, 1 or 3 or more arms.
     */
    private static final VoxelShape BOX = Block.box(5.0, 5.0, 5.0, 11.0, 11.0, 11.0);

    private static final Map<Direction, VoxelShape> ARM = new EnumMap<>(Direction.class);
    static {
        // Each arm runs from its face to the block centre (0 to 8 or 8 to 16 px), so it overlaps
        // the centre box.
        ARM.put(Direction.NORTH, Block.box(6.5, 6.5, 0.0, 9.5, 9.5, 8.0));
        ARM.put(Direction.SOUTH, Block.box(6.5, 6.5, 8.0, 9.5, 9.5, 16.0));
        ARM.put(Direction.WEST, Block.box(0.0, 6.5, 6.5, 8.0, 9.5, 9.5));
        ARM.put(Direction.EAST, Block.box(8.0, 6.5, 6.5, 16.0, 9.5, 9.5));
        ARM.put(Direction.DOWN, Block.box(6.5, 0.0, 6.5, 9.5, 8.0, 9.5));
        ARM.put(Direction.UP, Block.box(6.5, 8.0, 6.5, 9.5, 16.0, 9.5));
    }

    // Horizontal first: corners prefer walls over the floor.
    private static final Direction[] ORDER = {
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP};

    public DataCableBlock(BlockBehaviour.Properties props) {
        super(props);
        BlockState s = stateDefinition.any();
        // All six direction flags start false. JUNCTION starts true because zero arms is not two.
        for (BooleanProperty p : PipeBlock.PROPERTY_BY_DIRECTION.values()) s = s.setValue(p, false);
        registerDefaultState(s.setValue(JUNCTION, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        PipeBlock.PROPERTY_BY_DIRECTION.values().forEach(builder::add);
        builder.add(JUNCTION);
    }

    /** This cable connects toward {@code d} (another cable or a structure). */
    public static boolean connects(BlockGetter level, BlockPos pos, Direction d) {
        return connections(level, pos).contains(d);
    }

    /**
     * The cell's connections. Every neighbouring cable connects. While fewer than two cables are attached,
     * structure faces fill up the rest: with one cable the straight continuation is preferred, else the
     * first structure found; with none an opposite pair is preferred, else the first two structures found.
     */
    public static Set<Direction> connections(BlockGetter level, BlockPos pos) {
        // An EnumSet iterates in Direction ordinal order, not in ORDER. Only the list below keeps
        // ORDER.
        Set<Direction> out = EnumSet.noneOf(Direction.class);
        List<Direction> structures = new ArrayList<>();
        for (Direction d : ORDER) {
            // A neighbouring cable always wins, so the same face is never also counted as a
            // structure.
            if (level.getBlockState(pos.relative(d)).getBlock() instanceof DataCableBlock) out.add(d);
            else if (plugsInto(level, pos, d)) structures.add(d);
        }
        // Two cables fill the cell. With three cables free is -1 and only the cables connect.
        int free = 2 - out.size();
        if (free <= 0 || structures.isEmpty()) return out;
        if (out.size() == 1) {
            // Continue straight past the single cable if a structure is there.
            Direction straight = out.iterator().next().getOpposite();
            // Exactly one structure is added, so the cell ends with two connections. Example:
            // cable to the NORTH plus structures WEST and SOUTH gives SOUTH, the straight
            // continuation.
            out.add(structures.contains(straight) ? straight : structures.get(0));
        } else {
            // No cable neighbour: an opposite pair of structures is preferred, else the first one or two.
            boolean opposite = false;
            // Structures are in ORDER order, so a north/south pair wins over west/east, which wins
            // over down/up.
            for (Direction d : structures) {
                if (structures.contains(d.getOpposite())) {
                    out.add(d);
                    out.add(d.getOpposite());
                    opposite = true;
                    break;
                }
            }
            if (!opposite) {
                // With no opposite pair, the first two found in ORDER are used. Example: NORTH and
                // DOWN gives a corner.
                out.add(structures.get(0));
                if (structures.size() > 1) out.add(structures.get(1));
            }
        }
        return out;
    }

    /** Whether the neighbour toward {@code d} is a command post (directly or via one of its parts) or a data port taking a cable on that face. */
    public static boolean plugsInto(BlockGetter level, BlockPos pos, Direction d) {
        BlockPos n = pos.relative(d);
        BlockState ns = level.getBlockState(n);
        if (ns.getBlock() instanceof CommandPostBlock) return true;
        if (ns.getBlock() instanceof StructurePartBlock) {
            // findController may return null. A part only counts when its controller is a command
            // post.
            BlockPos c = StructurePartBlock.findController(level, n);
            if (c != null && level.getBlockState(c).getBlock() instanceof CommandPostBlock) return true;
        }
        // The face is taken from the neighbour's side, the one facing back at this cable.
        return DataPort.portAt(level, n, d.getOpposite()) != null;
    }

    private BlockState withConnections(BlockGetter level, BlockPos pos, BlockState state) {
        Set<Direction> c = connections(level, pos);
        // Every direction is written, so arms toward removed neighbours are cleared as well.
        for (Direction d : Direction.values()) {
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), c.contains(d));
        }
        return withJunction(state);
    }

    private static BlockState withJunction(BlockState state) {
        int n = 0;
        for (Direction d : Direction.values()) {
            if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d))) n++;
        }
        // Two arms, whether straight or a corner, use the thin core. Any other count uses the box.
        return state.setValue(JUNCTION, n != 2);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs on the server only, and only for a player placer. The message goes to the action
        // bar.
        if (level.isClientSide || !(placer instanceof Player player)) return;
        // Warn when the cable touches a data-port structure without plugging into it.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            // Neighbours that are not part of any structure resolve to null and are skipped.
            BlockPos c = StructurePartBlock.resolve(level, n);
            if (c == null) continue;
            BlockState cs = level.getBlockState(c);
            if (!(cs.getBlock() instanceof DataPort dp)) continue;
            // No warning when that face takes a cable or the cable already connects that way.
            if (DataPort.portAt(level, n, d.getOpposite()) != null || connects(level, pos, d)) continue;
            BlockPos port = dp.portCell(c, cs);
            Direction face = dp.portFace(c, cs);
            // The cell just outside the port face.
            BlockPos spot = port.relative(face);
            player.displayClientMessage(Component.literal("Not a data port. Put the cable at "
                    + spot.getX() + ", " + spot.getY() + ", " + spot.getZ()
                    + " (the yellow-black socket on the " + face.getName() + " side)")
                    .withStyle(ChatFormatting.YELLOW), true);
            // Only the first mismatched neighbour is reported.
            return;
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return withConnections(ctx.getLevel(), ctx.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // The whole connection set is recomputed from the world, whatever neighbour changed.
        return withConnections(level, pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        VoxelShape s = state.getValue(JUNCTION) ? BOX : CORE;
        for (Direction d : Direction.values()) {
            if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d))) s = Shapes.or(s, ARM.get(d));
        }
        return s;
    }
}
