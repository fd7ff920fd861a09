/*
 * Holds one launch pad or silo's state: the loaded missile tier, the mated warhead id and the
 * programmed target, plus a countdown that the static serverTick advances until it spawns a
 * missile flight. The player actions (loadMissile, loadWarhead, setTarget, unload, startLaunch,
 * abort) validate their input and return a green or red chat message. problem() is the one
 * readiness check shared by status, startLaunch, statusLine, isReady and every countdown tick.
 * Successful actions, the launch and aborts end in changed(), which pushes the full saved tag to
 * clients for the animation and status. While counting down, the pad keeps its chunk loaded
 * through ChunkHold.
 */
package nl.fenbera.tsar.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.Config;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

/**
 * Launch Pad state machine:
 *   1. Load a missile (tier-gated by pad tier).
 *   2. Mate a warhead the missile can carry.
 *   3. Program the target (designator item or command).
 *   4. Launch key / redstone pulse - rejected when the configuration is inconsistent.
 * A successful launch consumes the missile and warhead.
 */
public class LaunchPadBlockEntity extends BlockEntity {

    /**
     * Null means an empty pad; openFraction, unload and problem() each treat null as nothing
     * loaded.
     */
    private MissileTier missile;
    /**
     * Kept as a registry id string so it persists directly; loadAdditional drops ids that no
     * longer resolve.
     */
    private String warheadId;
    /**
     * Range uses only X and Z; Y matters only for the impact point built in launch.
     */
    private BlockPos target;

    /**
     * One tick is removed per server tick, and launch fires on the tick it reads 0, so a 60-tick
     * countdown takes 61 ticks.
     */
    private int countdown = -1;   // ticks remaining; -1 = idle
    /**
     * Set to game time plus countdown by startLaunch; openFraction uses it to time the reopening.
     */
    private long launchAt = -1;   // world game-time of liftoff
    private long loadedAt;        // game-time the missile was loaded - drives the load animation

    /** Animation progress 0..1 of the pad opening, for the given game time. */
    public float openFraction(float time) {
        if (missile == null) return 1.0f;
        if (launchAt >= 0) {                                                // launching: open again just before liftoff
            // Example with launchAt 1000: the fraction stays 0 until tick 950, reaches 0.5 at 970
            // and 1 at 990.
            return Mth.clamp((time - (launchAt - 50)) / 40.0f, 0.0f, 1.0f);
        }
        float dt = time - loadedAt;                                         // loading: close over 30 ticks
        // Example: 15 ticks after loading gives 1 - 15/30 = 0.5, half closed.
        return 1.0f - Mth.clamp(dt / 30.0f, 0.0f, 1.0f);
    }

    public boolean isSilo() {
        return getBlockState().getBlock() instanceof LaunchPadBlock lb && lb.isSilo();
    }
    /**
     * Saved to NBT, so a pad reloaded mid-countdown still knows to release its ticket.
     */
    private boolean holdingChunk; // server: this pad forces its chunk loaded during a countdown
    /**
     * Reset to false at the start of loadMissile and loadWarhead and set true only on success; not
     * saved.
     */
    private boolean lastOk;

