package nl.fenbera.tsar.nuke;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The outer blast zone, a dome from the crater radius out to the ring radius, above ground zero's
 * level. Glass shatters and leaves are stripped throughout; trees are felled and exposed weak
 * blocks (buildings) are knocked down, less and less toward the edge. Block entities are spared.
 * Runs as a {@link ShapeJob}, so it spreads over ticks within the block budget.
 */
public final class BlastRingJob implements NukeManager.BlockJob {

	/** Hardest block the blast still knocks down at the crater's edge; falls to zero at the ring. */
	private static final float MAX_HARDNESS = 2.5f;

	private final ShapeJob shape;

	public BlastRingJob(ServerLevel level, Vec3 at, int r, int ring) {
		BlockPos c = BlockPos.containing(at);
		// Clamped to 1 so ring <= r never divides by zero. With r=10 and ring=30, a block 20 out
		// gets f = 0.5.
		double width = Math.max(1, ring - r);
		RandomSource rnd = level.getRandom();
		BlockState air = Blocks.AIR.defaultBlockState();
		shape = new ShapeJob(level, c, ring, 0, ring, ring, (dx, dy, dz) -> {
			double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
			return d > r && d <= ring ? (d - r) / width : -1;
		}, (pos, cur, f) -> {
			float hardness = cur.getDestroySpeed(level, pos);
			// Leaves alone air, fluids, unbreakable blocks (hardness below 0) and anything holding
			// a block entity.
			if (cur.isAir() || !cur.getFluidState().isEmpty() || hardness < 0
					|| level.getBlockEntity(pos) != null) return null;
			// Glass and leaves go at every distance.
			if (cur.getSoundType() == SoundType.GLASS || cur.is(BlockTags.LEAVES)) return air;
			// A log falls with chance 1 - 0.6f: nearly certain at the crater edge, 0.4 at the
			// ring.
			if (cur.is(BlockTags.LOGS)) return rnd.nextFloat() < 1 - 0.6 * f ? air : null;
			// The hardness limit shrinks with distance: 2.5 at the edge, 1.25 at f=0.5. Survivors
			// of that test then stand with chance f.
			if (hardness > MAX_HARDNESS * (1 - f) || rnd.nextFloat() >= 1 - f) return null;
			// Only blocks with air on some side fall, so solid ground inside stays. Air is read at
			// the moment of the test, so earlier removals can expose a block.
			return exposed(level, pos) ? air : null;
		});
	}

	/** Whether the blast reaches the block: air on at least one side. */
	private static boolean exposed(ServerLevel level, BlockPos pos) {
		for (Direction d : Direction.values())
			if (level.getBlockState(pos.relative(d)).isAir()) return true;
		return false;
	}

	@Override
	public int run(int budget) {
		return shape.run(budget);
	}

	@Override
	public boolean done() {
		return shape.done();
	}
}
