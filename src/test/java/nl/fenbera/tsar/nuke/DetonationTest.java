/*
 * Tests the full sequence of a nuclear detonation started with the /tsar detonate command, as the
 * host's ticks advance. Each test fires a warhead at a fixed centre, then checks entities, blocks,
 * forced chunks, sounds, particles and the fallout dose reported by NukeManager.doseAt at chosen
 * tick counts. Config values are changed inside some tests and restored after each one. Most
 * expectations are tied to the yield data in the class comment: a crater radius of 11 and a ring
 * of 33 around (40, 64, 40).
 */
package nl.fenbera.tsar.nuke;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.Config;
import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.block.WarheadBlock;
import nl.fenbera.tsar.block.WarheadBlockEntity;
import nl.fenbera.tsar.entity.FireballEntity;
import nl.fenbera.tsar.entity.MushroomCloudEntity;
import nl.fenbera.tsar.radiation.Radiation;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** w76_2: 6 kt, crater radius 11, ring 33, centre (40, 64, 40). */
class DetonationTest {
    /**
     * Centre of block (40, 64, 40). C is that block's position and is used for block offsets.
     */
    static final Vec3 AT = new Vec3(40.5, 64, 40.5);
    static final BlockPos C = BlockPos.containing(AT);

    /**
     * Spawns a pig dx blocks east of the centre at the surface height.
     */
    static Pig pig(TestHost host, double dx) {
        Pig pig = EntityType.PIG.create(host.level);
        pig.setPos(AT.x + dx, 64, AT.z);
        host.level.addFreshEntity(pig);
        return pig;
    }

    /**
     * Counts blocks of type b in an 81 by 81 square around C, between y offsets y0 and y1. For
     * -6..0 that is 6561 × 7 = 45927 positions.
     */
    static long count(TestHost host, int y0, int y1, net.minecraft.world.level.block.Block b) {
        long n = 0;
        for (BlockPos p : BlockPos.betweenClosed(C.offset(-40, y0, -40), C.offset(40, y1, 40)))
            if (host.level.getBlockState(p).is(b)) n++;
        return n;
    }

    /**
     * A position counts as cut if the blast left it as air or turned it into trinitite.
     */
    static boolean cut(TestHost host, BlockPos p) {
        return host.level.getBlockState(p).isAir() || host.level.getBlockState(p).is(ModRegistry.TRINITITE.get());
    }

    /**
     * Some tests set Config values, so the defaults are reloaded after each test to keep those
     * values from carrying into the next one.
     */
    @AfterEach
    void restoreConfig() {
        Config.SPEC.loadDefaults();
    }

