package nl.fenbera.tsar.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.entity.V1Entity;
import nl.fenbera.tsar.registry.ModSounds;

/** Client-only engine sound hooks for V1 and missile entities. */
public final class V1ClientHooks {

    /**
     * Only static hooks; the class is never instantiated.
     */
    private V1ClientHooks() {
    }

    /** Starts the looping pulse-jet sound that follows the V1 while its engine
     *  runs. */
    public static void startEngineSound(V1Entity v1) {
        // Volumes above 1 widen the audible range. The V1 uses volume 7 with a pitch warble; the
        // missile uses 10 with a steady lower pitch.
        play(new EngineSound(v1, ModSounds.PULSEJET.get(), 7.0f, 1.0f, v1::engineOn, true));
    }

    /** Starts the looping rocket sound that follows the missile while its
     *  engine burns. */
    public static void startRocketSound(MissileEntity missile) {
        play(new EngineSound(missile, ModSounds.ROCKET_LOOP.get(), 10.0f, 0.8f,
                missile::engineOn, false));
    }

    private static void play(EngineSound s) {
        Minecraft.getInstance().getSoundManager().play(s);
    }

    /** A looping engine sound that follows its entity; stops once the entity is
     *  removed or its engine goes off. */
    static final class EngineSound extends AbstractTickableSoundInstance {
        private final Entity entity;
        private final BooleanSupplier active;
        private final boolean warble;

        private final float basePitch;

        EngineSound(Entity entity, SoundEvent sound,
                    float volume, float pitch, BooleanSupplier active,
                    boolean warble) {
            super(sound, SoundSource.HOSTILE, RandomSource.create());
            this.entity = entity;
            this.active = active;
            this.warble = warble;
            this.basePitch = pitch;
            // Looping with no delay, so the sound runs until tick() stops it.
            this.looping = true;
            this.delay = 0;
            this.volume = volume;
            this.pitch = pitch;
            // Starts at the entity's position so the first frame is heard from the right place.
            this.x = entity.getX();
            this.y = entity.getY();
            this.z = entity.getZ();
        }

        @Override
        public void tick() {
            // Stops as soon as the entity is removed or its engine supplier reports off. The
            // position is no longer followed after that.
            if (entity.isRemoved() || !active.getAsBoolean()) {
                stop();
                return;
            }
            this.x = entity.getX();
            this.y = entity.getY();
            this.z = entity.getZ();
            if (warble) {
                // Slight periodic pitch wobble.
                this.pitch = basePitch + 0.03f
                        * (float) Math.sin(entity.tickCount * 0.9);
            }
        }

        @Override
        public boolean canStartSilent() {
            // A sound started out of earshot keeps playing and becomes audible as the entity
            // approaches.
            return true; // allow starting while inaudible
        }
    }
}
