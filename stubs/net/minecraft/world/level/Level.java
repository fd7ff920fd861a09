// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Chunks here live in one in-memory map, are created empty on first access and are never unloaded,
 * unlike the game's chunk source, which loads, generates and saves them.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    protected static final int VIEW_DISTANCE = 10;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registries = new RegistryAccess();
    private DamageSources damageSources;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return isClientSide; }

    public RandomSource getRandom() { return random; }

    public RegistryAccess registryAccess() { return registries; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public MinecraftServer getServer() { return null; }

    public long getGameTime() { return gameTime; }

    /**
     * Every dimension spans -64 to 320 in this stub, whereas the game reads the range from the
     * dimension type, so the Nether, for example, spans 0 to 256.
     */
    public int getMinBuildHeight() { return -64; }

    public int getMaxBuildHeight() { return 320; }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public abstract List<? extends Player> players();

    public LevelChunk getChunk(int cx, int cz) {
        return chunks.computeIfAbsent(ChunkPos.asLong(cx, cz), k -> new LevelChunk(this));
    }

    /**
     * A chunk counts as loaded once it has been created, or when it lies within 10 chunks of any
     * player on both axes, while the game reports only chunks that are actually loaded.
     */
    public boolean hasChunk(int cx, int cz) {
        if (chunks.containsKey(ChunkPos.asLong(cx, cz))) return true;
        for (Player p : players()) {
            BlockPos b = p.blockPosition();
            if (Math.abs((b.getX() >> 4) - cx) <= VIEW_DISTANCE && Math.abs((b.getZ() >> 4) - cz) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    public boolean isLoaded(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    private LevelChunk chunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the bounds this stub gives plain air, where the game gives void air.
        return isInWorldBounds(pos) ? chunkAt(pos).getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        if (!isInWorldBounds(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = chunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        boolean moving = (flags & 64) != 0;
        chunk.setBlockState(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        BlockEntity be = chunk.getBlockEntity(pos);
        if (be != null) {
            if (!state.is(old.getBlock()) || !state.hasBlockEntity()) removeBlockEntity(pos);
            else be.setBlockState(state);
        }
        if (!isClientSide) state.onPlace(this, pos, old, moving);
        if (state.hasBlockEntity() && getBlockState(pos) == state && getBlockEntity(pos) == null) {
            BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursion > 0) {
            int f = flags & ~(Block.UPDATE_NEIGHBORS | 32);
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState ns = getBlockState(n);
                BlockState updated = ns.updateShape(d.getOpposite(), getBlockState(pos), this, n, pos);
                if (updated != ns) setBlock(n, updated, f, recursion - 1);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (moving ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir() || !setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) return false;
        if (drop) Block.dropResources(state, this, pos);
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        if (isClientSide) return;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, from, pos, false);
        }
    }

    /**
     * Does nothing here, whereas on a server the game passes the change on so that clients receive
     * it.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (!isInWorldBounds(pos)) return null;
        BlockEntity be = chunkAt(pos).getBlockEntity(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockEntity old = chunkAt(be.getBlockPos()).getBlockEntity(be.getBlockPos());
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        chunkAt(be.getBlockPos()).setBlockEntity(be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = chunkAt(pos).removeBlockEntity(pos);
        if (be != null) be.setRemoved();
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z);
    }

    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    public int getSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getSignal(this, pos, dir); }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction);
        explosion.explode();
        return explosion;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * Plays nothing in this stub, whereas a server level sends the sound to nearby players other
     * than the one passed in.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {}

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z,
            double vx, double vy, double vz) {}

    protected void tickEntities() {
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) tickEntity(e);
        entities.removeIf(Entity::isRemoved);
    }

    protected void tickEntity(Entity e) { e.tick(); }

    protected void tickBlockEntities() {
        for (LevelChunk chunk : List.copyOf(chunks.values()))
            for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
                if (be.isRemoved()) continue;
                BlockState state = getBlockState(be.getBlockPos());
                if (state.getBlock() instanceof EntityBlock eb) tickBlockEntity(eb, state, be);
            }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    public enum ExplosionInteraction { NONE, BLOCK, TNT }
}
