/*
 * Tests the radar block. The first test follows a tier-one radar from detecting an inbound
 * tactical missile to chat and action-bar warnings, the siren sound, the ALERT block state, a
 * redstone signal and the client-side RadarScreen blips. Other tests check multiblock placement
 * with a room check for tiers two and three, and which flights count as threats: inbound, aimed
 * inside the threat radius, and in range. A last test shows an EMP detonation downing nearby
 * flights and jamming the radar until the jam times out.
 */
package nl.fenbera.tsar.defence;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.block.RadarBlock;
import nl.fenbera.tsar.block.RadarBlockEntity;
import nl.fenbera.tsar.client.RadarScreen;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.warhead.MissileTier;

import org.junit.jupiter.api.Test;

class RadarTest {
    static final BlockPos AT = new BlockPos(0, 64, 8);

    @Test
    void radarTracksAThreatWarnsSignalsAndShowsItOnItsScreen() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.RADAR_ITEM.get(), AT);
            assertInstanceOf(RadarBlockEntity.class, h.level.getBlockEntity(AT));
            // The missile starts 1200 blocks out and aims at 30, 63, 30, close to AT. After 20
            // ticks the radar counts it as one threat.
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(1200, 64, 0), new Vec3(30, 63, 30));
            h.tick(20);
            RadarBlockEntity radar = (RadarBlockEntity) h.level.getBlockEntity(AT);
            assertEquals(1, radar.threats());
            assertTrue(h.chat().contains("⚠ RADAR: incoming TAC (Davy Crockett (W54)), ETA "), h.chat());
            assertTrue(h.actionBar().contains("⚠ INCOMING - take cover!"));
            assertTrue(h.player.sounds.stream().anyMatch(s -> s.sound() == ModSounds.AIR_RAID_SIREN.get()));
            // The alert sets the ALERT property, and the block at AT then powers its east
            // neighbour.
            assertTrue(h.level.getBlockState(AT).getValue(RadarBlock.ALERT));
            assertTrue(h.level.hasNeighborSignal(AT.relative(Direction.EAST)));

            // The client side is reached through Minecraft.getInstance(). Using the radar block
            // from the client's game mode opens a RadarScreen.
            var mc = Minecraft.getInstance();
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(AT), Direction.UP, AT, false));
            assertInstanceOf(RadarScreen.class, mc.screen);
            mc.render(0);
            // After a render, the client level's radar block entity holds the blip, with type TAC
            // and marked as a threat.
            RadarBlockEntity seen = (RadarBlockEntity) mc.level.getBlockEntity(AT);
            assertEquals("TAC", seen.blips().get(0).type());
            assertTrue(seen.blips().get(0).threat());
        }
    }

    @Test
    void tiersTwoAndThreeStandAsMultiblocksWithRoomChecked() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.RADAR_2_ITEM.get(), AT);
            // A tier-two radar fills a 2x2 area at the same height: the origin plus structure
            // parts at +x, +z and +x+z.
            for (BlockPos p : new BlockPos[] {AT.offset(1, 0, 0), AT.offset(0, 0, 1), AT.offset(1, 0, 1)})
                assertTrue(h.level.getBlockState(p).is(ModRegistry.STRUCTURE_PART.get()), p.toString());
            BlockPos three = new BlockPos(20, 64, 20);
            // Stone at 21, 65, 21 lies inside the 3x3x2 space tier three needs. Placement is
            // refused, the origin stays air and the action bar explains the size.
            h.level.setBlock(three.offset(1, 1, 1), Blocks.STONE.defaultBlockState(), 3);
            h.place(ModRegistry.RADAR_3_ITEM.get(), three);
            assertTrue(h.level.getBlockState(three).isAir());
            assertTrue(h.actionBar().contains("Not enough room: needs 3x3x2 free space"), h.actionBar());
            h.level.setBlock(three.offset(1, 1, 1), Blocks.AIR.defaultBlockState(), 3);
            h.place(ModRegistry.RADAR_3_ITEM.get(), three);
            // Once the stone is cleared, the same placement succeeds and the block entity reports
            // tier 3.
            assertEquals(3, ((RadarBlockEntity) h.level.getBlockEntity(three)).tier());
            for (BlockPos p : ModRegistry.RADAR_3.get().footprint(three))
                if (!p.equals(three)) assertTrue(h.level.getBlockState(p).is(ModRegistry.STRUCTURE_PART.get()), p.toString());
            // The footprint has 3 x 3 x 2 = 18 positions; without the origin that leaves 17
            // structure parts.
            assertEquals(17, ModRegistry.RADAR_3.get().footprint(three).size() - 1);
        }
    }

    @Test
    void threatsAreInboundFlightsAimedInsideTheThreatRadius() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.RADAR_ITEM.get(), AT);
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(1500, 64, 8), new Vec3(300, 63, 8)); // inside 400
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(-1500, 64, 8), new Vec3(-500, 63, 8)); // aimed past it
            Defence.launch(h, MissileTier.ICBM, new Vec3(10, 64, 8), new Vec3(30, 63, 8)); // outbound, lands at tick 100
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(9000, 64, 0), new Vec3(8000, 63, 0)); // out of range
            h.tick(20);
            var blips = ((RadarBlockEntity) h.level.getBlockEntity(AT)).blips();
            // Of the four launches, three become blips: both inbound tacticals and the outbound
            // ICBM. The one starting at x 9000 is out of range and not seen.
            assertEquals(3, blips.size());
            // Only the first flight is a threat, since its aim point x 300 lies inside the radius
            // and -500 does not, so the threat blip's tx is 300.
            assertEquals(1, blips.stream().filter(RadarBlockEntity.Blip::threat).count());
            assertEquals(300, blips.stream().filter(RadarBlockEntity.Blip::threat).findFirst().get().tx());
            assertEquals(1, blips.stream().filter(RadarBlockEntity.Blip::outbound).count());
            // One chat line after 20 ticks means the threat was announced a single time, not on
            // every tick.
            assertEquals(1, h.player.chat.size(), h.chat()); // announced once
            h.tick(100);
            assertTrue(h.chat().contains("detonated at 30, 63, 8"), h.chat()); // no threat on its impact tick
            // Splitting on "RADAR" and subtracting one counts occurrences. It is still one after
            // the ICBM lands near the radar, so the landing raised no new warning.
            assertEquals(1, h.chat().split("RADAR").length - 1, h.chat());
        }
    }

    @Test
    void anEmpDownsNearFlightsAndJamsTheRadar() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.RADAR_ITEM.get(), AT);
            // The first missile aims at 200, 63, 200 near the radar. The second starts at 50, 64,
            // 20, close to the EMP point, and flies away.
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(1200, 64, 0), new Vec3(200, 63, 200));
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(50, 64, 20), new Vec3(-1000, 63, 20));
            h.tick(20);
            h.run("/tsar detonate emp 0 64 20");
            // The EMP at 0, 64, 20 downs the flight launched from 50, 64, 20. The far one stays
            // up, so one flight remains, and the radar is the system knocked out.
            assertTrue(h.chat().contains("⚡ EMP: 1 missile(s) down, 1 system(s) knocked out"), h.chat());
            assertEquals(1, FlightManager.count(h.server));
            RadarBlockEntity radar = (RadarBlockEntity) h.level.getBlockEntity(AT);
            assertTrue(radar.jammed());
            h.tick(20);
            // While jammed, the radar shows no blips even though a flight is still in the air.
            assertEquals(0, radar.blips().size());
            // 30 * 60 = 1800 ticks later the jam has ended, and a fresh inbound launch is counted
            // as a threat again.
            h.tick(30 * 60);
            assertFalse(radar.jammed());
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(-1200, 64, 0), new Vec3(-200, 63, 200));
            h.tick(20);
            assertEquals(1, radar.threats());
        }
    }
}
