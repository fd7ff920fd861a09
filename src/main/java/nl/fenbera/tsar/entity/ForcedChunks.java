package nl.fenbera.tsar.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a set of chunks force-loaded on behalf of a flight and releases them again.
 */
public final class ForcedChunks {

    /** The {@code ChunkPos#asLong} keys this instance forced itself. Chunks already forced by
     *  others are not tracked, so {@link #release} leaves them alone. */
    private final Set<Long> forced = new HashSet<>();

    /** Forces the chunks containing the given positions and unforces the previously forced ones
     *  that are no longer wanted. */
    public void update(ServerLevel level, Collection<Vec3> upcoming) {
        final Set<Long> wanted = new HashSet<>();
        for (Vec3 p : upcoming) {
            // Positions in the same chunk collapse to one key.
            wanted.add(ChunkPos.asLong(BlockPos.containing(p)));
        }

        for (long c : wanted) {
            if (forced.contains(c)) continue;
            // Skip chunks that are already force-loaded by someone else.
            if (level.getForcedChunks().contains(c)) continue;
            ChunkPos cp = new ChunkPos(c);
            level.setChunkForced(cp.x, cp.z, true);
            forced.add(c);
        }

        // Drop chunks we no longer want.
        forced.removeIf(c -> {
            if (wanted.contains(c)) return false;
            ChunkPos cp = new ChunkPos(c);
            level.setChunkForced(cp.x, cp.z, false);
            return true;
        });
    }

    /** Unforces every chunk we previously took responsibility for. Idempotent. */
    public void release(ServerLevel level) {
        // The set is cleared afterwards, so a second call does nothing.
        for (long c : forced) {
            ChunkPos cp = new ChunkPos(c);
            level.setChunkForced(cp.x, cp.z, false);
        }
        forced.clear();
    }

    /** Persistable representation of the set of currently-forced chunks. */
    public long[] save() {
        return forced.stream().mapToLong(Long::longValue).toArray();
    }

    /** Restores the tracked set from {@link #save}; forces nothing itself. */
    public void load(long[] data) {
        // The level keeps its own forced chunks across restarts; this only restores which of them
        // this instance owns.
        forced.clear();
        for (long c : data) forced.add(c);
    }
}
