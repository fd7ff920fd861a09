/*
 * Tests SAM sites. It covers loading rounds by clicking with ammo, cycling fire modes with
 * empty-hand sneak clicks, and engagements against tactical missiles flown over the site. The
 * attack helper keeps launching until the site scores a kill, and records in the static
 * maxInterceptors the largest number of interceptor entities seen at once. Other tests check the
 * friendly-launch rule in AUTO, holding fire, flights outside range, the speed-based kill factor,
 * and the longer range a rail or box launcher gets when a radar is on its net.
 */
package nl.fenbera.tsar.defence;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.InterceptorEntity;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.sam.SamSiteBlockEntity;
import nl.fenbera.tsar.warhead.MissileTier;

import org.junit.jupiter.api.Test;

class SamSiteTest {
    static final BlockPos AT = new BlockPos(0, 64, 30);

    static SamSiteBlockEntity sam(TestHost h, BlockPos at) {
        return (SamSiteBlockEntity) h.level.getBlockEntity(at);
    }

    /**
     * Shared across attack calls and never reset there. A test that reads it must set it to 0
     * before calling attack.
     */
    static int maxInterceptors;

    /** Flies missiles over the site until one is shot down; returns how many were launched. */
    static int attack(TestHost h, SamSiteBlockEntity sam, int max) {
        // Rounds are numbered from 1, so the returned value is the number of missiles launched. -1
        // means max rounds passed without a kill.
        for (int n = 1; n <= max; n++) {
            // Each missile flies along z = 30, the same line as the site at 0, 64, 30, from x 1200
            // to x -60, so it passes directly over it.
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(1200, 64, 30), new Vec3(-60, 63, 30));
            // Ticks until no flight remains or 800 ticks pass, whichever comes first.
            for (int t = 0; t < 800 && FlightManager.count(h.server) > 0; t++) {
                h.tick(1);
                // Samples interceptors inside a box 4000 blocks across and 1000 high on every
                // tick, keeping the peak.
                maxInterceptors = Math.max(maxInterceptors, h.level.getEntitiesOfClass(InterceptorEntity.class,
                        new AABB(-2000, 0, -2000, 2000, 1000, 2000)).size());
            }
            // kills() is the site's running total, so a kill from any launch so far ends the loop.
            if (sam.kills() > 0) return n;
        }
        return -1;
    }

    @Test
    void ciwsLoadsCyclesModesAndShootsDownAFlightWithBursts() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.SAM_SITE_ITEM.get(), AT);
            SamSiteBlockEntity sam = sam(h, AT);
            ItemStack belts = new ItemStack(ModRegistry.CIWS_AMMO.get(), 9);
            // A plain click loads one belt. The sneak click then fills up to 8 in one go, taking
            // 7. The third click is refused as full, so 9 - 1 - 7 = 1 belt is left.
            h.click(belts, AT, false);
            assertEquals(1, sam.rounds());
            h.click(belts, AT, true);
            h.click(belts, AT, false);
            assertEquals(1, belts.getCount());
            assertEquals(8, sam.rounds());
            assertTrue(h.actionBar().endsWith("SAM is full (8)"), h.actionBar());
            assertTrue(h.actionBar().contains("SAM I CIWS: 8/8 belts · AUTO · range 64 · kills 0 · READY"), h.actionBar());
            String modes = "";
            // Each empty-hand sneak click moves to the next mode. Starting from AUTO (0) the modes
            // read 1, 2, 0, and the last two status lines show 2 as HOLD and 0 as AUTO.
            for (int i = 0; i < 3; i++) {
                h.click(ItemStack.EMPTY, AT, true);
                modes += sam.mode();
            }
            assertEquals("120", modes);
            assertTrue(h.actionBar().endsWith("· HOLD · range 64 · kills 0 · READY\nSAM I CIWS: 8/8 belts · AUTO · range 64 · kills 0 · READY"), h.actionBar());
            int launched = attack(h, sam, 6);
            assertTrue(launched > 0);
            assertEquals(1, sam.kills());
            assertTrue(h.actionBar().endsWith("✔ TAC intercepted by SAM I"), h.actionBar());
        }
    }

    @Test
    void bastionLaunchesSteeringInterceptorsThatRollForTheKill() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.SAM_SITE_4_ITEM.get(), AT);
            SamSiteBlockEntity sam = sam(h, AT);
            ItemStack rounds = new ItemStack(ModRegistry.HEAVY_INTERCEPTOR.get(), 4);
            // Heavy interceptors load one per click, so four clicks give 4 rounds.
            for (int i = 0; i < 4; i++) h.click(rounds, AT, false);
            assertEquals(4, sam.rounds());
            maxInterceptors = 0;
            assertTrue(attack(h, sam, 2) > 0);
            // At most two interceptors were in the air at once during the attack.
            assertEquals(2, maxInterceptors);
            assertEquals(1, sam.kills());
            assertTrue(h.actionBar().contains("✔ TAC intercepted by SAM IV"), h.actionBar());
        }
    }

    @Test
    void inAutoALaunchFromAFriendlySiteOnTheNetIsSparedButNotInFree() {
        try (TestHost h = new TestHost()) {
            // Radar, cable, command post, cable and site sit in a straight line along z from 8 to
            // 12, joining the site to the radar's net.
            BlockPos radar = new BlockPos(0, 64, 8), site = new BlockPos(0, 64, 12);
            h.place(ModRegistry.RADAR_ITEM.get(), radar);
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), new BlockPos(0, 64, 9));
            h.place(ModRegistry.COMMAND_POST_ITEM.get(), new BlockPos(0, 64, 10));
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), new BlockPos(0, 64, 11));
            h.place(ModRegistry.SAM_SITE_ITEM.get(), site);
            SamSiteBlockEntity sam = sam(h, site);
            for (int i = 0; i < 8; i++) h.click(new ItemStack(ModRegistry.CIWS_AMMO.get()), site, false);
            h.tick(40);
            // This launch starts at 3, 65, 3, next to the radar and site, and flies away. In AUTO
            // the site only tracks it and fires nothing, so the status is only READY or TRACKING 1
            // and all 8 rounds remain.
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(3, 65, 3), new Vec3(-400, 63, 300));
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (int t = 0; t < 60; t++) {
                h.tick(1);
                seen.add(sam.statusLine());
            }
            assertEquals(java.util.Set.of("READY", "TRACKING 1"), seen);
            assertEquals(8, sam.rounds());
            // One sneak click moves the mode from AUTO to 1. The same launch is now fired on, and
            // rounds drop below 8.
            h.click(ItemStack.EMPTY, site, true);
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(3, 65, 3), new Vec3(-400, 63, 300));
            h.tick(60);
            assertTrue(sam.rounds() < 8);
        }
    }

    @Test
    void holdFireAndFlightsOutsideTheEnvelopeAreNotEngaged() {
        try (TestHost h = new TestHost()) {
            h.place(ModRegistry.SAM_SITE_ITEM.get(), AT);
            SamSiteBlockEntity sam = sam(h, AT);
            for (int i = 0; i < 2; i++) h.click(new ItemStack(ModRegistry.CIWS_AMMO.get()), AT, false);
            // Two sneak clicks go from AUTO through 1 to 2, which is HOLD.
            h.click(ItemStack.EMPTY, AT, true);
            h.click(ItemStack.EMPTY, AT, true);
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(1200, 64, 30), new Vec3(-60, 63, 30));
            h.tick(700);
            // With the site on hold the missile flies over and lands, and the status reads HOLD
            // FIRE.
            assertEquals(0, FlightManager.count(h.server));
            assertEquals("HOLD FIRE", sam.statusLine());
            // A third click wraps back to AUTO. The next flight along z = 100 passes 70 blocks
            // from the site's z = 30, beyond range 64. It is tracked but never engaged, so rounds
            // stay 2 and kills 0.
            h.click(ItemStack.EMPTY, AT, true);
            Defence.launch(h, MissileTier.TACTICAL, new Vec3(1200, 64, 100), new Vec3(0, 63, 100)); // passes 69 off
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (int t = 0; t < 700; t++) {
                h.tick(1);
                seen.add(sam.statusLine());
            }
            assertEquals(java.util.Set.of("HOLD FIRE", "READY", "TRACKING 1"), seen);
            assertEquals(2, sam.rounds());
            assertEquals(0, sam.kills());
        }
    }

    @Test
    void interceptKillChanceFallsWithTargetSpeed() {
        // The factor steps down with target speed: 1.0 at 4, 0.9 at 10, 0.78 at exactly 16, and
        // 0.62 just above 16. The doubles are compared exactly.
        double[] f = {SamSiteBlockEntity.missileFactor(4), SamSiteBlockEntity.missileFactor(10),
                SamSiteBlockEntity.missileFactor(16), SamSiteBlockEntity.missileFactor(16.1)};
        assertArrayEquals(new double[] {1.0, 0.9, 0.78, 0.62}, f);
    }

    @Test
    void railAndBoxLaunchersReachFurtherWhenARadarIsOnTheirNet() {
        try (TestHost h = new TestHost()) {
            BlockPos site = new BlockPos(0, 64, 14);
            h.place(ModRegistry.SAM_SITE_3_ITEM.get(), site);
            // A SAM III refuses CIWS belts and names the ammo it takes. An empty-hand click then
            // shows the status.
            h.click(new ItemStack(ModRegistry.CIWS_AMMO.get()), site, false);
            h.click(ItemStack.EMPTY, site, false);
            assertTrue(h.actionBar().startsWith("SAM III takes SAM Interceptors\n"), h.actionBar());
            // Without a radar link the range is 75% of the linked figure: 0.75 * 320 = 240.
            assertTrue(h.actionBar().contains("range 240 (no radar link: 75%)"), h.actionBar());
            h.place(ModRegistry.RADAR_ITEM.get(), new BlockPos(0, 64, 8));
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), new BlockPos(0, 64, 9));
            h.place(ModRegistry.COMMAND_POST_ITEM.get(), new BlockPos(0, 64, 10));
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), new BlockPos(0, 64, 11));
            h.tick(20);
            h.click(ItemStack.EMPTY, site, false);
            assertTrue(h.actionBar().endsWith("range 320 (radar-linked) · kills 0 · NO AMMO"), h.actionBar());
            // Sixty more ticks later the link and the 320 range still hold.
            h.tick(60);
            h.click(ItemStack.EMPTY, site, false);
            assertTrue(h.actionBar().endsWith("range 320 (radar-linked) · kills 0 · NO AMMO"), h.actionBar());
        }
    }
}
