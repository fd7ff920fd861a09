/*
 * Holds the state of one V-1 ramp: whether a V-1 is loaded, an optional swapped warhead, and
 * either a designator target or a fixed range index, plus a countdown. Player and redstone actions
 * call the loading, targeting and launch methods, which change state and return a green or red
 * chat message. startLaunch sets a 100-tick countdown and takes a chunk ticket. serverTick then
 * rechecks problem() every tick, aborting or playing effects, and at zero launch() hands a
 * V1Entity to FlightManager and resets the ramp. Every state change goes through changed(), which
 * marks the entity for saving and pushes it to clients; all fields, including the countdown and
 * the chunk-hold flag, are stored in NBT.
 */
package nl.fenbera.tsar.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.V1Entity;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

/** Holds the V-1 flying bomb and its guidance, runs the 5-second pressurisation countdown and launches a V1Entity. */
public class V1RampBlockEntity extends BlockEntity
{
    /** Fixed flight distances in blocks, selectable by sneak-clicking the ramp. */
    public static final int[] RANGES = {150, 300, 600, 1000, 1600, 2500};
    /**
     * Equals the largest RANGES entry and caps designator targets in problem().
     */
    public static final int MAX_RANGE = 2500;
    /** Max accepted warhead yield. */
    public static final double MAX_PAYLOAD_KT = 20;
    public static final String DEFAULT_WARHEAD = "v1_amatol";
    /**
     * At 20 ticks per second, 100 ticks is 5 seconds.
     */
    private static final int COUNTDOWN = 100; // 5 s pressurisation

    private boolean loaded;
    /** null = stock amatol charge. */
    private String warheadId;
    /** Designated target column, or null = fixed range/heading. */
    private BlockPos target;
    /** Index into RANGES. */
    private int rangeIndex = 2; // 600 blocks by default
    /** -1 = idle, else ticks until launch. */
    private int countdown = -1;
    /** True while the block holds a chunk ticket keeping the loaded chunk force-loaded. */
    private boolean holdingChunk;
    /**
     * Result of the most recent loadV1 or loadWarhead call. The block reads it to decide whether
     * to consume the held item; other actions leave it untouched.
     */
    private boolean lastOk;

    /** Releases the held chunk ticket if this ramp was holding one. Idempotent. */
    public void releaseChunk()
    {
        // The flag is cleared whether or not a ticket was held, so repeated calls are harmless.
        if(holdingChunk)
            ChunkHold.release(level, worldPosition);
        holdingChunk = false;
    }

    public V1RampBlockEntity(BlockPos pos, BlockState state)
    {
        super(ModRegistry.V1_RAMP_BE.get(), pos, state);
    }

    // --- accessors ------------------------------------------------------------------------------

    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean lastActionOk()
    {
        return lastOk;
    }

    public Direction facing()
    {
        return getBlockState().getValue(V1RampBlock.FACING);
    }

    public Warhead warhead()
    {
        // Falls back to the stock charge when no swap was made or when the stored id no longer
        // resolves in Warheads.
        Warhead w = warheadId == null ? null : Warheads.get(warheadId);
        return w != null ? w : Warheads.get(DEFAULT_WARHEAD);
    }

    // --- loading --------------------------------------------------------------------------------

    /** Puts a V-1 on the ramp if it is empty and idle. */
    public Component loadV1()
    {
        // Reset first so every early return reports failure.
        lastOk = false;
        if(countdown >= 0)
            return err("Launch in progress");
        if(loaded)
            return err("A V-1 is already on the ramp");
        loaded = true;
        lastOk = true;
        changed();
        return ok("V-1 loaded onto the catapult");
    }

    /** Swaps the stock warhead once for another of at most MAX_PAYLOAD_KT. */
    public Component loadWarhead(Warhead w)
    {
        lastOk = false;
        if(countdown >= 0)
            return err("Launch in progress");
        if(!loaded)
            return err("Load a V-1 first");
        // Only one swap is allowed per loaded V-1; warheadId is cleared again by unload and
        // launch.
        if(warheadId != null)
            return err("Warhead already swapped");
        if(w.yieldKt() > MAX_PAYLOAD_KT)
            return err(w.name() + " is too heavy for a V-1 (max " + Warhead.formatYield(MAX_PAYLOAD_KT) + ")");
        // The stock id is rejected so that warheadId stays null for the stock charge, which keeps
        // unload from returning a stock warhead item.
        if(w.id().equals(DEFAULT_WARHEAD))
            return err("That's already the stock warhead");
        warheadId = w.id();
        lastOk = true;
        changed();
        return ok("Warhead swapped: " + w.name() + " (" + w.formattedYield() + ")");
    }

    /** Programs a designator target, or null clears it (fly the fixed range/heading). */
    public Component setTarget(BlockPos t)
    {
        if(countdown >= 0)
            return err("Launch in progress");
        if(t == null)
        {
            target = null;
            changed();
            return ok("Target cleared - flying " + RANGES[rangeIndex] + " blocks straight ahead");
        }
        // Distance is measured from the controller. An out-of-range target is still stored and
        // only flagged here; problem() then blocks the launch.
        int d = horizontalDistance(t);
        target = t.immutable();
        changed();
        return ok("Target programmed: " + t.toShortString() + ", " + d + " blocks" + (d > MAX_RANGE ? " - OUT OF RANGE (" + MAX_RANGE + ")" : ""));
    }

