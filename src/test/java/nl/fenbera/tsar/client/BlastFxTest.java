/*
 * Drives the client-side blast effects through a TestHost and reads back what a single rendered
 * frame produced. A warhead is detonated by command at a chosen x, and frames are sampled at
 * chosen client ticks to check the order and reach of the flash, the shock's camera shake, the fog
 * tint and the smoke cloud. The tests compare later frames against a frame taken before the blast.
 */
package nl.fenbera.tsar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;

import nl.fenbera.tsar.TestHost;

import org.junit.jupiter.api.Test;

class BlastFxTest {
    /**
     * Shared client instance that both tests render with.
     */
    static final Minecraft MC = Minecraft.getInstance();

    /** One frame: [flash fills, camera shake in degrees, fog red]. */
    static float[] frame() {
        MC.render(0);
        // Shake adds the absolute gaps between camera yaw and player yaw and between camera pitch
        // and player pitch to the absolute roll, so 0 means the camera follows the player exactly.
        return new float[] {MC.lastGui.fills, Math.abs(MC.cameraYaw - MC.player.getYRot())
                + Math.abs(MC.cameraPitch - MC.player.getXRot()) + Math.abs(MC.cameraRoll), MC.fogRed};
    }

    @Test
    void flashThenShockThenTintAndCloudUntilTheBlastIsForgotten() {
        try (TestHost h = new TestHost()) {
            // Fog red with no blast is the baseline for the tint checks.
            float clearFog = frame()[2];
            h.run("/tsar detonate little_boy 170 64 0");
            float[] f = frame();
            assertEquals(1, f[0], "flash");
            assertEquals(0, f[1], "no shake before the shock arrives");
            // Five ticks after the blast there is still no shake; by tick 11 the shock has reached
            // a player 170 blocks away.
            h.tick(5);
            assertEquals(0, frame()[1]);
            h.tick(6);
            f = frame();
            assertTrue(f[1] > 0.01f, "shake " + f[1]);
            assertTrue(f[2] > clearFog + 0.05f, "fog tint " + f[2]);
            assertTrue(MC.level.particles.getOrDefault(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, 0) > 100, "cloud");
            // After 900 ticks the particle tally is cleared by hand, so one more tick shows
            // whether the cloud still spawns any; flash and shake must be zero and the fog back to
            // the baseline.
            h.tick(900);
            MC.level.particles.clear();
            h.tick(1);
            f = frame();
            assertEquals(0, f[0] + f[1]);
            assertEquals(clearFog, f[2]);
            assertTrue(MC.level.particles.isEmpty(), "cloud gone");
        }
    }

    /** Frames after a blast of the warhead x blocks east of the player, at the given client ticks (the first frame is before it). */
    static float[][] frames(String warhead, int x, int... ticks) {
        // Each call opens and closes its own TestHost, so every run starts from a fresh world.
        try (TestHost h = new TestHost()) {
            float[][] out = new float[ticks.length + 1][];
            out[0] = frame();
            h.run("/tsar detonate " + warhead + " " + x + " 64 0");
            // done holds the last absolute tick reached, so each step advances by the difference;
            // the ticks 0, 22, 23 mean steps of 0, 22 and 1.
            for (int i = 0, done = 0; i < ticks.length; done = ticks[i++]) {
                h.tick(ticks[i] - done);
                out[i + 1] = frame();
            }
            return out;
        }
    }

    @Test
    void flashTintAndShockFollowDistanceAndYield() {
        // crater 15: flash out to 490 blocks, tint to 340, the shock travels 17 blocks a tick
        float[][] f = frames("little_boy", 400, 0, 22, 23);
        // f[1] is the frame on tick 0, so the flash is at once; f[2] at tick 22 has no shake yet,
        // and f[3] at tick 23 does.
        assertEquals(1, f[1][0]);
        assertEquals(0, f[2][1]);
        assertEquals(f[0][2], f[2][2], "no tint past 340");
        assertTrue(f[3][1] > 0);
        // At 600 blocks the shock comes later: none at tick 34, shake at tick 35.
        f = frames("little_boy", 600, 0, 34, 35);
        assertEquals(0, f[1][0], "no flash past 490");
        assertEquals(0, f[2][1]);
        assertTrue(f[3][1] > 0);
        // crater 2: no flash past 100 blocks, no tint past 80
        f = frames("davy_crockett", 120, 0, 30);
        assertEquals(0, f[1][0]);
        assertEquals(f[0][2], f[2][2]);
        // The same warhead at 60 blocks is inside its flash reach.
        assertEquals(1, frames("davy_crockett", 60, 0)[1][0]);
    }
}
