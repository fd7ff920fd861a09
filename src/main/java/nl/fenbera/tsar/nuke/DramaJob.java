package nl.fenbera.tsar.nuke;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** The aftermath at ground zero: a few seconds of fire, smoke and secondary blasts, then it ends. */
public class DramaJob implements NukeManager.EffectJob {
	private static final int TICKS = 100;
	private final ServerLevel level;
	private final Vec3 at;
	private final int r;
	private int age;

	public DramaJob(ServerLevel level, Vec3 at, int r) {
		this.level = level;
		this.at = at;
		this.r = r;
	}

	public boolean tick() {
		// Particles spread over half the crater radius, never less than 2.
		double spread = Math.max(2.0, r / 2.0);
		level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 1, at.z, 20, spread, 2, spread, 0.05);
		level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.5, at.z, 10, spread, 0.5, spread, 0.02);
		// This fires at ages 0, 20, 40, 60 and 80: five blasts in all.
		if (age % 20 == 0) { // a secondary blast somewhere in the crater, once a second
			RandomSource rnd = level.getRandom();
			// The distance is uniform along the radius, so blasts bunch toward the centre by area.
			double a = rnd.nextDouble() * Math.PI * 2, d = rnd.nextDouble() * r;
			double x = at.x + Math.cos(a) * d, z = at.z + Math.sin(a) * d;
			level.sendParticles(ParticleTypes.EXPLOSION, x, at.y, z, 3, 1, 1, 1, 0);
			level.playSound(null, x, at.y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
					4f, 0.6f + rnd.nextFloat() * 0.3f);
		}
		// Reports done after 100 ticks, five seconds at 20 ticks a second.
		return ++age >= TICKS;
	}
}