    @Test
    void nuclearDetonationRunsEveryStage() {
        try (TestHost host = new TestHost()) {
            // The near pig is inside the crater radius of 11; the mid pig is between the crater
            // and the ring of 33.
            Pig near = pig(host, 10), mid = pig(host, 25);
            float midHealth = mid.getHealth();
            host.run("/tsar detonate w76_2 40 64 40");
            assertTrue(host.chat().contains("W76-2 (low-yield Trident) (6 kt) detonated at 40, 64, 40"), host.chat());
            assertTrue(near.isDeadOrDying());
            // The mid pig survives but is hurt, pushed east (positive x, away from the centre) and
            // set on fire.
            assertTrue(mid.getHealth() < midHealth && mid.getDeltaMovement().x > 0 && mid.getRemainingFireTicks() > 0);
            assertTrue(Radiation.dose(mid) > 0);
            assertTrue(host.player.hasEffect(MobEffects.BLINDNESS) && host.player.hasEffect(MobEffects.CONFUSION));
            // Chunks stay force-loaded while the detonation is still being carved.
            assertFalse(host.level.getForcedChunks().isEmpty());
            FireballEntity fireball = host.level.getEntitiesOfClass(FireballEntity.class, near.getBoundingBox().inflate(30)).get(0);
            assertEquals(1, host.level.getEntitiesOfClass(MushroomCloudEntity.class, near.getBoundingBox().inflate(30)).size());
            // The dose right after detonation is far above the 0.12 background.
            assertTrue(NukeManager.doseAt(host.level, AT) > 1000);
            host.tick(5);
            // After 5 ticks the crater reaches five blocks below the centre, and the sixth block
            // down is untouched.
            assertTrue(host.level.getBlockState(C.below(1)).isAir() && cut(host, C.below(5)));
            assertFalse(host.level.getBlockState(C.below(6)).isAir());
            assertTrue(count(host, -6, 0, ModRegistry.TRINITITE.get()) > 0);
            // Once the carving is done, the forced chunks have been released.
            assertTrue(host.level.getForcedChunks().isEmpty());
            assertTrue(host.player.sounds.stream().anyMatch(s -> s.sound() == ModSounds.BLAST_FAR.get()));
            assertTrue(fireball.getY() > AT.y + 0.5); // rising
            assertTrue(Minecraft.getInstance().level.particles.getOrDefault(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, 0) > 0);
            host.tick(FireballEntity.LIFE);
            assertTrue(fireball.isRemoved());
            // the aftermath's secondary blasts, each somewhere in the crater
            assertTrue(host.player.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.GENERIC_EXPLODE.value()));
            MushroomCloudEntity cloud = host.level.getEntitiesOfClass(MushroomCloudEntity.class, near.getBoundingBox().inflate(30)).get(0);
            // This tick count stops 5 ticks short of MushroomCloudEntity.LIFE since detonation (5
            // + FireballEntity.LIFE were spent above). The next 10 ticks end 5 ticks past it, so
            // the cloud's removal falls within that window.
            host.tick(MushroomCloudEntity.LIFE - FireballEntity.LIFE - 10);
            assertFalse(cloud.isRemoved());
            host.tick(10);
            assertTrue(cloud.isRemoved());
        }
    }

    @Test
    void craterAndRingShapesAndBudget() {
        try (TestHost host = new TestHost()) {
            // Limits carving to 1000 blocks per tick, so the budget can be checked after a single
            // tick.
            Config.BLOCKS_PER_TICK.set(1000);
            // One glass block inside the ring (20 blocks out) and one just outside it (34 blocks
            // against a ring of 33).
            BlockPos glass = C.offset(20, 0, 0), glassFar = C.offset(34, 0, 0);
            host.level.setBlock(glass, Blocks.GLASS.defaultBlockState(), 3);
            host.level.setBlock(glassFar, Blocks.GLASS.defaultBlockState(), 3);
            host.level.setBlock(C.below(2), Blocks.BEDROCK.defaultBlockState(), 3);
            host.run("/tsar detonate w76_2 40 64 40");
            long before = count(host, -6, 0, Blocks.AIR);
            host.tick(1);
            long afterOne = count(host, -6, 0, Blocks.AIR) + count(host, -6, 0, ModRegistry.TRINITITE.get());
            // Air plus trinitite rose after one tick, by no more than the budget of 1000.
            assertTrue(afterOne > before && afterOne - before <= 1000, before + " -> " + afterOne);
            // Enough ticks to finish carving the whole crater under the budget.
            host.tick(200);
            // The crater edge at one below the surface: 10 blocks out is cut and 12 is not,
            // matching a radius of 11.
            assertTrue(cut(host, C.offset(10, -1, 0)));
            assertFalse(host.level.getBlockState(C.offset(12, -1, 0)).isAir());
            // Bedrock inside the crater survives.
            assertTrue(host.level.getBlockState(C.below(2)).is(Blocks.BEDROCK));
            assertTrue(host.level.getBlockState(glass).isAir());
            assertTrue(host.level.getBlockState(glassFar).is(Blocks.GLASS));
        }
    }

    @Test
    void smallYieldsLeaveNoTrinititeNoFalloutAndBlockDamageOffSparesTerrain() {
        try (TestHost host = new TestHost()) {
            host.run("/tsar detonate davy_crockett 40 64 40");
            host.tick(3);
            assertTrue(host.level.getBlockState(C.below(1)).isAir());
            // A small yield carves a crater but leaves no trinitite.
            assertEquals(0, count(host, -6, 0, ModRegistry.TRINITITE.get()));
            // The centre dose stays at the 0.12 background, so there is no fallout.
            assertEquals(0.12, NukeManager.doseAt(host.level, AT), 1e-9);
            Config.BLOCK_DAMAGE.set(false);
            host.run("/tsar detonate w76_2 100 64 40");
            // With block damage off, the second detonation takes no forced chunks; the first has
            // finished after its 3 ticks.
            assertTrue(host.level.getForcedChunks().isEmpty());
            host.tick(3);
            assertTrue(host.level.getBlockState(new BlockPos(100, 63, 40)).is(Blocks.GRASS_BLOCK));
        }
    }

    @Test
    void stoppingTheServerMidDetonationReleasesItsForcedChunks() {
        // Not try-with-resources, so that close can be called mid-detonation and the level
        // inspected afterwards.
        TestHost host = new TestHost();
        host.run("/tsar detonate w76_2 40 64 40");
        assertFalse(host.level.getForcedChunks().isEmpty());
        host.close();
        assertTrue(host.level.getForcedChunks().isEmpty());
    }

    @Test
    void falloutDoseFallsWithDistanceAndTimeAndEnds() {
        try (TestHost host = new TestHost()) {
            // Ten seconds is 200 ticks of fallout.
            Config.FALLOUT_SECONDS.set(10);
            host.run("/tsar detonate w76_2 40 64 40");
            host.tick(1);
            double centre = NukeManager.doseAt(host.level, AT), near = NukeManager.doseAt(host.level, AT.add(15, 0, 0));
            assertTrue(centre > near && near > 0.12, centre + " " + near);
            // At 34 blocks, just past the ring, only the 0.12 background remains.
            assertEquals(0.12, NukeManager.doseAt(host.level, AT.add(34, 0, 0)), 1e-9);
            host.tick(100);
            // Halfway through, the centre dose has fallen below 60% of its first reading.
            assertTrue(NukeManager.doseAt(host.level, AT) < centre * 0.6);
            host.tick(100);
            // 201 ticks after detonation the fallout has ended.
            assertEquals(0.12, NukeManager.doseAt(host.level, AT), 1e-9);
            Config.FALLOUT.set(false);
            host.run("/tsar detonate w76_2 40 64 40");
            host.tick(1);
            // With fallout off, a new detonation adds no dose.
            assertEquals(0.12, NukeManager.doseAt(host.level, AT), 1e-9);
        }
    }

    @Test
    void soundWaveArrivesAfterItsTravelTime() {
        try (TestHost host = new TestHost()) {
            // A second player 170 blocks east of the centre, far enough for a delay to show.
            ServerPlayer far = new ServerPlayer(host.level, BlockPos.containing(AT.add(170, 0, 0)), new GameProfile(UUID.randomUUID(), "Far"));
            host.level.addNewPlayer(far);
            host.run("/tsar detonate w76_2 40 64 40");
            host.tick(9);
            assertTrue(far.sounds.isEmpty());
            host.tick(2);
            // The far player's blast sound arrives on the 10th or 11th tick, once, as the far
            // variant.
            assertEquals(1, far.sounds.size());
            assertSame(ModSounds.BLAST_FAR.get(), far.sounds.get(0).sound());
            // The host player, closer in, gets the near variant.
            assertTrue(host.player.sounds.stream().anyMatch(s -> s.sound() == ModSounds.BLAST_NEAR.get()));
        }
    }

    @Test
    void warheadsInTheCookOffRadiusDetonateAfterTheirDelay() {
        try (TestHost host = new TestHost()) {
            // One warhead 30 blocks out, inside the cook-off radius, and one 36 blocks out, beyond
            // it.
            BlockPos in = C.offset(30, 0, 0), out = C.offset(0, 0, 36);
            for (BlockPos p : new BlockPos[] {in, out}) {
                // The block state alone is not enough; the block entity also needs the warhead
                // set.
                host.level.setBlock(p, WarheadBlock.stateFor(Warheads.get("davy_crockett"), net.minecraft.core.Direction.NORTH), 3);
                ((WarheadBlockEntity) host.level.getBlockEntity(p)).setWarhead(Warheads.get("davy_crockett"));
            }
            // Block damage is off, so only cook-off can clear the warhead blocks.
            Config.BLOCK_DAMAGE.set(false);
            host.run("/tsar detonate w76_2 40 64 40");
            // A warhead in range is taken out of the world at once; the one out of range stays.
            assertTrue(host.level.getBlockState(in).isAir());
            assertFalse(host.level.getBlockState(out).isAir());
            host.tick(8); // 4 + 30/6 = 9 ticks
            assertFalse(host.chat().contains("Davy Crockett"));
            host.tick(2);
            // Chat reports it at 70, 64, 40, which is the centre plus 30 on x.
            assertTrue(host.chat().contains("Davy Crockett (W54) (20 t) detonated at 70, 64, 40"), host.chat());
        }
    }
}
