// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The client's view of one server level, in the same process: blocks, heights and time are read from the
 * server level; block entities are client copies loaded from the server's update packet or tag; entities
 * are client copies that take the server's synched data and tick here with isClientSide true.
 */
public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -4096, -3.0E7, 3.0E7, 4096, 3.0E7);
    private final Level server;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Entity, Entity> copies = new LinkedHashMap<>();
    public final Map<ParticleOptions, Integer> particles = new HashMap<>();
    public LocalPlayer player;

    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.server = server;
    }

    public Level server() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return server.getHeight(type, x, z);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    /** The client copy; made when first seen (the chunk brings its block entities), dropped when the server's is gone. */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (server.getBlockEntity(pos) == null) return drop(pos);
        BlockEntity copy = blockEntities.get(pos);
        return copy != null ? copy : blockUpdated(server, pos);
    }

    /** A block update sent by the server: the client copy loads the block entity's update packet (or tag). */
    public BlockEntity blockUpdated(Level from, BlockPos pos) {
        if (from != server) return null;
        BlockEntity source = server.getBlockEntity(pos);
        BlockPos key = pos.immutable();
        if (source == null) return drop(key);
        BlockEntity copy = blockEntities.get(key);
        if (copy == null || copy.getType() != source.getType()) {
            copy = source.getType().create(key, source.getBlockState());
            if (copy == null) return null;
            copy.setLevel(this);
            blockEntities.put(key, copy);
        } else {
            copy.setBlockState(source.getBlockState());
        }
        CompoundTag tag = source.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket p
                ? p.getTag() : source.getUpdateTag(registryAccess());
        copy.handleUpdateTag(tag, registryAccess());
        return copy;
    }

    private BlockEntity drop(BlockPos pos) {
        BlockEntity gone = blockEntities.remove(pos);
        if (gone != null) gone.setRemoved();
        return null;
    }

    public Iterable<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }

    @Override
    public List<? extends Player> players() {
        // Only the local player; Minecraft's lists every player entity the client holds.
        return player == null ? List.of() : List.of(player);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        // Counted, not spawned; Minecraft passes particles to the particle engine.
        particles.merge(particle, 1, Integer::sum);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean alwaysShow, double x, double y, double z,
            double vx, double vy, double vz) {
        particles.merge(particle, 1, Integer::sum);
    }

    /** One client tick: entity copies follow the server's entities, then tick here; the player follows its server player. */
    @Override
    public void tickEntities() {
        Set<Entity> live = new LinkedHashSet<>();
        // Other players get no client copy here, unlike Minecraft, where they are client entities
        // too.
        for (Entity e : server.getEntitiesOfClass(Entity.class, EVERYWHERE))
            if (!(e instanceof Player)) live.add(e);
        copies.entrySet().removeIf(en -> {
            boolean gone = !live.contains(en.getKey());
            if (gone) en.getValue().discard();
            return gone || en.getValue().isRemoved();
        });
        for (Entity e : live) {
            Entity copy = copies.get(e);
            if (copy == null) {
                copy = e.getType().create(this);
                if (copy == null) continue;
                copy.load(e.saveWithoutId(new CompoundTag()));
                copies.put(e, copy);
                addFreshEntity(copy);
            } else {
                copy.setPos(e.getX(), e.getY(), e.getZ());
                copy.setYRot(e.getYRot());
                copy.setXRot(e.getXRot());
            }
            copy.getEntityData().assignValues(e.getEntityData());
        }
        super.tickEntities();
        if (player != null) {
            player.follow();
            player.tick();
        }
    }
}
