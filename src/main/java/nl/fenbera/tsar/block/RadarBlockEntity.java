/*
 * Keeps the radar's current contact list and runs its scan on the server. serverTick first tries
 * once per instance to claim a chunk hold. Then, every 10 game ticks, it either clears all
 * contacts while jammed or rebuilds them from FlightManager.contacts within range. It marks
 * threats, announces new ones by chat and pager, sounds sirens, and sets ALERT on the block state.
 * Blips reach clients through getUpdateTag and getUpdatePacket and are read back in
 * loadAdditional; only the chunk-hold flag goes to disk. The announced set keeps each threat from
 * being announced twice until no threats remain.
 */
package nl.fenbera.tsar.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.item.PagerItem;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;

public class RadarBlockEntity extends BlockEntity {
    /** Ranges come from the placed tier's block. */
    public int range() {
        // When the state is not a RadarBlock, these accessors fall back to the tier 1 values.
        return getBlockState().getBlock() instanceof RadarBlock r ? r.range() : RadarBlock.RANGE[0];
    }

    public int threatRadius() {
        return getBlockState().getBlock() instanceof RadarBlock r ? r.threatRadius() : RadarBlock.THREAT[0];
    }

    public int tier() {
        return getBlockState().getBlock() instanceof RadarBlock r ? r.tier() : 1;
    }

    /**
     * Positions are truncated to ints; tx/tz is the target's horizontal position and etaSeconds is
     * rounded up from the contact's eta.
     */
    public record Blip(String type, String warhead, double yieldKt, int x, int y, int z, int tx, int tz,
                       int etaSeconds, boolean outbound, boolean threat) {
        public int distanceTo(BlockPos p) {
            double dx = x - p.getX(), dz = z - p.getZ();
            // Horizontal distance only, truncated; for example dx 3 and dz 4 give 5.
            return (int) Math.sqrt(dx * dx + dz * dz);
        }
    }

    private final List<Blip> blips = new ArrayList<>();
    /**
     * Keys of threat blips already announced; cleared once a scan finds no threats.
     */
    private final Set<String> announced = new HashSet<>();
    /**
     * chunkChecked is not persisted, so each new instance tries the hold once; holdingChunk is
     * persisted, so a reloaded radar that already holds the chunk skips the claim.
     */
    private boolean holdingChunk, chunkChecked;
    /**
     * Starting far in the past makes the 300-tick siren gap already elapsed on the first threat.
     */
    private long lastSiren = -10000;
    private long jammedUntil;

