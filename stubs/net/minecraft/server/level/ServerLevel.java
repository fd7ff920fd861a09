// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    private static final String LEVEL_DAT = "level.dat";
    private record ScheduledTick(BlockPos pos, Block block, long due, long seq) {}

    private final MinecraftServer server;
    private final Map<String, CompoundTag> save;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Set<Long> forced = new HashSet<>();
    private final PriorityQueue<ScheduledTick> blockTicks =
            new PriorityQueue<>(Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::seq));
    private final Set<List<Object>> scheduled = new HashSet<>();
    private long tickSeq;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedData) {
        super(dimension, false);
        this.server = server;
        this.save = savedData;
        this.dataStorage = new DimensionDataStorage(savedData, server.registryAccess());
        gameTime = savedData.getOrDefault(LEVEL_DAT, new CompoundTag()).getLong("Time");
    }

    /** Saves the level's saved data and its game time (kept as "level.dat" beside the saved data). */
    public void save() {
        dataStorage.save();
        CompoundTag level = new CompoundTag();
        level.putLong("Time", gameTime);
        save.put(LEVEL_DAT, level);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public ServerPlayer getPlayerByUUID(UUID id) {
        for (ServerPlayer p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(id)) return e;
        return null;
    }

    public boolean setChunkForced(int cx, int cz, boolean add) {
        long key = ChunkPos.asLong(cx, cz);
        // Forced chunks live only in memory and save does not write them, unlike Minecraft, which
        // keeps them in saved data.
        if (!add) return forced.remove(key);
        getChunk(cx, cz);
        return forced.add(key);
    }

    public Set<Long> getForcedChunks() { return Collections.unmodifiableSet(forced); }

    public boolean isPositionEntityTicking(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        // A forced chunk, or one within VIEW_DISTANCE chunks of a player on both axes, counts as
        // ticking here in place of Minecraft's chunk ticket levels.
        if (forced.contains(ChunkPos.asLong(cx, cz))) return true;
        for (ServerPlayer p : players()) {
            BlockPos b = p.blockPosition();
            if (Math.abs((b.getX() >> 4) - cx) <= VIEW_DISTANCE && Math.abs((b.getZ() >> 4) - cz) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        if (scheduled.add(List.of(pos.immutable(), block)))
            blockTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(1, delay), tickSeq++));
    }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        double range = volume > 1 ? 16.0 * volume : 16.0;
        // Sounds are added to each nearby player's sounds list instead of being sent as a packet;
        // the range rule matches Minecraft's.
        for (ServerPlayer p : players())
            if (p != except && p.distanceToSqr(x, y, z) < range * range)
                p.sounds.add(new Player.HeardSound(sound, source, x, y, z, volume, pitch));
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players())
            if (sendParticles(p, type, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean force, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) {
        double range = force ? 512 : 32;
        if (player.level() != this || player.distanceToSqr(x, y, z) >= range * range) return false;
        // Only the particle type is recorded on the player; Minecraft sends a packet with
        // position, count, spread and speed.
        player.particles.add(type);
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        // The block change reaches the client by calling its level directly when one exists, not
        // by a packet.
        ClientLevel client = Minecraft.getInstance().level;
        if (client != null) client.blockUpdated(this, pos);
    }

    public void tick() {
        gameTime++;
        while (!blockTicks.isEmpty() && blockTicks.peek().due() <= gameTime) {
            ScheduledTick t = blockTicks.poll();
            scheduled.remove(List.of(t.pos(), t.block()));
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        tickEntities();
        tickBlockEntities();
    }

    @Override
    protected void tickEntity(Entity e) {
        super.tickEntity(e);
        if (e instanceof ServerPlayer p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
    }
}
