package nl.fenbera.tsar.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Force-loads and releases the chunk containing a block position.
 */
public final class ChunkHold {

    /** Forces the chunk at {@code pos}. Returns true if this call forced it (the caller must release it later). */
    public static boolean hold(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return false;
        ChunkPos cp = new ChunkPos(pos);
        // A chunk that is already forced returns false, so the caller never releases a force it
        // did not take.
        if (server.getForcedChunks().contains(cp.toLong())) return false;
        server.setChunkForced(cp.x, cp.z, true);
        return true;
    }

    /** Releases the force from a previous successful {@link #hold}. */
    public static void release(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        ChunkPos cp = new ChunkPos(pos);
        // This always clears the force, so call it only after hold returned true.
        server.setChunkForced(cp.x, cp.z, false);
    }

    private ChunkHold() {}
}
