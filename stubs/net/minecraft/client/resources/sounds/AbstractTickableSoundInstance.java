// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements TickableSoundInstance {
    protected final SoundEvent sound;
    protected float volume = 1, pitch = 1;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        // source and random are dropped; Minecraft keeps both and uses random to pick the sound
        // variant.
        this.sound = sound;
    }

    @Override
    public SoundEvent getSound() { return sound; }
    @Override
    public boolean isLooping() { return looping; }
    @Override
    public float getVolume() { return volume; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    @Override
    public boolean canStartSilent() {
        return false;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        stopped = true;
        looping = false;
    }
}
