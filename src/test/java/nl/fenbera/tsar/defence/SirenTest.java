/*
 * Tests siren blocks. It places every SirenType and checks its column of structure parts, then
 * follows the sound packets sent to players. A manually switched-on siren replays its clip, loses
 * volume with distance up to its reach, and sends a stop when switched off. Redstone power and a
 * networked radar threat also sound a siren, the latter only while auto is on.
 */
package nl.fenbera.tsar.defence;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.siren.SirenBlockEntity;
import nl.fenbera.tsar.siren.SirenType;
import nl.fenbera.tsar.warhead.MissileTier;

import org.junit.jupiter.api.Test;

class SirenTest {
    static final BlockPos AT = new BlockPos(0, 64, 8);

    static List<ClientboundSoundPacket> plays(ServerPlayer p) {
        // Collects the sound-play packets recorded on the player's connection, in the order they
        // were sent.
        return p.connection.sent.stream().filter(ClientboundSoundPacket.class::isInstance)
                .map(ClientboundSoundPacket.class::cast).toList();
    }

    static long stops(ServerPlayer p) {
        // Counts stop-sound packets sent to the player.
        return p.connection.sent.stream().filter(ClientboundStopSoundPacket.class::isInstance).count();
    }

    static ServerPlayer listener(TestHost h, int x, int z) {
        // An extra player at x, 64, z, added to the level so that sound reach and volume can be
        // measured at that distance.
        ServerPlayer p = new ServerPlayer(h.level, new BlockPos(x, 64, z), new GameProfile(UUID.randomUUID(), "L" + x));
        h.level.addNewPlayer(p);
        return p;
    }

    @Test
    void everyTypeStandsAsItsColumn() {
        try (TestHost h = new TestHost()) {
            int x = 0;
            for (SirenType t : SirenType.values()) {
                // Sirens are placed 12 blocks apart along z = 20, one per type.
                BlockPos at = new BlockPos(x += 12, 64, 20);
                h.place(ModRegistry.SIREN_ITEMS.get(t).get(), at);
                assertInstanceOf(SirenBlockEntity.class, h.level.getBlockEntity(at), t.id);
                List<BlockPos> fp = t.footprint(at);
                for (BlockPos p : fp)
                    if (!p.equals(at)) assertTrue(h.level.getBlockState(p).is(ModRegistry.STRUCTURE_PART.get()), t + " " + p);
                // Sirens stand on y 64, so the footprint's top y minus 63 is the column's height.
                // A siren one block tall has top y 64, giving 1.
                assertEquals(t.height, fp.stream().mapToInt(BlockPos::getY).max().getAsInt() - 63, t.id);
            }
        }
    }

    @Test
    void switchedOnItSoundsInItsRadiusFadingRepeatsEachClipAndStopsWhenOff() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.SIREN_ITEMS.get(SirenType.NL).get(), AT);
            // The NL siren reaches 500 m, so edge at 400 blocks east is inside and beyond at 520
            // is outside.
            ServerPlayer edge = listener(h, 400, 8), beyond = listener(h, 520, 8);
            // A plain empty-hand click switches the siren on.
            h.click(ItemStack.EMPTY, AT, false);
            assertEquals("WAS siren (Netherlands): SOUNDING  (reach 500 m, volume 100%)", h.actionBar());
            h.tick(1);
            ClientboundSoundPacket near = plays(h.player).get(0), far = plays(edge).get(0);
            assertEquals(SirenType.NL.sound().value(), near.sound().value());
            assertTrue(near.volume() > 0.97f, "" + near.volume());
            // Volume falls linearly to 15% at the edge of reach: 1 - 0.85 * 400 / 500 = 0.32 for
            // the edge listener, while the nearby player gets almost 1.
            assertEquals(1 - 0.85 * 400 / 500.0, far.volume(), 0.01);
            assertTrue(plays(beyond).isEmpty());
            // The first play came on tick 1. After clipTicks - 3 more ticks there is still one
            // play, and two ticks later the clip has restarted.
            h.tick(SirenType.NL.clipTicks - 3);
            assertEquals(1, plays(h.player).size());
            h.tick(2);
            assertEquals(2, plays(h.player).size());
            // Switching off sends one stop to each player who heard it, but none to the player out
            // of reach. No further plays follow in the next 400 ticks.
            h.click(ItemStack.EMPTY, AT, false);
            h.tick(1);
            assertEquals(1, stops(h.player));
            assertEquals(1, stops(edge));
            assertEquals(0, stops(beyond));
            h.tick(400);
            assertEquals(2, plays(h.player).size());
        }
    }

    @Test
    void redstonePowerSoundsIt() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.SIREN_ITEMS.get(SirenType.DE).get(), AT);
            // A redstone block on the east side powers the siren. Within 2 ticks it is sounding
            // with one play; removing the block stops it.
            h.level.setBlock(AT.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            h.tick(2);
            assertTrue(((SirenBlockEntity) h.level.getBlockEntity(AT)).sounding());
            assertEquals(1, plays(h.player).size());
            h.level.setBlock(AT.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), 3);
            h.tick(2);
            assertEquals(1, stops(h.player));
        }
    }

    @Test
    void aNetworkedRadarThreatAlarmsItWhileAutoIsOn() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.RADAR_ITEM.get(), AT);
            // The chain along x = 0 runs radar at z 8, cables at 9 and 10, the command post at 11,
            // a cable at 12, then the siren at 13.
            for (int z : new int[] {9, 10, 12}) h.place(ModRegistry.DATA_CABLE_ITEM.get(), new BlockPos(0, 64, z));
            h.place(ModRegistry.COMMAND_POST_ITEM.get(), new BlockPos(0, 64, 11));
            BlockPos siren = new BlockPos(0, 64, 13);
            h.place(ModRegistry.SIREN_ITEMS.get(SirenType.UK).get(), siren);
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(1200, 64, 0), new Vec3(200, 63, 200));
            h.tick(40);
            SirenBlockEntity s = (SirenBlockEntity) h.level.getBlockEntity(siren);
            assertTrue(s.sounding());
            // The siren sounds from the radar's threat, not from a manual switch. Turning auto off
            // silences it within 2 ticks and sends one stop.
            assertFalse(s.manual());
            s.setAuto(false);
            h.tick(2);
            assertFalse(s.sounding());
            assertEquals(1, stops(h.player));
        }
    }
}