    /** Cycles the flight distance. */
    public Component cycleRange()
    {
        // Wraps from index 5 (2500) back to 0 (150). There is no countdown check; launch reads
        // rangeIndex only when it fires.
        rangeIndex = (rangeIndex + 1) % RANGES.length;
        changed();
        return ok("Flight distance: " + RANGES[rangeIndex] + " blocks" + (target != null ? " (ignored while a designator target is set)" : " " + facing().getName()));
    }

    /** Empties the ramp, returning the V-1 and any swapped warhead as items. */
    public List<ItemStack> unload()
    {
        List<ItemStack> out = new ArrayList<>();
        if(loaded)
            out.add(new ItemStack(ModRegistry.V1_ITEM.get()));
        // A swapped warhead is returned only if its id still resolves; the item is then looked up
        // by the same id in the warhead item registry.
        if(warheadId != null && Warheads.get(warheadId) != null)
            out.add(new ItemStack(ModRegistry.WARHEADS.get(warheadId).get()));
        loaded = false;
        warheadId = null;
        // Clearing the countdown stops a pending launch when the ramp is emptied mid-countdown.
        countdown = -1;
        releaseChunk();
        changed();
        return out;
    }

    // --- status / launch ------------------------------------------------------------------------

    public List<Component> status()
    {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("=== V-1 Launch Ramp ===").withStyle(ChatFormatting.GOLD));
        lines.add(line("V-1", loaded ? "loaded" : null));
        lines.add(line("Warhead", warhead().name() + " (" + warhead().formattedYield() + ")"));
        lines.add(line("Guidance", target != null ? "target " + target.toShortString() + " - " + horizontalDistance(target) + " blocks" : RANGES[rangeIndex] + " blocks " + facing().getName()));
        Component p = problem();
        // READY is shown only when problem() finds nothing blocking.
        lines.add(p == null ? Component.literal("READY - launch key or redstone").withStyle(ChatFormatting.GREEN) : p);
        lines.add(V1RampBlock.hint());
        return lines;
    }

    /** Starts the countdown (no-op-with-message when not ready, already counting down or the target is too close). */
    public Component startLaunch()
    {
        if(countdown >= 0)
            return err("Countdown already running");
        Component p = problem();
        if(p != null)
            return p;
        countdown = COUNTDOWN;
        // The ticket is requested only once per countdown; hold's result records whether one was
        // actually taken.
        if(!holdingChunk)
            holdingChunk = ChunkHold.hold(level, worldPosition);
        changed();
        return Component.literal("V-1 catapult pressurising...").withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
    }

    private Component problem()
    {
        // Checks run in order and the first failure is returned: no V-1, target beyond 2500,
        // target closer than 40, then no open sky above the controller.
        if(!loaded)
            return err("No V-1 on the ramp");
        if(target != null && horizontalDistance(target) > MAX_RANGE)
            return err("Target out of range (max " + MAX_RANGE + ")");
        if(target != null && horizontalDistance(target) < 40)
            return err("Target too close (min 40 blocks)");
        if(level != null && !level.canSeeSky(worldPosition.above()))
            return err("Ramp needs open sky");
        return null;
    }

    private int horizontalDistance(BlockPos t)
    {
        double dx = t.getX() - worldPosition.getX(), dz = t.getZ() - worldPosition.getZ();
        // Truncated horizontal Euclidean distance from the controller, ignoring Y; dx = 30, dz =
        // 40 gives 50.
        return (int) Math.sqrt(dx * dx + dz * dz);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, V1RampBlockEntity ramp)
    {
        // Idle ramps, marked by a negative countdown, and non-server levels do nothing.
        if(ramp.countdown < 0 || !(level instanceof ServerLevel server))
            return;
        // The problem is re-evaluated every tick, so losing the V-1, sky access or target range
        // mid-countdown aborts the launch and frees the chunk.
        if(ramp.problem() != null)
        {
            ramp.announceNearby(Component.literal("Launch aborted: ").withStyle(ChatFormatting.RED).append(ramp.problem()));
            ramp.countdown = -1;
            ramp.releaseChunk();
            ramp.changed();
            return;
        }
        if(ramp.countdown % 10 == 0)
        {
            // Every 10 ticks the pitch climbs from 0.5 at countdown 100 to 1.0 at countdown 0,
            // since (100 − 0) / 200 = 0.5.
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.2f, 0.5f + (COUNTDOWN - ramp.countdown) / 200f);
            server.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 8, 0.6, 0.2, 0.6, 0.03);
        }
        // Announces 5, 4, 3, 2 and 1 at countdown 100, 80, 60, 40 and 20; zero is skipped.
        if(ramp.countdown % 20 == 0 && ramp.countdown > 0)
            ramp.announceNearby(Component.literal("V-1 launch in " + (ramp.countdown / 20)).withStyle(ChatFormatting.YELLOW));
        // Post-decrement means the launch fires on the tick that sees 0, so a countdown started at
        // 100 spans 101 ticks.
        if(ramp.countdown-- == 0)
            ramp.launch(server);
    }

    private void launch(ServerLevel server)
    {
        Vec3 start = V1RampBlock.v1Point(worldPosition, facing());
        BlockPos dest;
        if(target != null)
            dest = target.above();
        else
        {
            Direction f = facing();
            int range = RANGES[rangeIndex];
            // The fixed range projects straight along the facing from the controller.
            int x = worldPosition.getX() + f.getStepX() * range, z = worldPosition.getZ() + f.getStepZ() * range;
            // Chunk coordinates are x >> 4 and z >> 4. The surface height is read only when that
            // chunk is present; otherwise the ramp's own Y is used.
            int y = server.hasChunk(x >> 4, z >> 4) ? server.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) : worldPosition.getY();
            dest = new BlockPos(x, y, z);
        }

        // The warhead is resolved before the reset below clears warheadId.
        Warhead w = warhead();
        FlightManager.launch(server, new V1Entity(server, start, V1RampBlock.railEnd(worldPosition, facing()), dest, w));
        server.playSound(null, worldPosition, ModSounds.CATAPULT.get(), SoundSource.BLOCKS, 6f, 1f);
        server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, start.x, start.y, start.z, 40, 1.2, 0.3, 1.2, 0.02);
        announceNearby(Component.literal("V-1 away!").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        NukeManager.broadcast(server, Component.literal("\u26a0 Flying bomb launched near " + worldPosition.getX() + ", " + worldPosition.getZ()).withStyle(ChatFormatting.RED));

        // target and rangeIndex are kept, so the next V-1 flies the same guidance.
        loaded = false;
        warheadId = null;
        countdown = -1;
        releaseChunk();
        changed();
    }

    // --- runtime state queries ------------------------------------------------------------------

    /** "T-3 s" while counting down, "READY" when a launch would start now, else the blocking problem. */
    public String statusLine()
    {
        if(countdown >= 0)
            return "T-" + (countdown / 20 + 1) + " s";
        Component p = problem();
        return p == null ? "READY" : p.getString();
    }

    /** Launch would succeed if started now (a countdown already in progress does not count). */
    public boolean isReady()
    {
        return countdown < 0 && problem() == null;
    }

    /** The programmed designator target, or null. */
    public BlockPos target()
    {
        return target;
    }

    /** "x, z" when a target is programmed, else distance + heading of the fixed range. */
    public String guidanceText()
    {
        return target != null ? target.getX() + ", " + target.getZ() : RANGES[rangeIndex] + " m " + facing().getName();
    }

    /**
     * Aborts a running countdown and releases the chunk ticket. Fails only when there is
     * nothing to abort.
     */
    public Component abort()
    {
        if(countdown < 0)
            return err("Nothing to abort");
        countdown = -1;
        releaseChunk();
        changed();
        return ok("Launch aborted");
    }

    public void announceNearby(Component msg)
    {
        if(level == null)
            return;
        for(Player p : level.players())
            if(p.blockPosition().distSqr(worldPosition) < 96 * 96)
                p.displayClientMessage(msg, false);
    }

    // --- sync / persistence ---------------------------------------------------------------------

    private void changed()
    {
        setChanged();
        if(level != null)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private static Component ok(String s)
    {
        return Component.literal(s).withStyle(ChatFormatting.GREEN);
    }

    private static Component err(String s)
    {
        return Component.literal(s).withStyle(ChatFormatting.RED);
    }

    private static Component line(String k, String v)
    {
        // A null value is shown as a dark-red "-".
        return Component.literal(k + ": ").withStyle(ChatFormatting.GRAY).append(Component.literal(v == null ? "-" : v).withStyle(v == null ? ChatFormatting.DARK_RED : ChatFormatting.WHITE));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Loaded", loaded);
        // Warhead and Target are written only when set; loadAdditional treats their absence as
        // null.
        if(warheadId != null)
            tag.putString("Warhead", warheadId);
        if(target != null)
            tag.putLong("Target", target.asLong());
        tag.putInt("Range", rangeIndex);
        tag.putInt("Countdown", countdown);
        tag.putBoolean("HoldingChunk", holdingChunk);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.loadAdditional(tag, registries);
        loaded = tag.getBoolean("Loaded");
        warheadId = tag.contains("Warhead") ? tag.getString("Warhead") : null;
        target = tag.contains("Target") ? BlockPos.of(tag.getLong("Target")) : null;
        // floorMod keeps any stored int in bounds: -1 becomes 5 and 8 becomes 2.
        rangeIndex = Math.floorMod(tag.getInt("Range"), RANGES.length);
        // A missing Countdown key means idle (-1) rather than getInt's default of 0, which would
        // fire a launch on the first tick.
        countdown = tag.contains("Countdown") ? tag.getInt("Countdown") : -1;
        holdingChunk = tag.getBoolean("HoldingChunk");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries)
    {
        // Sends the full saved state, not just metadata, so clients see the loaded flag, warhead
        // and countdown.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket()
    {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
