// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    public static final int SURFACE_Y = 63;
    private final Level level;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final int[] top = new int[256];

    public LevelChunk(Level level) {
        this.level = level;
        Arrays.fill(top, Integer.MIN_VALUE);
    }

    /**
     * Positions never set read from this fixed flat layering rather than from world generation.
     */
    private BlockState generated(int y) {
        int min = level.getMinBuildHeight();
        if (y == min) return Blocks.BEDROCK.defaultBlockState();
        if (y < SURFACE_Y - 3) return Blocks.STONE.defaultBlockState();
        if (y < SURFACE_Y) return Blocks.DIRT.defaultBlockState();
        if (y == SURFACE_Y) return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    public BlockState getBlockState(BlockPos p) {
        BlockState s = blocks.get(p.asLong());
        return s != null ? s : generated(p.getY());
    }

    /**
     * Only stores the state and always returns the old one; Minecraft returns null when the state
     * is unchanged and runs removal and placement hooks.
     */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        BlockState old = getBlockState(p);
        if (state == generated(p.getY())) blocks.remove(p.asLong());
        else blocks.put(p.asLong(), state);
        int col = (p.getX() & 15) | (p.getZ() & 15) << 4;
        top[col] = Math.max(top[col], p.getY());
        return old;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        int min = level.getMinBuildHeight();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.max(SURFACE_Y, top[(x & 15) | (z & 15) << 4]); y >= min; y--)
            if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
        return min;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }

    public void setBlockEntity(BlockEntity be) { blockEntities.put(be.getBlockPos(), be); }

    public BlockEntity removeBlockEntity(BlockPos p) { return blockEntities.remove(p); }
}
