/*
 * Tests the command post. network() builds one fixed layout: a post, a data cable trunk along z =
 * 0 and a branch cable to each device. The tests check that the post's block entity lists the
 * connected pads, ramp, radar, sirens, SAM site and pager holders, then drive the client-side
 * CommandPostScreen by pressing its buttons and reading the rendered text. Button presses and raw
 * CommandPayload packets reach the server as actions, and the tests assert the replies in chat and
 * the action bar, including refusals for parts that are gone or not ready. The screen helpers work
 * on Minecraft.getInstance(), so openScreen must run before tab, press, count or shown.
 */
package nl.fenbera.tsar.network;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.block.CommandPostBlockEntity;
import nl.fenbera.tsar.block.LaunchPadBlockEntity;
import nl.fenbera.tsar.block.RadarBlock;
import nl.fenbera.tsar.client.CommandPostScreen;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.item.PagerItem;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.sam.SamSiteBlockEntity;
import nl.fenbera.tsar.siren.SirenBlockEntity;
import nl.fenbera.tsar.siren.SirenType;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class CommandPostTest {
    /**
     * Device positions along the trunk; network() gives each one branch cable at x equal to its
     * own x and at z = 1 or z = -1, by the sign of its z.
     */
    static final BlockPos POST = new BlockPos(4, 64, 0), PAD = new BlockPos(8, 64, -3), PAD2 = new BlockPos(14, 64, -3),
            RAMP = new BlockPos(20, 64, 2), RADAR = new BlockPos(26, 64, -2), NL = new BlockPos(32, 64, -2),
            UK = new BlockPos(36, 64, -2), SAM = new BlockPos(40, 64, 2);

    /** The post, a cable trunk east along z = 0 and a branch cable from it to each device. */
    static void network(TestHost h) {
        h.place(ModRegistry.COMMAND_POST_ITEM.get(), POST);
        // The trunk runs from x 5, next to the post at x 4, to x 40, reaching every device's
        // branch.
        for (int x = 5; x <= 40; x++) h.place(ModRegistry.DATA_CABLE_ITEM.get(), new BlockPos(x, 64, 0));
        for (BlockPos d : new BlockPos[] {PAD, PAD2, RAMP, RADAR, NL, UK, SAM})
            h.place(ModRegistry.DATA_CABLE_ITEM.get(), new BlockPos(d.getX(), 64, d.getZ() > 0 ? 1 : -1));
        h.place(ModRegistry.LAUNCH_PAD_ITEM.get(), PAD);
        h.place(ModRegistry.LAUNCH_PAD_ITEM.get(), PAD2);
        h.place(ModRegistry.V1_RAMP_ITEM.get(), RAMP);
        h.place(ModRegistry.RADAR_ITEM.get(), RADAR);
        h.place(ModRegistry.SIREN_ITEMS.get(SirenType.NL).get(), NL);
        h.place(ModRegistry.SIREN_ITEMS.get(SirenType.UK).get(), UK);
        h.place(ModRegistry.SAM_SITE_ITEM.get(), SAM);
    }

    static CommandPostBlockEntity post(TestHost h) {
        return (CommandPostBlockEntity) h.level.getBlockEntity(POST);
    }

    /** A bare-hand click on the post by the client player, in a window wide enough for the pager list. */
    static void openScreen(TestHost h) {
        // The width is raised to 700 only while the click opens the screen, then restored; the
        // assert checks that the click opened the command post screen.
        Minecraft mc = Minecraft.getInstance();
        int width = mc.guiWidth;
        mc.guiWidth = 700;
        h.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POST), Direction.UP, POST, false));
        mc.guiWidth = width;
        assertInstanceOf(CommandPostScreen.class, mc.screen);
    }

    /** Tabs: 0 launch, 1 sirens and pagers, 2 air defence (the screen keeps the last tab when reopened). */
    static void tab(TestHost h, int tab) {
        ((Button) Minecraft.getInstance().screen.children().get(tab)).onPress();
        h.tick(1);
    }

    /**
     * Counts buttons whose label matches exactly, including colour codes such as §c.
     */
    static long count(String label) {
        return Minecraft.getInstance().screen.children().stream()
                .filter(w -> w instanceof Button && w.getMessage().getString().equals(label)).count();
    }

    /**
     * nth picks among buttons with the same label in child order, 0 being the first; the
     * post-decrement counts down on each match. The test fails if there are fewer matches.
     */
    static void press(TestHost h, String label, int nth) {
        for (var w : Minecraft.getInstance().screen.children())
            if (w instanceof Button b && b.getMessage().getString().equals(label) && nth-- == 0) {
                b.onPress();
                h.tick(1);
                return;
            }
        fail("no button " + label);
    }

    /** The text of one frame of the screen. */
    static String shown() {
        // Renders one frame and joins every drawn string with "|", so assertions can match
        // neighbouring cells in one contains check.
        Minecraft.getInstance().render(0);
        return String.join("|", Minecraft.getInstance().lastGui.strings);
    }

    static void clear(TestHost h) {
        h.player.chat.clear();
        h.player.actionBar.clear();
    }

    @Test
    void postListsItsNetworkAndItsScreenCommandsEveryPart() {
        try (TestHost h = new TestHost()) {
            network(h);
            // A pager clicked on the radar is tied to it, as pagers() later shows with radar equal
            // to RADAR.
            h.click(new ItemStack(ModRegistry.PAGER.get()), RADAR, true);
            ItemStack pager = h.player.getMainHandItem();
            h.player.getInventory().items.set(8, pager);
            // Only the first pad gets a missile and warhead; PAD2 and the ramp stay empty.
            h.click(new ItemStack(ModRegistry.MISSILES.get(MissileTier.TACTICAL).get()), PAD.offset(1, 0, 1), false);
            h.click(new ItemStack(ModRegistry.WARHEADS.get("moab").get()), PAD, false);
            h.tick(20);
            CommandPostBlockEntity post = post(h);
            // Pads, ramp and radar come back as sites in this order, while sirens, SAMs and pagers
            // are kept in lists of their own.
            assertEquals("[PAD, PAD, RAMP, RADAR]", post.sites().stream().map(s -> s.kind().name()).toList().toString());
            assertEquals(PAD, post.sites().get(0).pos());
            assertEquals("[" + NL + ", " + UK + "]", post.sirens().stream().map(s -> s.pos()).toList().toString());
            assertEquals(SAM, post.sams().get(0).pos());
            assertEquals("[PagerInfo[player=Dev, radar=" + RADAR + ", muted=false]]", post.pagers().toString());

            openScreen(h);
            tab(h, 0);
            // The client level holds its own block entity: a different object with equal sites.
            CommandPostBlockEntity shown = (CommandPostBlockEntity) Minecraft.getInstance().level.getBlockEntity(POST);
            assertNotSame(post, shown);
            assertEquals(post.sites(), shown.sites());
            // Three TGT buttons, one for each of the two pads and the ramp.
            assertEquals(3, count("TGT"));
            assertTrue(shown().contains("4 linked|TARGET  X|Z|SITE|MISSILE / WARHEAD|TARGET / STATUS|PAD I|8,-3|Tactical|"
                    + "MOAB (GBU-43/B, conv|-|No target - program one |PAD I|14,-3|"), shown());
            assertTrue(shown().contains("V-1 RAMP|20,2|") && shown().contains("RADAR I|26,-2|0 contacts|no threats|N|RANGE 2 km"));
            clear(h);
            // The first two edit boxes are target X and Z. The first TGT targets PAD at 300, 64,
            // -40: from 8, -3 that is dx 292, dz 37, and the square root of 86633 is about 294.
            var boxes = Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof EditBox).toList();
            ((EditBox) boxes.get(0)).setValue("300");
            ((EditBox) boxes.get(1)).setValue("-40");
            press(h, "TGT", 0);
            assertEquals("[8, 64, -3] Target programmed: 300, 64, -40, 294 blocks - in range", h.chat());
            press(h, "§cLAUNCH", 0);
            assertTrue(((LaunchPadBlockEntity) h.level.getBlockEntity(PAD)).isCountingDown());
            press(h, "ABORT", 0);
            assertFalse(((LaunchPadBlockEntity) h.level.getBlockEntity(PAD)).isCountingDown());
            clear(h);
            // TARGET ALL programs all three sites (288 from PAD2, 283 from the ramp). LAUNCH ALL
            // starts only the loaded pad, and the first ABORT ALL stops it.
            press(h, "TARGET ALL", 0);
            press(h, "§cLAUNCH ALL", 0);
            press(h, "ABORT ALL", 0);
            // The second ABORT ALL finds nothing to abort, which produces the action-bar refusal.
            press(h, "ABORT ALL", 0);
            assertEquals("""
                    [8, 64, -3] Target programmed: 300, 64, -40, 294 blocks - in range
                    [14, 64, -3] Target programmed: 300, 64, -40, 288 blocks
                    [20, 64, 2] Target programmed: 300, 64, -40, 283 blocks
                    [8, 64, -3] ☢ Launch sequence initiated: MOAB (GBU-43/B, conventional) -> 300, 64, -40
                    T-minus 10
                    [8, 64, -3] Launch aborted""", h.chat());
            assertEquals("No connected site could do that", h.actionBar());

            tab(h, 1);
            assertTrue(shown().contains("WAS siren (Netherlands)|32,64,-2|500m|100%|Carter siren (UK, WWII)"), shown());
            assertTrue(shown().contains("PAGERS: 1|Dev|radar 26,-2"), shown());
            // Sound the first (NL) siren and raise its radius from 500 to 550. The fourth minus
            // button lowers the UK volume to 90, and the second AUTO switches UK auto off.
            press(h, "SOUND", 0);
            press(h, "+", 0);
            press(h, "-", 3);
            press(h, "§aAUTO", 1);
            SirenBlockEntity nl = (SirenBlockEntity) h.level.getBlockEntity(NL), uk = (SirenBlockEntity) h.level.getBlockEntity(UK);
            assertTrue(nl.manual());
            assertEquals(550, nl.radius());
            assertEquals(90, uk.volume());
            assertFalse(uk.auto());
            // Only the sounding NL siren shows a STOP button.
            assertEquals(1, count("§cSTOP"));
            press(h, "§cALL SIRENS ON", 0);
            assertTrue(uk.manual());
            press(h, "ALL OFF", 0);
            assertFalse(nl.manual() || uk.manual());
            clear(h);
            // Page all reaches one player, PAGE sends a page from Dev, and MUTE mutes that pager,
            // so the second page all reaches nobody and adds no chat line.
            press(h, "§ePAGE ALL", 0);
            press(h, "PAGE", 0);
            press(h, "MUTE", 0);
            assertTrue(PagerItem.isMuted(pager));
            press(h, "§ePAGE ALL", 0);
            assertEquals("📟 COMMAND POST 4, 64, 0: test page to all units\n📟 COMMAND POST 4, 64, 0: page from Dev",
                    h.chat());
            assertEquals("Paged 1 player(s)\n📟 Your pager was muted by the command post\nPaged 0 player(s)", h.actionBar());

            tab(h, 2);
            assertTrue(shown().contains("SAM I|40,2|0/8|NO AMMO|range 64  0 kills"), shown());
            SamSiteBlockEntity sam = (SamSiteBlockEntity) h.level.getBlockEntity(SAM);
            // ALL HOLD sets the SAM's mode to 2 and FREE sets it to 1.
            press(h, "§7ALL HOLD", 0);
            assertEquals(2, sam.mode());
            press(h, "§8FREE", 0);
            assertEquals(1, sam.mode());

            // Breaking a pad part removes the pad, yet the screen still offers its LAUNCH button,
            // and the server refuses it as disconnected.
            h.player.gameMode.destroyBlock(PAD.offset(0, 0, 2));
            clear(h);
            tab(h, 0);
            press(h, "§cLAUNCH", 0);
            assertEquals("That site is no longer connected", h.actionBar());
            assertFalse(((LaunchPadBlockEntity) h.level.getBlockEntity(PAD)).isCountingDown());
        }
    }

    @Test
    void aThreatOnANetworkedRadarIsListedAndAlarmsTheAutoSirens() {
        try (TestHost h = new TestHost()) {
            network(h);
            ((SirenBlockEntity) h.level.getBlockEntity(UK)).setAuto(false);
            // A Tactical missile is launched from x 1500 straight at the radar's centre; 40 ticks
            // let the networked radar pick it up.
            FlightManager.launch(h.level, new MissileEntity(h.level, new Vec3(1500, 64, 0), Vec3.atCenterOf(RADAR),
                    MissileTier.TACTICAL, Warheads.get("davy_crockett")));
            h.tick(40);
            CommandPostBlockEntity post = post(h);
            assertEquals(1, post.contacts().size());
            assertTrue(post.contacts().get(0).threat());
            assertEquals(RadarBlock.RANGE[0] + 22, post.scopeRange());
            // Site 3 is the radar, after the two pads and the ramp.
            assertEquals("1 INBOUND", post.sites().get(3).status());
            assertTrue(post.sirens().get(0).sounding());
            assertFalse(post.sirens().get(1).sounding());
        }
    }

    @Test
    void actionsOnPartsNoLongerConnectedOrNotReadyAreRefused() {
        try (TestHost h = new TestHost()) {
            network(h);
            h.tick(20);
            BlockPos elsewhere = new BlockPos(60, 64, 60);
            // Seven actions in one send. The replies show an unloaded pad refusing, LAUNCH_ALL
            // finding no ready site, a siren toggle and SAM mode aimed at non-sirens or unlinked
            // positions being refused, and mode value 9 for all SAMs setting HOLD. The packet
            // naming a post position with no post changes no siren.
            PacketDistributor.sendToServer(new CommandPayload(POST, CommandPostBlockEntity.ACT_LAUNCH, PAD, 0, 0),
                    new CommandPayload(POST, CommandPostBlockEntity.ACT_LAUNCH_ALL, POST, 0, 0),
                    new CommandPayload(POST, CommandPostBlockEntity.ACT_SIREN_TOGGLE, PAD, 0, 0),
                    new CommandPayload(POST, CommandPostBlockEntity.ACT_SAM_MODE, elsewhere, 1, 0),
                    new CommandPayload(POST, CommandPostBlockEntity.ACT_SAMS_ALL_MODE, POST, 9, 0),
                    new CommandPayload(POST, CommandPostBlockEntity.ACT_PAGE_ONE, POST, 3, 0),
                    new CommandPayload(elsewhere, CommandPostBlockEntity.ACT_SIRENS_ALL_ON, POST, 0, 0));
            assertEquals("[8, 64, -3] No missile loaded", h.chat());
            assertEquals("No connected site could do that\nThat siren is no longer connected\n"
                    + "That SAM is no longer connected\n1 SAM site(s) set to HOLD", h.actionBar());
            assertFalse(((SirenBlockEntity) h.level.getBlockEntity(NL)).manual());

            // TARGET ALL with empty X and Z boxes is refused on the client player's action bar;
            // the pad gets no target and no chat is sent.
            openScreen(h);
            tab(h, 0);
            clear(h);
            press(h, "TARGET ALL", 0);
            assertEquals("Enter target X and Z first", TestHost.text(Minecraft.getInstance().player.actionBar));
            assertNull(((LaunchPadBlockEntity) h.level.getBlockEntity(PAD)).target());
            assertEquals("", h.chat());
        }
    }
}
