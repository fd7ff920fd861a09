package nl.fenbera.tsar.nuke;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block job that edits a shaped volume of the world cell by cell, spreading itself over ticks
 * via the {@link NukeManager} block budget rather than running on one tick.
 */
public final class ShapeJob implements NukeManager.BlockJob {

	/** Block-update flags: send to clients, skip neighbour and shape updates. */
	public static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

	/** What to do to each cell of the volume. Return the new state, or {@code null} to leave it. */
	@FunctionalInterface
	public interface Edit {
		/**
		 * For sphere, radialFraction is 0 at the centre and 1 at the surface.
		 */
		BlockState apply(BlockPos pos, BlockState current, double radialFraction);
	}

	/** Where a cell offset from the centre lies within the shape. */
	@FunctionalInterface
	public interface Shape {
		double at(int dx, int dy, int dz); // returns the radial fraction in shape, or a negative value if outside
	}

	private final ServerLevel level;
	private final BlockPos c;
	private final int rx, ryDown, ryUp, rz;
	private final Shape shape;
	private final Edit edit;

	private int x, y, z;
	private boolean done;

	/** Scans offsets from (-rx, -ryDown, -rz) to (rx, ryUp, rz) around {@code center}, editing cells inside {@code shape}. */
	public ShapeJob(ServerLevel level, BlockPos center, int rx, int ryDown, int ryUp, int rz, Shape shape, Edit edit) {
		this.level = level;
		this.c = center;
		this.rx = rx;
		this.ryDown = ryDown;
		this.ryUp = ryUp;
		this.rz = rz;
		this.shape = shape;
		this.edit = edit;
		// Scan order is x fastest, then z, then y from bottom to top.
		x = -rx;
		y = -ryDown;
		z = -rz;
	}

	/** A solid sphere. */
	public static ShapeJob sphere(ServerLevel level, BlockPos center, int r, Edit edit) {
		return new ShapeJob(level, center, r, r, r, r, (dx, dy, dz) -> {
			double d = Math.sqrt(dx * dx + dy * dy + dz * dz) / r;
			return d <= 1.0 ? d : -1;
		}, edit);
	}

	@Override
	public int run(int budget) {
		int used = 0;
		// Cap the scan too, so cells outside the shape can't make one call run unbounded.
		int steps = 0;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// Empty cells cost no budget, so the scan is capped at 20 cells per unit, e.g. 10000 for a
		// budget of 500.
		while (!done && used < budget && steps < budget * 20) {
			steps++;
			double f = shape.at(x, y, z);
			if (f >= 0) {
				p.set(c.getX() + x, c.getY() + y, c.getZ() + z);
				// Cells outside the build height are skipped but still counted as used.
				if (level.isInWorldBounds(p)) {
					BlockState s = level.getBlockState(p);
					// p is reused for every cell, so the edit receives an immutable copy.
					BlockState n = edit.apply(p.immutable(), s, f);
					if (n != null && n != s) level.setBlock(p, n, FLAGS);
				}
				used++;
			}
			if (++x > rx) {
				x = -rx;
				if (++z > rz) {
					z = -rz;
					if (++y > ryUp) done = true;
				}
			}
		}
		// At least 1, so the caller's budget always shrinks.
		return Math.max(1, used);
	}

	@Override
	public boolean done() {
		return done;
	}
}
