package nl.fenbera.tsar.nuke;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * A fallout zone: for {@code ticks} it adds a dose rate (micro-sievert per hour) within
 * {@code radius} of ground zero, strongest at the centre and fading out with distance and time.
 */
public class FalloutJob implements NukeManager.EffectJob {
	/** Dose rate at ground zero right after the blast, µSv/h. */
	private static final double PEAK = 20_000.0;
	private final ServerLevel level;
	private final Vec3 at;
	private final int radius;
	private final int ticks;
	private int age;

	public FalloutJob(ServerLevel level, Vec3 at, int radius, int ticks) {
		this.level = level;
		this.at = at;
		// Both clamps avoid dividing by zero in doseAt.
		this.radius = Math.max(1, radius);
		this.ticks = Math.max(1, ticks);
	}

	public boolean tick() {
		// Reports done once the full duration has passed.
		return ++age >= ticks;
	}

	/** Added dose rate at {@code pos}, µSv/h; zero in another dimension or outside the radius. */
	public double doseAt(ServerLevel level, Vec3 pos) {
		if (!level.dimension().equals(this.level.dimension())) return 0;
		double d = pos.distanceTo(at) / radius;
		if (d >= 1.0) return 0;
		double fade = 1.0 - (double) age / ticks;
		// Falloff is quadratic in distance and linear in time. Halfway out and halfway through:
		// 20000 × 0.25 × 0.5 = 2500 µSv/h.
		return PEAK * (1.0 - d) * (1.0 - d) * fade;
	}
}
