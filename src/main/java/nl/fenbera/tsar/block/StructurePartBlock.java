package nl.fenbera.tsar.block;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Invisible block filling every non-controller cell of a multi-block machine.
 * Interaction and destruction forward to the controller.
 */
public class StructurePartBlock extends Block {
    public StructurePartBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    /** Flood-fills through connected parts to the controller whose footprint holds this part, then falls back to a nearby scan. */
    public static BlockPos findController(BlockGetter level, BlockPos part) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(part.immutable());
        seen.add(part.immutable());
        // The 1024 cap counts every position checked, not only parts, and bounds the flood fill on
        // large part clusters.
        while (!queue.isEmpty() && seen.size() < 1024) {
            BlockPos at = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = at.relative(d);
                if (!seen.add(n)) continue;
                BlockState ns = level.getBlockState(n);
                // The controller's footprint must contain the part, so an unrelated controller
                // touching the cluster is not picked.
                if (ns.getBlock() instanceof Multiblock m && m.isMultiblock()
                        && m.footprint(n, ns).contains(part)) return n;
                if (ns.getBlock() instanceof StructurePartBlock) queue.add(n);
            }
        }
        return findControllerNear(level, part);
    }

    /** Fallback: scans a box around the part for a controller whose footprint contains it. */
    private static BlockPos findControllerNear(BlockGetter level, BlockPos part) {
        // The scan box is ±6 blocks horizontally and ±10 vertically. A controller further away is
        // not found.
        for (int dy = -10; dy <= 10; dy++)
            for (int dx = -6; dx <= 6; dx++)
                for (int dz = -6; dz <= 6; dz++) {
                    BlockPos c = part.offset(dx, dy, dz);
                    BlockState cs = level.getBlockState(c);
                    if (cs.getBlock() instanceof Multiblock m && m.isMultiblock()
                            && m.footprint(c, cs).contains(part)) return c;
                }
        return null;
    }

    /** The controller position for a clicked block (itself unless a part). */
    public static BlockPos resolve(BlockGetter level, BlockPos clicked) {
        // Gives null for a part with no controller.
        return level.getBlockState(clicked).getBlock() instanceof StructurePartBlock
                ? findController(level, clicked) : clicked;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE; // the controller renders the whole machine
    }

    /** Held items redirect to the controller. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state,
                                              Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos c = findController(level, pos);
        // An orphaned part falls back to default interaction.
        if (c == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The hit is moved to the controller's position before forwarding.
        return level.getBlockState(c).useItemOn(stack, level, player, hand, hit.withPosition(c));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        BlockPos c = findController(level, pos);
        if (c == null) return InteractionResult.PASS;
        return level.getBlockState(c).useWithoutItem(level, player, hit.withPosition(c));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Breaking any part destroys the controller with drops. This only happens on the server
        // and only when the block actually changes.
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            BlockPos c = findController(level, pos);
            if (c != null) level.destroyBlock(c, true);
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    /** Can a multi-block machine be placed at this controller? Replaceable cells only, or with dig any breakable cell without a block entity. */
    public static boolean canPlace(Level level, List<BlockPos> footprint, BlockPos controller, boolean dig) {
        for (BlockPos p : footprint) {
            // The controller's own cell is skipped because the controller goes there.
            if (p.equals(controller)) continue;
            BlockState s = level.getBlockState(p);
            if (dig) {
                // Never into unbreakable blocks or block entities.
                if (s.getDestroySpeed(level, p) < 0) return false;
                if (level.getBlockEntity(p) != null) return false;
            } else if (!s.canBeReplaced()) {
                return false;
            }
        }
        return true;
    }

    /** Fill the footprint with parts (after the controller is placed). */
    public static void fill(Level level, List<BlockPos> footprint, BlockPos controller, Block part) {
        for (BlockPos p : footprint)
            if (!p.equals(controller)) level.setBlock(p, part.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Remove all parts of the footprint. */
    public static void clear(Level level, List<BlockPos> footprint, BlockPos controller, Block part) {
        for (BlockPos p : footprint)
            if (!p.equals(controller) && level.getBlockState(p).is(part))
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }
}
