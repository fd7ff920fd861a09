/*
 * A placeable block bound to one Warhead that explodes through NukeManager. Arming comes from a
 * redstone signal when the block is placed or a neighbour changes, or from flint and steel or a
 * fire charge used on it. Arming sets LIT, schedules a block tick after the configured fuse, plays
 * the primed sound and warns players in range. The scheduled tick removes the block and detonates
 * it. Once LIT is set, arm returns early, so the fuse is never restarted. Being destroyed by
 * another explosion queues a detonation three ticks later instead.
 */
package nl.fenbera.tsar.block;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.Config;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.warhead.Warhead;

/**
 * The physical warhead block. Armed with redstone, a flint & steel, or a fire charge: it primes
 * for a configured fuse, then detonates.
 */
public class NukeBlock extends Block {

    /**
     * True once armed; tick only detonates lit blocks.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Fixed at construction, so each registered block carries exactly one warhead.
     */
    private final Warhead warhead;

    public NukeBlock(Warhead warhead, BlockBehaviour.Properties props) {
        super(props);
        this.warhead = warhead;
        // New blocks start unarmed.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    public Warhead warhead() {
        return warhead;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    // Powered arming.
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.onPlace(state, level, pos, old, moving);
        // Fires only when a different block is replaced, so the LIT change made by arm does not
        // re-enter here.
        if (!old.is(state.getBlock()) && level.hasNeighborSignal(pos)) arm(level, pos, state, null);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                                   Block block, BlockPos from, boolean moving) {
        // Any neighbour update while powered calls arm; a block that is already lit ignores it.
        if (level.hasNeighborSignal(pos)) arm(level, pos, state, null);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        if ((stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE))) {
            // The client only reports success; arming and item use happen on the server.
            if (!level.isClientSide) {
                arm(level, pos, state, player);
                if (stack.is(Items.FLINT_AND_STEEL)) {
                    // Flint and steel loses one durability point; a fire charge is consumed unless
                    // the player is in creative mode.
                    stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
                } else if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    private void arm(Level level, BlockPos pos, BlockState state, Player who) {
        // Client calls and already-lit blocks are no-ops.
        if (!(level instanceof ServerLevel server) || state.getValue(LIT)) return;
        int fuse = Config.FUSE_TICKS.get();
        level.setBlock(pos, state.setValue(LIT, true), Block.UPDATE_ALL);
        // The fuse is in ticks; the message uses whole seconds, so 200 ticks reads "10 s".
        server.scheduleTick(pos, this, fuse);
        level.playSound(null, pos, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 2.0f, 0.6f);
        Component msg = Component.literal("\u2622 " + warhead.name() + " armed - detonation in "
                        + (fuse / 20) + " s. RUN.")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        // Warns players within at least 64 blocks, or four crater radii if that is larger, e.g.
        // radius 30 gives 120.
        double warnRange = Math.max(64.0, warhead.craterRadius() * 4.0);
        for (Player p : server.players()) {
            if (p.distanceToSqr(Vec3.atCenterOf(pos)) < warnRange * warnRange)
                p.displayClientMessage(msg, false);
        }
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        super.onBlockExploded(state, level, pos, explosion);
        // Only the server side queues the explosion.
        if (level instanceof ServerLevel server) {
            // Detonate later so we are outside the exploding block iteration.
            nl.fenbera.tsar.nuke.NukeManager.detonateLater(server, Vec3.atCenterOf(pos), warhead, 3);
        }
    }

    /** Removes the block and detonates its warhead immediately. */
    public void detonateNow(ServerLevel level, BlockPos pos) {
        // The block is removed before its warhead detonates at the block centre.
        level.removeBlock(pos, false);
        nl.fenbera.tsar.nuke.NukeManager.detonate(level, Vec3.atCenterOf(pos), warhead);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // An unlit block ignores a scheduled tick.
        if (!state.getValue(LIT)) return;
        level.removeBlock(pos, false);
        nl.fenbera.tsar.nuke.NukeManager.detonate(level, Vec3.atCenterOf(pos), warhead);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx,
                                java.util.List<Component> tooltip, TooltipFlag flag) {
        // Warhead details come first, then the arming hint.
        WarheadTooltip.append(warhead, tooltip);
        tooltip.add(Component.literal("Arm with redstone, flint & steel or a fire charge")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
