/*
 * Plays the blast sound for each player once the wave reaches them. The constructor records, for
 * each player within audible range, the tick at which the wave arrives, based on distance at 17
 * blocks per tick. Each tick() call plays the blast on arrival and a rumble 25 ticks later, then
 * drops that player; the job finishes when none remain.
 */
package nl.fenbera.tsar.nuke;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** The blast sound, reaching each player with a delay for travel at roughly the speed of sound. */
public class SoundWaveJob implements NukeManager.EffectJob {
	private static final double BLOCKS_PER_TICK = 17.0; // ~340 m/s
	private final ServerLevel level;
	private final Vec3 at;
	private final int r;
	private final double audible;
	private final java.util.Map<java.util.UUID, Integer> arrival = new java.util.HashMap<>();
	private int age;

	public SoundWaveJob(ServerLevel level, Vec3 at, int r) {
		this.level = level;
		this.at = at;
		this.r = r;
		// For example, r = 20 gives an audible range of 700 blocks, and small blasts never go
		// below 300.
		this.audible = Math.max(300, r * 35.0);
		// Remember who the wave will reach, and when.
		for (var sp : level.players()) {
			double d = sp.position().distanceTo(at);
			// For example, a player 340 blocks away hears the blast when age reaches 20.
			if (d < audible) arrival.put(sp.getUUID(), (int) (d / BLOCKS_PER_TICK));
		}
	}

	public boolean tick() {
		arrival.entrySet().removeIf(e -> {
			int since = age - e.getValue();
			if (since < 0) return false;
			var sp = level.getPlayerByUUID(e.getKey());
			// A player who has left the level is dropped without any sound.
			if (!(sp instanceof net.minecraft.server.level.ServerPlayer p)) return true;
			double d = p.position().distanceTo(at);
			float vol = (float) Math.max(0.3, 1.0 - d / audible);
			float size = (float) Math.min(1.0, r / 40.0);
			// The size term caps at 1 from r = 40 up, so pitch falls from 1.05 to 0.70 as the
			// blast grows.
			float pitch = 1.05f - 0.35f * size;
			if (since == 0) {
				if (d < Math.max(60, r * 5.0)) { // close: near and far blast layered
					p.playNotifySound(nl.fenbera.tsar.registry.ModSounds.BLAST_NEAR.get(), net.minecraft.sounds.SoundSource.BLOCKS, 4f * vol, pitch);
					p.playNotifySound(nl.fenbera.tsar.registry.ModSounds.BLAST_FAR.get(), net.minecraft.sounds.SoundSource.BLOCKS, 2f * vol, pitch * 0.9f);
				} else { // far: only the distant blast
					p.playNotifySound(nl.fenbera.tsar.registry.ModSounds.BLAST_FAR.get(), net.minecraft.sounds.SoundSource.BLOCKS, 4f * vol, pitch);
				}
			}
			if (since == 25 && r >= 8) p.playNotifySound(nl.fenbera.tsar.registry.ModSounds.RUMBLE.get(), net.minecraft.sounds.SoundSource.BLOCKS, 3f * vol, pitch);
			// Each entry is kept until 25 ticks after arrival so the rumble can play; for r below
			// 8 the entry is simply dropped then.
			return since >= 25;
		});
		age++;
		return arrival.isEmpty();
	}
}