    /** Block removed: drop the chunk hold. */
    public void releaseChunk() {
        // Released only if this radar claimed the hold; the flag is cleared either way.
        if (holdingChunk) ChunkHold.release(level, worldPosition);
        holdingChunk = false;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Blips are not saved; they are rebuilt on the next scan.
        tag.putBoolean("HoldingChunk", holdingChunk);
    }

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.RADAR_BE.get(), pos, state);
    }

    public List<Blip> blips() {
        return blips;
    }

    public int threats() {
        int n = 0;
        for (Blip b : blips) if (b.threat()) n++;
        return n;
    }

    /** Suppress detection until the given game time. */
    public void jam(long until) {
        // Taking the max means a shorter jam never cuts an ongoing longer one short.
        jammedUntil = Math.max(jammedUntil, until);
    }

    public boolean jammed() {
        // Reports false before the block entity has a level.
        return level != null && level.getGameTime() < jammedUntil;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RadarBlockEntity radar) {
        if (!radar.chunkChecked) {
            radar.chunkChecked = true;
            if (!radar.holdingChunk) {
                // hold reports whether the claim succeeded; a failed claim is not retried during
                // this instance's life.
                radar.holdingChunk = ChunkHold.hold(level, pos);
                radar.setChanged(); // persist the hold flag
            }
        }
        // Scans run only on game times divisible by 10, every half second at 20 ticks per second.
        if (level.getGameTime() % 10 != 0) return;
        if (radar.jammed()) {
            // A client update is sent only if there was something to clear.
            if (!radar.blips.isEmpty()) {
                radar.blips.clear();
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
            }
            if (state.getValue(RadarBlock.ALERT)) level.setBlock(pos, state.setValue(RadarBlock.ALERT, false), Block.UPDATE_ALL);
            return;
        }
        // The ticker is only created on the server, so level is a ServerLevel here.
        ServerLevel server = (ServerLevel) level;
        Vec3 c = Vec3.atCenterOf(pos);

        // Remembered so clients are told when the list has just become empty.
        boolean hadAny = !radar.blips.isEmpty();
        radar.blips.clear();
        int threatR = radar.threatRadius();
        for (FlightManager.Contact k : FlightManager.contacts(server, c, radar.range())) {
            double dx = k.target().x - c.x, dz = k.target().z - c.z;
            // A threat is an inbound contact whose target lies strictly inside the threat radius.
            // Example: tier 1 with radius 400 and a target 300 east and 300 south gives 180000,
            // not below 160000, so no threat.
            boolean threat = dx * dx + dz * dz < (double) threatR * threatR && !k.outbound();
            // eta is divided by 20 and rounded up, so 41 becomes 3 and 40 becomes 2.
            radar.blips.add(new Blip(k.type(), k.warhead(), k.yieldKt(),
                    (int) k.pos().x, (int) k.pos().y, (int) k.pos().z,
                    (int) k.target().x, (int) k.target().z,
                    (int) Math.ceil(k.eta() / 20.0), k.outbound(), threat));
        }

        int threats = radar.threats();
        if (threats > 0) {
            // Scans only run on multiples of 10, so this lock sound plays on every fourth scan
            // while threats last.
            if (level.getGameTime() % 40 == 0)
                level.playSound(null, pos, ModSounds.DESIGNATOR_LOCK.get(), SoundSource.BLOCKS, 2f, 0.5f);
            boolean newThreat = false;
            for (Blip b : radar.blips) {
                // The key ignores position and ETA, so the same missile seen on later scans
                // matches the same entry.
                String key = b.type() + b.tx() + "," + b.tz() + "," + b.warhead();
                // Set.add returns false for a known key, so each threat is announced only once.
                if (b.threat() && radar.announced.add(key)) {
                    newThreat = true;
                    Component msg = Component.literal("⚠ RADAR: incoming " + b.type() + " (" + b.warhead()
                            + "), ETA " + b.etaSeconds() + " s")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
                    for (Player p : level.players())
                        if (p.blockPosition().distSqr(pos) < 16384) p.displayClientMessage(msg, false);
                    // The pager label repeats "I" once per tier, so tier 3 shows "RADAR III".
                    PagerItem.notifyPagers(server, pos,
                            Component.literal("📟 RADAR " + "I".repeat(radar.tier()) + " "
                                    + pos.toShortString() + ": incoming " + b.type() + " ("
                                    + b.warhead() + "), ETA " + b.etaSeconds() + " s")
                                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), null, true);
                }
            }
            // Audible: new threat = immediate siren; re-arm every 15 s if it persists.
            if (newThreat || level.getGameTime() - radar.lastSiren > 300) {
                // Resetting here makes a persisting threat re-sound at most every 300 ticks, while
                // new threats sound at once.
                radar.lastSiren = level.getGameTime();
                for (ServerPlayer p : server.players())
                    if (p.blockPosition().distSqr(pos) < 25600) {
                        p.playNotifySound(ModSounds.AIR_RAID_SIREN.get(), SoundSource.AMBIENT, 1f, 1f);
                        p.displayClientMessage(
                                Component.literal("⚠ INCOMING - take cover!")
                                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
                    }
            }
            // Periodic pager summary every 5 s.
            if (level.getGameTime() % 100 == 0) {
                // The summary names the first threat in list order, which follows the order
                // FlightManager returned.
                Blip first = null;
                for (Blip b : radar.blips) if (b.threat()) { first = b; break; }
                if (first != null)
                    PagerItem.notifyPagers(server, pos, null,
                            Component.literal("📟 " + threats + " inbound - next: " + first.type()
                                    + " ETA " + first.etaSeconds() + " s").withStyle(ChatFormatting.RED), true);
            }
        } else {
            // With no threats left, the same missile can be announced again if it later becomes a
            // threat.
            radar.announced.clear();
        }
        boolean alert = threats > 0;
        // setBlock runs only when ALERT changes; RadarBlock.onRemove treats this as the same
        // block, so the hold and parts stay.
        if (state.getValue(RadarBlock.ALERT) != alert)
            level.setBlock(pos, state.setValue(RadarBlock.ALERT, alert), Block.UPDATE_ALL);
        // Clients are updated whenever there were or are blips, so a list that just emptied still
        // reaches them.
        if (hadAny || !radar.blips.isEmpty()) level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries only blips, never the chunk-hold flag.
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Blip b : blips) {
            CompoundTag t = new CompoundTag();
            t.putString("T", b.type()); t.putString("W", b.warhead());
            t.putDouble("Y", b.yieldKt());
            // The packed order x, y, z, tx, tz, eta must match p[0]..p[5] in loadAdditional.
            t.putIntArray("P", new int[]{b.x(), b.y(), b.z(), b.tx(), b.tz(), b.etaSeconds()});
            t.putBoolean("O", b.outbound()); t.putBoolean("H", b.threat());
            list.add(t);
        }
        tag.put("Blips", list);
        return tag;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // This load serves both disk data, with HoldingChunk and no Blips, and client updates,
        // with Blips and no HoldingChunk; a missing key leaves that field as it is.
        if (tag.contains("HoldingChunk")) holdingChunk = tag.getBoolean("HoldingChunk");
        if (!tag.contains("Blips")) return;
        blips.clear();
        ListTag list = tag.getList("Blips", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int[] p = t.getIntArray("P");
            // Entries with fewer than six packed ints are skipped instead of being read out of
            // bounds.
            if (p.length < 6) continue;
            blips.add(new Blip(t.getString("T"), t.getString("W"), t.getDouble("Y"),
                    p[0], p[1], p[2], p[3], p[4], p[5], t.getBoolean("O"), t.getBoolean("H")));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same blip list.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
