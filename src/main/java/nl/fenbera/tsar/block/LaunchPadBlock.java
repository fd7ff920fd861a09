/*
 * Defines the launch-pad block. Its sizes come from the per-tier tables, or from fixed WW2
 * constants when that flag is set. Every derived size feeds footprint(), and footprint() in turn
 * drives placement, cable acceptance and removal. All loading, targeting, launching and status
 * work is handed to the LaunchPadBlockEntity on the controller cell, and these handlers only run
 * on the server. A rising redstone edge, tracked through the POWERED state, starts a launch in the
 * same way a launch key does.
 */
package nl.fenbera.tsar.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.registry.ModRegistry;

/**
 * The launch-pad multiblock: a surface pad (square plate with tower columns) or a silo bored below the
 * controller, in three tiers, plus a WW2 variant with its own fixed sizes.
 *
 * Placement checks the footprint with {@link StructurePartBlock#canPlace} and then fills it with
 * {@link StructurePartBlock#fill}; breaking clears it with {@link StructurePartBlock#clear}. The block
 * entity lives only on the controller.
 */
public class LaunchPadBlock extends BaseEntityBlock implements Multiblock, DataPort {

    /**
     * The codec always builds a surface, tier-1, non-WW2 pad, so it carries none of the variant
     * fields.
     */
    public static final MapCodec<LaunchPadBlock> CODEC = simpleCodec(p -> new LaunchPadBlock(p, false, 1));

    /** Plate half-size and tower height per tier. */
    public static final int[] PAD_HALF = {1, 2, 3};
    /**
     * Plate height in pixels; padTop() divides it by 16, giving 0.6875 of a block.
     */
    public static final int PAD_TOP_PX = 11;
    /**
     * Example: tier 2 gives half-size 2, so a 5x5 plate, with tower columns 6 blocks high.
     */
    public static final int[] PAD_TOWER = {3, 6, 10};

    /** Silo bore footprint (side) and depth below the surface, per tier. */
    public static final int[] SILO_SIZE = {2, 3, 4};
    /**
     * Example: tier 3 bores a 4x4 shaft 11 layers deep, from y-10 up to the controller's own
     * layer, which is 176 cells.
     */
    public static final int[] SILO_DEPTH = {4, 7, 11};

    /** Longest missile length (blocks) each tier can receive. */
    public static final float[] MAX_LENGTH = {4f, 7.2f, 10.5f};

    /** Whether the pad currently receives a redstone signal. */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /**
     * Chooses between the silo and surface branches of footprint, port cell and face, cable rule
     * and launch point.
     */
    private final boolean silo;
    /** 1-based index into the per-tier tables; the WW2 variant ignores it for sizing. */
    private final int tier;
    /**
     * When set, every size getter returns the fixed constants below instead of reading the tier
     * tables.
     */
    private final boolean ww2;

    /**
     * Fixed WW2 sizes: an 8-high single erector column, and a 4x4 bunker 8 deep.
     */
    public static final int ERECTOR_H = 8;
    public static final int BUNKER_SIZE = 4;
    public static final int BUNKER_DEPTH = 8;
    /**
     * The WW2 table top is 14 px scaled by about 1.667, so padTop() gives about 1.458 blocks.
     */
    public static final int TABLE_TOP_PX = 14;
    public static final float TABLE_SCALE = 1.6666666F;

    public LaunchPadBlock(BlockBehaviour.Properties props, boolean silo, int tier) {
        this(props, silo, tier, false);
    }

