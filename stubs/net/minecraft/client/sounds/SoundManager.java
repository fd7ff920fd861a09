// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Keeps the playing sounds: tickable ones tick each client tick until they stop; others play once. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() <= 0 && !sound.canStartSilent()) return;
        playing.add(sound);
    }

    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing);
    }

    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(s);
            } else if (!s.isLooping()) {
                playing.remove(s);
            }
        }
    }

    public void stop() {
        playing.clear();
    }
}
