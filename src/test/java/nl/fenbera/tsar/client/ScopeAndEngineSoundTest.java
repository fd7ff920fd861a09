/*
 * Two client-side checks. Holding the target designator narrows the field of view and prints
 * range, target coordinates and a prompt, and releasing it restores the view and clears the text.
 * Engine sounds for a V-1 and an ICBM follow their entities, stop one tick after the missile is
 * removed, and stop on the V-1 when its engine cuts out although the V-1 is still in the world.
 * engine looks up the one playing instance of a sound.
 */
package nl.fenbera.tsar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.entity.V1Entity;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class ScopeAndEngineSoundTest {
    static final Minecraft MC = Minecraft.getInstance();

    @Test
    void scopingNarrowsTheViewAndShowsRangeAndGrid() {
        try (TestHost h = new TestHost()) {
            // Yaw -90 faces east and pitch 20 tilts the view down, so the sight line meets the
            // ground just east of the player, at the coordinates the HUD shows.
            h.player.setYRot(-90);
            h.player.setXRot(20);
            ItemStack designator = new ItemStack(ModRegistry.TARGET_DESIGNATOR.get());
            h.player.setItemInHand(InteractionHand.MAIN_HAND, designator);
            h.player.gameMode.useItem(h.player, h.level, designator, InteractionHand.MAIN_HAND);
            // One tick lets the client pick up the scoped state before the frame is rendered.
            h.tick(1);
            MC.render(0);
            // The FOV multiplier is 0.12 while scoped and back to 1 after release.
            assertEquals(0.12f, MC.fovModifier);
            assertEquals(List.of("RNG 4 m", "X 4  Y 63  Z 0", "RELEASE TO LOCK"), MC.lastGui.strings);
            h.player.gameMode.releaseUsingItem();
            h.tick(1);
            MC.render(0);
            assertEquals(1f, MC.fovModifier);
            assertTrue(MC.lastGui.strings.isEmpty());
        }
    }

    /**
     * Finds playing sounds by identity of their sound object; more than one match fails the test,
     * none gives null, and a match is cast to a tickable instance so its position can be read.
     */
    static AbstractTickableSoundInstance engine(Object sound) {
        List<SoundInstance> playing = MC.getSoundManager().getPlaying().stream()
                .filter(s -> s.getSound() == sound).toList();
        assertTrue(playing.size() <= 1);
        return playing.isEmpty() ? null : (AbstractTickableSoundInstance) playing.get(0);
    }

    @Test
    void engineSoundsFollowTheirFlightUntilTheEngineCutsOrItIsGone() {
        try (TestHost h = new TestHost()) {
            Vec3 from = new Vec3(0, 70, 20);
            V1Entity v1 = new V1Entity(h.level, from, new BlockPos(150, 64, 20), Warheads.get("v1_amatol"));
            FlightManager.launch(h.level, v1);
            FlightManager.launch(h.level, new MissileEntity(h.level, from, new Vec3(900, 64, 900), MissileTier.ICBM,
                    Warheads.get("moab")));
            h.tick(10);
            // Ten ticks into the flight, each client entity's engine sound must sit exactly at
            // that entity's position.
            for (Entity e : MC.level.entitiesForRendering()) {
                var s = engine(e instanceof V1Entity ? ModSounds.PULSEJET.get() : ModSounds.ROCKET_LOOP.get());
                assertEquals(e.position(), new Vec3(s.getX(), s.getY(), s.getZ()));
            }
            // Looks up the server-side missile within 500 blocks of the V-1.
            Entity missile = h.level.getEntitiesOfClass(MissileEntity.class, v1.getBoundingBox().inflate(500)).get(0);
            missile.discard();
            // One tick after the missile is discarded, the rocket loop must no longer be playing.
            h.tick(1);
            assertEquals(null, engine(ModSounds.ROCKET_LOOP.get()));
            // With the missile gone, the only client entity left is the V-1.
            V1Entity copy = (V1Entity) MC.level.entitiesForRendering().iterator().next();
            while (copy.engineOn()) h.tick(1);
            assertFalse(copy.isRemoved());
            assertEquals(null, engine(ModSounds.PULSEJET.get()));
        }
    }
}