    public LaunchPadBlock(BlockBehaviour.Properties props, boolean silo, int tier, boolean ww2) {
        super(props);
        this.silo = silo;
        this.tier = tier;
        this.ww2 = ww2;
        // POWERED starts false, so the first signal neighborChanged sees counts as a rising edge.
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    public boolean isSilo() {
        return silo;
    }

    public int tier() {
        return tier;
    }

    public boolean isWw2() {
        return ww2;
    }

    /**
     * For non-WW2 pads the tier must be 1 to 3, because tier - 1 indexes the three-entry tables.
     */
    public int padHalf() {
        return ww2 ? 2 : PAD_HALF[tier - 1];             //5x5
    }

    public int towerHeight() {
        return ww2 ? ERECTOR_H : PAD_TOWER[tier - 1];
    }

    public int siloSize() {
        return ww2 ? BUNKER_SIZE : SILO_SIZE[tier - 1];             //4x4
    }

    public int siloDepth() {
        return ww2 ? BUNKER_DEPTH : SILO_DEPTH[tier - 1];
    }

    public float maxLength() {
        return ww2 ? 7f : MAX_LENGTH[tier - 1];
    }

    /** Height of the missile base above the controller: the WW2 table top or the pad plate. */
    public double padTop() {
        // Surface example: 11 / 16.0 = 0.6875 above the controller's base.
        return ww2 ? TABLE_TOP_PX / 16.0 * TABLE_SCALE : PAD_TOP_PX / 16.0;
    }

    @Override
    public boolean isMultiblock() {
        return true;
    }

    @Override
    public List<BlockPos> footprint(BlockPos c) {
        List<BlockPos> out = new ArrayList<>();
        if (silo) {
            int n = siloSize();
            // The silo grows toward +x, +z and downward, so the controller is the top corner with
            // the lowest x and z. Tier 1 gives 2x2x4 = 16 cells.
            for (int y = -(siloDepth() - 1); y <= 0; y++)
                for (int x = 0; x < n; x++)
                    for (int z = 0; z < n; z++) out.add(c.offset(x, y, z));
        } else {
            // The plate is centred on the controller with side 2h+1. Tier 1 gives 9 plate cells
            // plus 3 cells in each of 2 towers, which is 15.
            int h = padHalf();
            for (int x = -h; x <= h; x++)
                for (int z = -h; z <= h; z++) out.add(c.offset(x, 0, z));
            for (int y = 1; y <= towerHeight(); y++) {
                // Tower columns stand on the plate's west edge and, except for WW2, its east edge,
                // both on the controller's z row.
                out.add(c.offset(-h, y, 0));
                //WW2 pads have a single tower column
                if (!ww2) out.add(c.offset(h, y, 0));
            }
        }
        return out;
    }

    /** The data port: the south edge of the plate, or the controller itself for silos. */
    @Override
    public BlockPos portCell(BlockPos c, BlockState state) {
        // On the surface the port is the middle of the south edge, so its south face points
        // outward. In a silo the controller is the lowest-x corner, so its west face is outward.
        return silo ? c : c.offset(0, 0, padHalf());
    }

    @Override
    public Direction portFace(BlockPos c, BlockState state) {
        return silo ? Direction.WEST : Direction.SOUTH;
    }

    /**
     * Any outward face of the footprint except the top takes a cable; on a surface pad only at plate
     * level.
     */
    @Override
    public boolean acceptsCable(BlockPos c, BlockState state, BlockPos cell, Direction face) {
        if (face == Direction.UP) return false;
        List<BlockPos> fp = footprint(c, state);
        // A face counts only if the cell belongs to the structure and the cell across that face
        // does not, so inner faces between two parts are rejected.
        if (!fp.contains(cell) || fp.contains(cell.relative(face))) return false;
        // On surface pads this excludes the tower columns. Silo walls accept cables at any depth.
        return silo || cell.getY() == c.getY();
    }

    @Override
    public List<Map.Entry<BlockPos, Direction>> cableFaces(BlockPos c, BlockState state) {
        // Lists every face acceptsCable allows. A tier-1 surface pad yields 12 outer side faces
        // plus 9 downward faces, 21 entries in all.
        List<Map.Entry<BlockPos, Direction>> out = new ArrayList<>();
        for (BlockPos cell : footprint(c, state))
            for (Direction d : Direction.values())
                if (acceptsCable(c, state, cell, d)) out.add(Map.entry(cell, d));
        return out;
    }

    @Override
    public boolean socketsOnlyWhenConnected() {
        return true;
    }

    /** Where missiles start - centre over the plate (surface) or the bore floor (silo). */
    public Vec3 launchPoint(BlockPos c) {
        // For a silo the point is the centre of the bore, 0.125 above the bottom layer. Tier 1
        // gives x+1, y-3+0.125, z+1.
        return silo
           ? new Vec3(c.getX() + siloSize() / 2.0, c.getY() - (siloDepth() - 1) + 0.125, c.getZ() + siloSize() / 2.0)
           : new Vec3(c.getX() + 0.5, c.getY() + padTop(), c.getZ() + 0.5);
    }

    // ---- multiblock contract ----

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        // The whole footprint must pass the check before the controller itself may be placed.
        if (!StructurePartBlock.canPlace(level, footprint(ctx.getClickedPos()), ctx.getClickedPos(), silo)) {
            // The message is sent only from the server and only when a player is placing the
            // block. The sizes it quotes are the same ones footprint() uses.
            if (ctx.getPlayer() != null && !level.isClientSide) ctx.getPlayer().displayClientMessage(
                net.minecraft.network.chat.Component.literal(silo
                    ? "Can't dig the silo here (bedrock or a block entity in the way: needs "
                    + siloSize() + "x" + siloSize() + ", " + siloDepth() + " deep)"
                    : "Not enough room: this launch pad needs "
                    + (2 * padHalf() + 1) + "x" + (2 * padHalf() + 1) + " free space and " + (towerHeight() + 1) + " high")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            // Returning null cancels the placement, so no partial structure is left behind.
            return null;
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Part blocks are filled only on the server; clients learn of them through normal block
        // syncing.
        if (!level.isClientSide)
            StructurePartBlock.fill(level, footprint(pos), pos, ModRegistry.STRUCTURE_PART.get());
    }

    // ---- block ----

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // With this render shape the block model is not drawn, so the visible structure has to
        // come from the block entity's renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LaunchPadBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned on the client, so serverTick runs only on the server.
        return level.isClientSide ? null : createTickerHelper(type, ModRegistry.LAUNCH_PAD_BE.get(),
            (l, p, s, pad) -> LaunchPadBlockEntity.serverTick(l, p, s, pad));
    }

    /** Held items drive the pad: missiles and warheads load, a designator sets the target, the launch key fires. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only these four item kinds are intercepted; any other item falls through to the
        // empty-hand interaction.
        boolean handled = stack.getItem() instanceof nl.fenbera.tsar.item.MissileItem
            || stack.getItem() instanceof nl.fenbera.tsar.item.WarheadItem
            || stack.getItem() instanceof nl.fenbera.tsar.item.TargetDesignatorItem
            || stack.is(ModRegistry.LAUNCH_KEY.get());
        if (!handled) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client reports success without acting, so the server does the work and sends the
        // reply.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        net.minecraft.network.chat.Component reply;
        if (stack.getItem() instanceof nl.fenbera.tsar.item.MissileItem missile) {
            reply = pad.loadMissile(missile.tier());
            // One item is used only when the pad reports success and the player is not in creative
            // mode.
            if (pad.lastActionOk() && !player.getAbilities().instabuild) stack.shrink(1);
        } else if (stack.getItem() instanceof nl.fenbera.tsar.item.WarheadItem wh) {
            reply = pad.loadWarhead(wh.warhead());
            if (pad.lastActionOk() && !player.getAbilities().instabuild) stack.shrink(1);
        } else if (stack.getItem() instanceof nl.fenbera.tsar.item.TargetDesignatorItem) {
            net.minecraft.core.BlockPos t = nl.fenbera.tsar.item.TargetDesignatorItem.getTarget(stack);
            // A designator with no stored position answers with a red hint and leaves the pad's
            // target unchanged.
            reply = t == null
                ? net.minecraft.network.chat.Component.literal("Designator has no target - right-click terrain with it first")
                    .withStyle(net.minecraft.ChatFormatting.RED)
                : pad.setTarget(t);
        } else {
            // The only case left here is the launch key.
            reply = pad.startLaunch(player);
        }
        player.displayClientMessage(reply, false);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad) {
            if (player.isShiftKeyDown()) {
                // Sneaking returns every loaded item to the player's inventory; otherwise the
                // pad's status lines are shown.
                for (ItemStack s : pad.unload()) player.getInventory().placeItemBackInInventory(s);
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("Launch pad unloaded")
                    .withStyle(net.minecraft.ChatFormatting.GRAY), false);
            } else {
                for (net.minecraft.network.chat.Component line : pad.status())
                    player.displayClientMessage(line, false);
            }
        }
        return InteractionResult.CONSUME;
    }

    /** A rising redstone signal starts a launch. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        if (level.isClientSide) return;
        boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.getValue(POWERED)) {
            // POWERED is stored so the next change can be compared with it. UPDATE_CLIENTS only
            // syncs the change to clients.
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
            if (powered && level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad) {
                // The launch is started with no player, and its reply goes to those nearby instead
                // of one person.
                net.minecraft.network.chat.Component reply = pad.startLaunch(null);
                pad.announceNearby(reply);
            }
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The check skips state-only changes such as POWERED flipping, which also run through
        // onRemove.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad) {
            pad.releaseChunk();
            for (ItemStack s : pad.unload()) Block.popResource(level, pos, s);
            // The block entity is read first because super.onRemove discards it once the block
            // changes.
            StructurePartBlock.clear(level, footprint(pos), pos, ModRegistry.STRUCTURE_PART.get());
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
