package nl.fenbera.tsar.nuke;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.registry.ModRegistry;

/**
 * The crater: everything breakable within the crater radius above ground zero is removed, and a
 * bowl half as deep as it is wide is dug below it. A nuclear blast fuses part of the bowl's lining
 * into trinitite. Runs as a {@link ShapeJob}, so it spreads over ticks within the block budget.
 */
public final class CraterJob implements NukeManager.BlockJob {

	/** Outer part of the bowl (radial fraction) that a nuclear blast may glaze. */
	private static final double LINING = 0.85;
	private static final float GLAZE_CHANCE = 0.6f;

	private final ShapeJob shape;

	public CraterJob(ServerLevel level, Vec3 at, int r, boolean nuclear) {
		BlockPos c = BlockPos.containing(at);
		// The bowl is half as deep as the radius and at least 2. For example, r=3 gives 2 and r=40
		// gives 20.
		int depth = Math.max(2, r / 2);
		RandomSource rnd = level.getRandom();
		BlockState air = Blocks.AIR.defaultBlockState();
		shape = new ShapeJob(level, c, r, depth, r, r, (dx, dy, dz) -> {
			// a sphere above ground zero, a flattened bowl below it
			double vy = dy > 0 ? (double) dy / r : (double) dy / depth;
			double d = Math.sqrt((double) (dx * dx + dz * dz) / ((double) r * r) + vy * vy);
			return d <= 1.0 ? d : -1;
		}, (pos, cur, frac) -> {
			// Air and unbreakable blocks are skipped. Everything else is removed or glazed.
			if (cur.isAir() || cur.getDestroySpeed(level, pos) < 0) return null;
			// Only a nuclear blast glazes, and only in the outer 15% (d >= 0.85), at or below
			// ground zero, on solid blocks, 60% of the time.
			if (nuclear && frac >= LINING && pos.getY() <= c.getY() && cur.isSolid()
					&& rnd.nextFloat() < GLAZE_CHANCE)
				return ModRegistry.TRINITITE.get().defaultBlockState();
			return air;
		});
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
