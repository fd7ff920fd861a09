/*
 * Tests missile flight. A missile follows a precomputed arc that fixes its impact game time, and
 * the flight stays counted after the entity is gone until it detonates exactly at that time.
 * Staged tiers drop a spent booster, and the SATAN and TSAR tiers detonate several warheads around
 * the target. The flight record also survives stopping the server and starting a new one on the
 * same saved data.
 */
package nl.fenbera.tsar.launch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.Tsar;
import nl.fenbera.tsar.entity.Flight;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.entity.SpentBoosterEntity;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class FlightTest {

    static List<Entity> all(ServerLevel level, Class<?> type) {
        // Searches a box 10000 blocks wide and from y -100 to 1000 for entities of the given
        // class.
        return level.getEntities(null, new AABB(-5000, -100, -5000, 5000, 1000, 5000), type::isInstance);
    }

    static MissileEntity fire(ServerLevel level, Vec3 from, Vec3 to, MissileTier tier) {
        // Always carries the moab warhead, so detonation lines name MOAB.
        MissileEntity m = new MissileEntity(level, from, to, tier, Warheads.get("moab"));
        FlightManager.launch(level, m);
        return m;
    }

    @Test
    void stagedMissileFollowsItsArcWhereChunksTickAndDetonatesAtTheTarget() {
        try (TestHost h = new TestHost()) {
            var pad = LaunchPadTest.pad(h, ModRegistry.LAUNCH_PAD_2_ITEM.get(), new BlockPos(10, 64, 10));
            pad.loadMissile(MissileTier.MEDIUM_RANGE);
            pad.loadWarhead(Warheads.get("moab"));
            // The target command takes the pad position followed by the target position.
            h.run("/tsar target 10 64 10 610 63 10");
            h.run("/tsar launch 10 64 10");
            h.tick(201);
            MissileEntity m = (MissileEntity) all(h.level, MissileEntity.class).get(0);
            long launch = h.level.getGameTime();
            // The missile exists after 201 ticks, and its impact is 180 ticks after the game time
            // read here.
            assertEquals(launch + 180, m.impactGameTime());
            h.tick(40);
            // While the entity exists, its position matches the arc evaluated at the current game
            // time.
            assertEquals(m.flightPositionAt(h.level.getGameTime()), m.position());
            assertTrue(all(h.level, SpentBoosterEntity.class).isEmpty());
            h.tick(12);
            // The spent booster appears between 40 and 52 ticks after that read.
            assertEquals(1, all(h.level, SpentBoosterEntity.class).size());
            h.tick(60);
            assertTrue(all(h.level, MissileEntity.class).isEmpty());
            // After 112 ticks the missile entity is gone, yet FlightManager still counts one
            // flight.
            assertEquals(1, FlightManager.count(h.server));
            // 40 + 12 + 60 + 67 = 179 ticks gives no detonation yet; one more tick reaches the
            // impact time of 180.
            h.tick(67);
            assertFalse(h.chat().contains("detonated"));
            h.tick(1);
            assertTrue(h.chat().endsWith("MOAB (GBU-43/B, conventional) (11 t) detonated at 610, 64, 10"), h.chat());
            assertEquals(0, FlightManager.count(h.server));
        }
    }

    @Test
    void arcTimeFollowsLengthAndSpeedAndEndsOnTheTarget() {
        try (TestHost h = new TestHost()) {
            long now = h.level.getGameTime();
            Vec3 from = new Vec3(0.5, 64.5, 0.5);
            MissileEntity far = new MissileEntity(h.level, from, new Vec3(1000.5, 64, 0.5), MissileTier.TACTICAL,
                    Warheads.get("moab"));
            // Flight time is (ground distance + 1.6 * 450) / 3 ticks: (1000 + 720) / 3 ≈ 573.
            assertEquals(now + (1000 + 1.6 * 450) / 3, far.impactGameTime(), 1);
            assertEquals(from, far.flightPositionAt(now));
            assertEquals(new Vec3(1000.5, 64, 0.5), far.flightPositionAt(far.impactGameTime()));
            Vec3 mid = far.flightPositionAt(now + (far.impactGameTime() - now) / 2);
            assertEquals(500.5, mid.x, 2);
            // The midpoint height traces (64.5 + 64) / 8 + 0.75 * 514.5 ≈ 16.1 + 385.9 = 402.
            assertEquals((64.5 + 64) / 8 + 0.75 * (64.5 + 450), mid.y, 2);
            MissileEntity near = new MissileEntity(h.level, from, new Vec3(20.5, 70, 0.5), MissileTier.ICBM,
                    Warheads.get("moab"));
            // The ICBM's 20-block hop takes 100 ticks. Halfway, at tick 50, the height works out
            // to 8.06 + 8.75 + 0.75 * 130 = 114.3.
            assertEquals(now + 100, near.impactGameTime());
            assertEquals(64.5 / 8 + 70 / 8.0 + 0.75 * (70 + 60), near.flightPositionAt(now + 50).y, 0.5);
        }
    }

    @Test
    void mirvTiersSpreadThreeOrSixWarheadsAroundTheTarget() {
        try (TestHost h = new TestHost()) {
            Flight satan = fire(h.level, new Vec3(0.5, 64, 0.5), new Vec3(300.5, 64, 0.5), MissileTier.SATAN);
            fire(h.level, new Vec3(0.5, 64, 0.5), new Vec3(0.5, 64, -3000.5), MissileTier.TSAR);
            // Ticks up to SATAN's impact plus 30. Its three warheads detonate at the target and 40
            // blocks to either side along x.
            h.tick((int) (satan.impactGameTime() - h.level.getGameTime()) + 30);
            String chat = h.chat();
            for (String at : new String[] {"300, 64, 0", "340, 64, 0", "260, 64, 0"})
                assertTrue(chat.contains("detonated at " + at), chat);
            assertEquals(3, chat.split("detonated").length - 1);
            h.tick(200);
            // 200 ticks later the TSAR has added six more detonations: 3 + 6 = 9.
            assertEquals(9, h.chat().split("detonated").length - 1);
        }
    }

    @Test
    void flightRecordSurvivesSavingAndRestartingTheServer() {
        ModLoader.load(Tsar.class);
        // The map serves as the saved data, shared by the two server instances.
        Map<String, Map<String, CompoundTag>> disk = new HashMap<>();
        MinecraftServer first = new MinecraftServer(disk);
        // 1000 ticks before the launch plus 100 after it, so the restarted level resumes at game
        // time 1100.
        for (int i = 0; i < 1000; i++) first.tickServer();
        MissileEntity m = fire(first.overworld(), new Vec3(0.5, 64, 0.5), new Vec3(400.5, 64, 0.5), MissileTier.TACTICAL);
        for (int i = 0; i < 100; i++) first.tickServer();
        first.stopServer();
        MinecraftServer second = new MinecraftServer(disk);
        ServerLevel level = second.overworld();
        assertEquals(1100, level.getGameTime());
        // A player is added so that the detonation chat line can be checked.
        ServerPlayer p = new ServerPlayer(level, new BlockPos(0, 64, 0), new GameProfile(UUID.randomUUID(), "P"));
        level.addNewPlayer(p);
        assertEquals(1, FlightManager.count(second));
        second.tickServer();
        // After one tick the restored flight has the same impact time and target as the missile
        // created before the restart.
        Flight f = FlightManager.flight(level, m.getUUID());
        assertEquals(m.impactGameTime(), f.impactGameTime());
        assertEquals(m.flightTarget(), f.flightTarget());
        while (level.getGameTime() < m.impactGameTime() - 1) second.tickServer();
        // One tick before impact the flight is still counted. The next tick detonates it at 400,
        // 64, 0 and the count drops to 0.
        assertEquals(1, FlightManager.count(second));
        second.tickServer();
        assertEquals(0, FlightManager.count(second));
        assertTrue(TestHost.text(p.chat).contains("detonated at 400, 64, 0"), TestHost.text(p.chat));
        second.stopServer();
    }
}
