/*
 * A block that controls a multi-block SAM site. Its SamTier supplies the footprint, ammo item,
 * capacity and cable ports, and its horizontal FACING rotates the footprint. Placement fails
 * unless the whole footprint fits. After placement, the server fills the other cells with
 * structure parts, and removal drops the loaded ammo and clears those parts. The
 * SamSiteBlockEntity ticks on the server only, and player clicks load ammo or cycle the engagement
 * mode through it. Cables can attach on the outward side faces and bottom faces of the footprint's
 * ground row.
 */
package nl.fenbera.tsar.sam;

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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import nl.fenbera.tsar.block.DataPort;
import nl.fenbera.tsar.block.Multiblock;
import nl.fenbera.tsar.block.StructurePartBlock;
import nl.fenbera.tsar.registry.ModRegistry;

public class SamSiteBlock extends BaseEntityBlock implements Multiblock, DataPort {
  public static final MapCodec<SamSiteBlock> CODEC =
      simpleCodec(props -> new SamSiteBlock(props, SamTier.I));
  public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

  /**
   * Fixed for each block instance. It drives the footprint, size text, ammo item, capacity and
   * ports.
   */
  private final SamTier tier;

  public SamSiteBlock(BlockBehaviour.Properties props, SamTier tier) {
    super(props);
    this.tier = tier;
    // NORTH is the default facing and is also the facing the state-free footprint overload
    // assumes.
    registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
  }

  public SamTier tier() {
    return tier;
  }

  @Override
  protected MapCodec<? extends BaseEntityBlock> codec() {
    return CODEC;
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(FACING);
  }

  @Override
  public boolean isMultiblock() {
    return true;
  }

  @Override
  public List<BlockPos> footprint(BlockPos controller) {
    // Without a state the facing is taken as NORTH. For other facings the result can differ from
    // the state-aware overload.
    return tier.footprint(controller, Direction.NORTH);
  }

  @Override
  public List<BlockPos> footprint(BlockPos controller, BlockState state) {
    // Falls back to NORTH for a state that has no FACING property.
    Direction facing = state.hasProperty(FACING) ? state.getValue(FACING) : Direction.NORTH;
    return tier.footprint(controller, facing);
  }

  /** Placement is only allowed when the whole multi-block footprint fits. */
  @Override
  public BlockState getStateForPlacement(BlockPlaceContext ctx) {
    // The player's horizontal direction is used both for the fit check and for the stored FACING.
    // setPlacedBy then fills the same cells that were checked here.
    Direction facing = ctx.getHorizontalDirection();
    BlockPos at = ctx.getClickedPos();
    if (!StructurePartBlock.canPlace(
        ctx.getLevel(), tier.footprint(at, facing), at, false)) {
      // The message is sent only on the server and only when a player is placing. Returning null
      // cancels the placement.
      if (ctx.getPlayer() != null && !ctx.getLevel().isClientSide()) {
        ctx.getPlayer()
            .displayClientMessage(
                Component.literal("Not enough room: this SAM needs " + tier.size() + " free space")
                    .withStyle(ChatFormatting.RED),
                true);
      }
      return null;
    }
    return defaultBlockState().setValue(FACING, facing);
  }

  @Override
  public void setPlacedBy(
      Level level,
      BlockPos pos,
      BlockState state,
      LivingEntity placer,
      net.minecraft.world.item.ItemStack stack) {
    super.setPlacedBy(level, pos, state, placer, stack);
    if (!level.isClientSide()) {
      // The footprint is recomputed from the placed state's FACING, so it matches the cells
      // checked at placement.
      StructurePartBlock.fill(
          level, footprint(pos, state), pos, ModRegistry.STRUCTURE_PART.get());
    }
  }