    public LaunchPadBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.LAUNCH_PAD_BE.get(), pos, state);
    }

    public MissileTier missile() {
        return missile;
    }

    public Warhead warhead() {
        // An explicit warhead wins; a V-2 with none mated falls back to its built-in amatol
        // warhead, so problem() counts it as armed.
        if (warheadId != null) return Warheads.get(warheadId);
        return missile == MissileTier.V2 ? Warheads.get("v2_amatol") : null;
    }

    public BlockPos target() {
        return target;
    }

    public boolean isCountingDown() {
        return countdown >= 0;
    }

    public boolean lastActionOk() {
        return lastOk;
    }

    // ==================== Loading ====================

    public Component loadMissile(MissileTier tier) {
        lastOk = false;
        if (isCountingDown()) return err("Launch in progress");
        if (missile != null) return err("A missile is already loaded (sneak + empty hand to unload)");
        // WWII blocks are checked first, so they give their own message before the generic tier
        // check.
        if (getBlockState().getBlock() instanceof LaunchPadBlock wb && wb.isWw2() && tier != MissileTier.V2)
            return err("This WWII " + (wb.isSilo() ? "bunker" : "firing table") + " only launches the V-2");
        // Rejects when the missile's launch tier is above the block's tier or the missile is
        // longer than the block allows, e.g. a tier 3 missile on a tier 2 pad.
        if (getBlockState().getBlock() instanceof LaunchPadBlock pb
                && (tier.launchTier > pb.tier() || tier.length() > pb.maxLength()))
            return err(tier.label + " is a tier " + MissileTier.roman(tier.launchTier) + " missile - this "
                    + (pb.isSilo() ? "silo" : "pad") + " is tier " + MissileTier.roman(pb.tier())
                    + ". Use a tier " + MissileTier.roman(tier.launchTier) + " (or higher) launch pad or silo");
        // A warhead may be mated before the missile, so its weight is checked here instead of in
        // loadWarhead.
        Warhead w = warheadId == null ? null : Warheads.get(warheadId);
        if (w != null && !tier.canCarry(w)) return err(w.name() + " is too heavy for this missile");
        missile = tier;
        // Restarts the closing animation; clearing launchAt sends openFraction down its loading
        // branch.
        loadedAt = level == null ? 0 : level.getGameTime();
        launchAt = -1;
        lastOk = true;
        changed();
        return ok("Missile loaded: " + WarheadTooltip.label(tier) + " (range " + tier.range + ")");
    }

    public Component loadWarhead(Warhead w) {
        lastOk = false;
        if (isCountingDown()) return err("Launch in progress");
        if (warheadId != null) return err("A warhead is already loaded");
        // Same weight rule as loadMissile, but checked from the warhead side when a missile is
        // already present.
        if (missile != null && !missile.canCarry(w)) return err(w.name() + " is too heavy for this missile");
        warheadId = w.id();
        lastOk = true;
        changed();
        return ok("Warhead mated: " + w.name() + " (" + w.formattedYield() + ")");
    }

    /** Target designator sets the target; in range is reported, out of range is a problem. */
    public Component setTarget(BlockPos t) {
        if (isCountingDown()) return err("Launch in progress");
        // Any target is accepted; range and minimum distance are enforced later by problem().
        target = t.immutable();
        changed();
        // Must follow the assignment, since horizontalDistance reads the target field.
        int d = horizontalDistance();
        String rangeNote = missile == null ? ""
                : (d > missile.range ? " - OUT OF RANGE (" + missile.range + ")" : " - in range");
        return ok("Target programmed: " + t.toShortString() + ", " + d + " blocks" + rangeNote);
    }

    /** Returns the returned items for empty-hand recovery (missile item + warhead item). */
    public java.util.List<ItemStack> unload() {
        // During a countdown this stays empty and nothing is cleared. Otherwise both slots are
        // cleared even when no item is produced, and the target is kept. A V-2's built-in warhead
        // has no id, so it returns no warhead item.
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        if (isCountingDown()) return out;
        if (missile != null) out.add(new ItemStack(ModRegistry.MISSILES.get(missile).get()));
        // Warhead ids without a registered item are dropped without returning anything.
        if (warheadId != null && ModRegistry.WARHEADS.containsKey(warheadId))
            out.add(new ItemStack(ModRegistry.WARHEADS.get(warheadId).get()));
        missile = null;
        warheadId = null;
        changed();
        return out;
    }

    // ==================== Status & launch ====================

    public java.util.List<Component> status() {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        // Goes through warhead() so a V-2's built-in warhead is listed.
        Warhead w = warhead();
        lines.add(Component.literal("=== Launch Pad ===").withStyle(ChatFormatting.GOLD));
        lines.add(line("Missile", missile == null ? null
                : WarheadTooltip.label(missile) + " (range " + missile.range + ")"));
        lines.add(line("Warhead", w == null ? null : w.name() + " (" + w.formattedYield() + ")"));
        lines.add(line("Target", target == null ? null
                : target.toShortString() + " - " + horizontalDistance() + " blocks"));
        // The same check startLaunch uses, so READY is shown exactly when a launch would be
        // accepted.
        Component problem = problem();
        lines.add(problem == null
                ? Component.literal("READY - use the launch key or a redstone pulse").withStyle(ChatFormatting.GREEN)
                : problem);
        return lines;
    }

    private static Component line(String k, String v) {
        // A null value renders as a dark red "-", marking an empty slot.
        return Component.literal(k + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(v == null ? "-" : v)
                        .withStyle(v == null ? ChatFormatting.DARK_RED : ChatFormatting.WHITE));
    }

    public Component startLaunch(net.minecraft.world.entity.player.Player who) {
        if (isCountingDown()) return err("Countdown already running");
        Component problem = problem();
        if (problem != null) return problem;
        // Seconds to ticks, e.g. 10 s becomes 200.
        countdown = Config.COUNTDOWN_SECONDS.get() * 20;
        launchAt = level == null ? -1 : level.getGameTime() + countdown;
        // The guard stops a second ticket; the flag keeps whatever ChunkHold.hold reports.
        if (!holdingChunk) holdingChunk = ChunkHold.hold(level, worldPosition);
        changed();
        // Never null here, because problem() has already confirmed a warhead and a target.
        Warhead w = warhead();
        return Component.literal("\u2622 Launch sequence initiated: " + w.name() + " -> " + target.toShortString())
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
    }

    /** Why the pad cannot launch right now, or null when ready. */
    private Component problem() {
        // Checks run in order and the first failure is reported; the null checks must come before
        // canCarry, which dereferences both.
        if (missile == null) return err("No missile loaded");
        if (warhead() == null) return err("No warhead loaded");
        if (target == null) return err("No target - program one with the target designator");
        if (!missile.canCarry(warhead())) return err("Warhead too heavy for this missile");
        if (horizontalDistance() > missile.range)
            return err("Target out of range (" + horizontalDistance() + " > " + missile.range + ")");
        // Targets closer than 16 blocks horizontally are refused.
        if (horizontalDistance() < 16) return err("Target too close to the pad");
        // The sky must be visible from the block above the pad.
        if (level != null && !level.canSeeSky(worldPosition.above()))
            return err("Launch path obstructed - pad needs open sky");
        return null;
    }

    private int horizontalDistance() {
        if (target == null) return 0;
        double dx = target.getX() - worldPosition.getX();
        double dz = target.getZ() - worldPosition.getZ();
        // Truncates toward zero: dx 3, dz 4 gives 5; dx 1, dz 1 gives 1.
        return (int) Math.sqrt(dx * dx + dz * dz);
    }

    // ==================== Server tick ====================

    public static void serverTick(Level level, BlockPos pos, BlockState state, LaunchPadBlockEntity pad) {
        // Idle pads and client-side ticks do nothing.
        if (pad.countdown < 0 || !(level instanceof ServerLevel server)) return;
        // Re-checked every tick, so a condition that turns false, such as blocked sky, cancels the
        // countdown, clears launchAt and frees the chunk.
        if (pad.problem() != null) {
            pad.announceNearby(Component.literal("Launch aborted: ").withStyle(ChatFormatting.RED)
                    .append(pad.problem()));
            pad.countdown = -1;
            pad.launchAt = -1;
            pad.releaseChunk();
            pad.changed();
            return;
        }
        // Announces once per whole second: 200 ticks says "T-minus 10". Nothing is announced at 0.
        if (pad.countdown % 20 == 0 && pad.countdown > 0) {
            pad.announceNearby(Component.literal("T-minus " + (pad.countdown / 20)).withStyle(ChatFormatting.YELLOW));
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.BLOCKS, 1.5f, 0.7f);
        }
        // final seconds: venting
        if (pad.countdown < 60) {
            // Venting particles run for the last 60 ticks, i.e. the final 3 seconds.
            server.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    6, 0.8, 0.1, 0.8, 0.05);
        }
        // Post-decrement, so launch runs when the value was 0 and countdown is already -1.
        if (pad.countdown-- == 0) pad.launch(server);
    }

    private void launch(ServerLevel server) {
        Warhead w = warhead();
        // Silo or pad blocks supply their own launch point; anything else launches from the top
        // centre of this block.
        Vec3 start = getBlockState().getBlock() instanceof LaunchPadBlock lb
                ? lb.launchPoint(worldPosition)
                : new Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5);
        // Aims at the centre of the block one above the target.
        Vec3 end = new Vec3(target.getX() + 0.5, target.getY() + 1.0, target.getZ() + 0.5);
        MissileEntity m = new MissileEntity(server, start, end, missile, w);
        // FlightManager takes over the missile entity from here.
        nl.fenbera.tsar.entity.FlightManager.launch(server, m);
        server.playSound(null, worldPosition, ModSounds.ROCKET_LAUNCH.get(), SoundSource.BLOCKS, 16.0f, 1.0f);
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, start.x, start.y, start.z, 1, 0, 0, 0, 0);
        server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, start.x, start.y, start.z, 60, 1.5, 0.3, 1.5, 0.02);
        announceNearby(Component.literal("LAUNCH!").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        // Unlike announceNearby, this goes through NukeManager.broadcast and names the pad's X and
        // Z.
        nl.fenbera.tsar.nuke.NukeManager.broadcast(server,
                Component.literal("\u26a0 Ballistic missile launch detected near " + worldPosition.getX()
                        + ", " + worldPosition.getZ()).withStyle(ChatFormatting.RED));
        // The target is kept, so reloading a missile and warhead is enough to fire at the same
        // spot again.
        missile = null;
        warheadId = null; // missile consumed in flight
        countdown = -1;
        releaseChunk();
        changed();
    }

    // ==================== Chunk hold ====================

    /** Drop the chunk-loading ticket if this pad holds one. Safe to call any number of times. */
    public void releaseChunk() {
        // The flag is cleared either way, so repeated calls release at most once.
        if (holdingChunk) ChunkHold.release(level, worldPosition);
        holdingChunk = false;
    }

    // ==================== Display status ====================

    public String statusLine() {
        // Rounds up to whole seconds: 199 ticks shows T-10, 0 ticks shows T-1.
        if (countdown >= 0) return "T-" + (countdown / 20 + 1) + " s";
        Component p = problem();
        return p == null ? "READY" : p.getString();
    }

    public boolean isReady() {
        return countdown < 0 && problem() == null;
    }

    // ==================== Abort ====================

    public Component abort() {
        // Missile, warhead and target stay loaded; only the countdown, launch time and chunk
        // ticket are cleared.
        if (countdown < 0) return err("Nothing to abort");
        countdown = -1;
        launchAt = -1;
        releaseChunk();
        changed();
        return ok("Launch aborted");
    }

    // ==================== Plumbing ====================

    public void announceNearby(Component msg) {
        if (level == null) return;
        for (net.minecraft.world.entity.player.Player p : level.players()) {
            // Only players within 96 blocks (squared distance below 9216) see the message.
            if (p.blockPosition().distSqr(worldPosition) < 96 * 96) p.displayClientMessage(msg, false);
        }
    }

    private void changed() {
        setChanged();
        // Notifies clients, which receive the full tag from getUpdatePacket and getUpdateTag.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private static Component ok(String s) {
        return Component.literal(s).withStyle(ChatFormatting.GREEN);
    }

    private static Component err(String s) {
        return Component.literal(s).withStyle(ChatFormatting.RED);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stored by enum name and read back with MissileTier.byName.
        if (missile != null) tag.putString("Missile", missile.name());
        if (warheadId != null) tag.putString("Warhead", warheadId);
        if (target != null) tag.putLong("Target", target.asLong());
        tag.putInt("Countdown", countdown);
        tag.putLong("LaunchAt", launchAt);
        tag.putLong("LoadedAt", loadedAt);
        tag.putBoolean("HoldingChunk", holdingChunk);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        missile = tag.contains("Missile") ? MissileTier.byName(tag.getString("Missile")) : null;
        warheadId = tag.contains("Warhead") ? tag.getString("Warhead") : null;
        // Ids with no matching Warhead are dropped, so the pad loads as having no mated warhead.
        if (warheadId != null && Warheads.get(warheadId) == null) warheadId = null;
        target = tag.contains("Target") ? BlockPos.of(tag.getLong("Target")) : null;
        // A missing key falls back to -1, the idle value.
        countdown = tag.contains("Countdown") ? tag.getInt("Countdown") : -1;
        launchAt = tag.contains("LaunchAt") ? tag.getLong("LaunchAt") : -1;
        // Missing keys read as 0 and false.
        loadedAt = tag.getLong("LoadedAt");
        holdingChunk = tag.getBoolean("HoldingChunk");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the same fields that are saved to disk.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