  @Override
  protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
    // Runs only when the block really changes. A change of state alone, such as a new FACING,
    // keeps the ammo and the parts.
    if (!state.is(newState.getBlock())) {
      if (level.getBlockEntity(pos) instanceof SamSiteBlockEntity sam) {
        int remaining = sam.unloadAll();
        while (remaining > 0) {
          // Drops the unloaded rounds in stacks no larger than the ammo's default stack size. For
          // example, with a stack size of 64, 150 rounds drop as 64, 64 and 22.
          int n = Math.min(remaining, tier.ammo().getDefaultMaxStackSize());
          net.minecraft.world.level.block.Block.popResource(
              level, pos, new net.minecraft.world.item.ItemStack(tier.ammo(), n));
          remaining -= n;
        }
      }
      // Uses the old state's facing, so the cleared cells are the ones filled at placement.
      StructurePartBlock.clear(level, footprint(pos, state), pos, ModRegistry.STRUCTURE_PART.get());
    }
    // The base removal runs last, so the block entity is still readable above.
    super.onRemove(state, level, pos, newState, moving);
  }

  @Override
  protected BlockState rotate(BlockState state, Rotation rotation) {
    return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
  }

  @Override
  protected BlockState mirror(BlockState state, Mirror mirror) {
    // Mirroring turns into the rotation that maps the current facing, which changes only FACING.
    return state.rotate(mirror.getRotation(state.getValue(FACING)));
  }

  @Override
  protected RenderShape getRenderShape(BlockState state) {
    // No static block model is drawn; rendering is left to the block entity's renderer.
    return RenderShape.ENTITYBLOCK_ANIMATED;
  }

  @Override
  public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new SamSiteBlockEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
      Level level, BlockState state, BlockEntityType<T> type) {
    // No ticker on the client, so serverTick never runs there. createTickerHelper gives a ticker
    // only when the type is SAM_SITE_BE.
    return level.isClientSide()
        ? null
        : createTickerHelper(
            type,
            ModRegistry.SAM_SITE_BE.get(),
            (lvl, pos, st, be) -> SamSiteBlockEntity.serverTick(lvl, pos, st, (SamSiteBlockEntity) be));
  }

  /** Right-click with the tier's ammo to load the magazine. Shift loads the whole held stack. */
  @Override
  protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, net.minecraft.world.level.Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    // All three ammo items are caught here, so the wrong kind gets a message instead of the
    // default interaction. Other items pass through.
    boolean anyAmmo = stack.is(ModRegistry.CIWS_AMMO.get())
        || stack.is(ModRegistry.INTERCEPTOR_ITEM.get())
        || stack.is(ModRegistry.HEAVY_INTERCEPTOR.get());
    if (!anyAmmo) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    // The client only reports success; the load itself happens on the server.
    if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
    if (!stack.is(tier.ammo())) {
      player.displayClientMessage(Component.literal("SAM " + tier.name() + " takes " + tier.ammoName()).withStyle(ChatFormatting.RED), true);
      return ItemInteractionResult.SUCCESS;
    }
    if (level.getBlockEntity(pos) instanceof SamSiteBlockEntity sam) {
      // load may accept fewer rounds than asked for. For example, holding 10 with shift pressed
      // and 3 slots free loads 3 and shrinks the stack by 3. In creative mode the stack is kept.
      int want = player.isShiftKeyDown() ? stack.getCount() : 1;
      int loaded = sam.load(want);
      if (loaded > 0) {
        if (!player.getAbilities().instabuild) stack.shrink(loaded);
        player.displayClientMessage(sam.status(), true);
      } else {
        player.displayClientMessage(Component.literal("SAM is full (" + tier.capacity + ")").withStyle(ChatFormatting.RED), true);
      }
    }
    return ItemInteractionResult.SUCCESS;
  }

  /** Shift right-click cycles the engagement mode; either way the status is shown. */
  @Override
  protected InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, Player player, BlockHitResult hit) {
    if (level.isClientSide()) return InteractionResult.SUCCESS;
    if (level.getBlockEntity(pos) instanceof SamSiteBlockEntity sam) {
      // The mode cycles 0, 1, 2 and back to 0.
      if (player.isShiftKeyDown()) sam.setMode((sam.mode() + 1) % 3);
      player.displayClientMessage(sam.status(), true);
    }
    return InteractionResult.CONSUME;
  }

  @Override public BlockPos portCell(BlockPos c, net.minecraft.world.level.block.state.BlockState state) {
    // Both port methods use the first entry of tier.ports for the current FACING. The state must
    // carry FACING.
    return tier.ports(c, state.getValue(FACING)).get(0).getKey();
  }
  @Override public net.minecraft.core.Direction portFace(BlockPos c, net.minecraft.world.level.block.state.BlockState state) {
    return tier.ports(c, state.getValue(FACING)).get(0).getValue();
  }

  /** Any perimeter face NOT facing another footprint block; only on the controller's row. */
  @Override
  public boolean acceptsCable(BlockPos c, net.minecraft.world.level.block.state.BlockState state,
      BlockPos cell, net.minecraft.core.Direction face) {
    // Example: a corner cell of a flat footprint accepts its two outward side faces. DOWN is
    // accepted when the cell below is not part of the footprint.
    if (face == net.minecraft.core.Direction.UP) return false;          // no top faces
    if (cell.getY() != c.getY()) return false;                          // ground row only
    List<BlockPos> fp = footprint(c, state);
    return fp.contains(cell) && !fp.contains(cell.relative(face));
  }

  @Override
  public List<Map.Entry<BlockPos, net.minecraft.core.Direction>> cableFaces(BlockPos c,
      net.minecraft.world.level.block.state.BlockState state) {
    List<Map.Entry<BlockPos, net.minecraft.core.Direction>> out = new ArrayList<>();
    // Tries all six directions on each ground-row cell and keeps the pairs that acceptsCable
    // allows.
    for (BlockPos cell : footprint(c, state)) {
      if (cell.getY() != c.getY()) continue;                            // ground row only
      for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
        if (acceptsCable(c, state, cell, d)) out.add(Map.entry(cell, d));
      }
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
