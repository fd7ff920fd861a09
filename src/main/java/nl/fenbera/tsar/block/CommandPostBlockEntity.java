/*
 * Each second the server flood-fills the data-cable networks that touch the Command Post's
 * footprint and rebuilds its display lists from the devices found. Launch sites, radars, sirens,
 * SAM batteries, radar contacts and pagers are summarised into those lists, which go to clients
 * through the block-entity update tag. The same pass also drives the devices: any radar threat
 * alarms every siren, any radar links every SAM, and the SAMs are told which site positions are
 * friendly. GUI clicks arrive in handle, which rescans the network, checks that the chosen device
 * is still reachable and forwards the action to it.
 */
package nl.fenbera.tsar.block;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import nl.fenbera.tsar.registry.ModRegistry;

/**
 * The Command Post: cables snake away from it and every device they touch
 * reports in. Once a second this BE flood-fills data-cable networks outward
 * from its footprint, collecting site, siren, SAM, contact and pager
 * summaries into a client-syncable display list, and carries the GUI click
 * actions back out to each site.
 */
public class CommandPostBlockEntity extends BlockEntity {
    /**
     * Caps how many cable blocks one scan may collect; once 8192 are held the search stops, even
     * if queued positions remain.
     */
    private static final int MAX_NETWORK = 8192;

    /** GUI → server action ids. */
    public static final int ACT_TARGET = 0;
    /**
     * handle dispatches by thresholds: ids at or above ACT_SAM_MODE go to SAM handling, ids at or
     * above ACT_SIREN_TOGGLE go to siren and pager handling, and the rest are launcher actions,
     * where ids from ACT_TARGET_ALL up count as plural. A new id must therefore fall inside the
     * band of its handler.
     */
    public static final int ACT_LAUNCH = 1;
    public static final int ACT_ABORT = 2;
    public static final int ACT_TARGET_ALL = 3;
    /**
     * The plural launch passes onlyReady, so sites that are not ready are skipped silently instead
     * of each replying with a refusal.
     */
    public static final int ACT_LAUNCH_ALL = 4;
    public static final int ACT_ABORT_ALL = 5;

    /** Installation / pager controls. */
    public static final int ACT_SIREN_TOGGLE = 10; // siren at site
    public static final int ACT_SIREN_RADIUS = 11; // site, +/-value
    public static final int ACT_SIREN_VOLUME = 12; // site, +/-value
    public static final int ACT_SIREN_AUTO = 13;   // site
    public static final int ACT_SIRENS_ALL_ON = 14;
    public static final int ACT_SIRENS_ALL_OFF = 15;
    public static final int ACT_PAGE_ALL = 16;
    public static final int ACT_PAGE_ONE = 17;     // value = pager index
    public static final int ACT_PAGER_MUTE = 18;   // value = pager index
    /** SAM combat modes (value = mode index, clamped to 0..2). */
    public static final int ACT_SAM_MODE = 20;      // site, value
    public static final int ACT_SAMS_ALL_MODE = 21; // all sites, value

    /**
     * Sent to clients as its ordinal under key "K", so the order of the constants is part of the
     * synced data.
     */
    public enum Kind {PAD, SILO, RAMP, RADAR}

    /** One launch site as shown on the Command Post's sites tab. */
    public record Site(BlockPos pos, Kind kind, int tier, String payload,
                       String warhead, String target, String status,
                       boolean ready, boolean counting, int contacts,
                       int threats) {
    }

    /** A SAM battery linked to this command post's network. */
    public record SamInfo(BlockPos pos, int tier, int rounds, int capacity,
                          int mode, int range, int kills, boolean linked,
                          String status) {
    }

    /**
     * Rebuilt from scratch on every refresh; on the client it is replaced from the "Sams" list of
     * the update tag.
     */
    private final List<SamInfo> samList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so its contents change on the next refresh or client
     * sync.
     */
    public List<SamInfo> sams() {
        return samList;
    }

    /**
     * type holds the ordinal of the siren's type, as read in refresh.
     */
    public record SirenInfo(BlockPos pos, int type, int radius, int volume,
                            boolean manual, boolean auto, boolean sounding) {
    }

    /** A player carrying a TSAR pager whose radar is on this command net. */
    public record PagerInfo(String player, BlockPos radar, boolean muted) {
    }

    /**
     * Both lists are cleared and refilled by refresh and synced under "Sirens" and "Pagers".
     */
    private final List<SirenInfo> sirenList = new ArrayList<>();
    /**
     * Its order follows findPagers' sort by player name; pager actions address rows by index into
     * this order.
     */
    private final List<PagerInfo> pagerList = new ArrayList<>();

    public List<SirenInfo> sirens() {
        return sirenList;
    }

    public List<PagerInfo> pagers() {
        return pagerList;
    }

    /** One tracked contact as shown on the big-screen operations map. */
    public record Contact(int x, int z, int tx, int tz, String type,
                          boolean threat, boolean outbound) {
    }

    /**
     * Holds pads, silos, V-1 ramps and radars; SAMs and sirens never enter it, because refresh
     * skips them before describe.
     */
    private final List<Site> sites = new ArrayList<>();
    /**
     * Capped at 64 entries, with at most one per contact type in each 8×8-block cell.
     */
    private final List<Contact> contacts = new ArrayList<>();
    /**
     * Largest radar range plus that radar's distance from the post, so the map can size itself to
     * cover every radar.
     */
    private int scopeRange;

    /**
     * The block-entity type comes from the mod registry, so the registry must be set up before any
     * Command Post is placed or loaded.
     */
    public CommandPostBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.COMMAND_POST_BE.get(), pos, state);
    }

    public List<Site> sites() {
        return sites;
    }

    /** Contacts from all in-network radars, deduplicated, at most 64. */
    public List<Contact> contacts() {
        return contacts;
    }

    /** Max reach of any in-network radar from the post, in blocks. */
    public int scopeRange() {
        return scopeRange;
    }

    /**
     * Flood-fills cable networks from the footprint. Returns adjacent
     * non-cable ports (excluding the post itself) — the devices in range.
     */
    public static List<BlockPos> scan(Level level, BlockPos post) {
        // Kept in discovery order, which fixes the order of every list refresh builds; contains()
        // keeps each port listed once.
        List<BlockPos> found = new ArrayList<>();
        Set<BlockPos> cables = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // For a Command Post block, the search seeds from every position of its footprint, so
        // cables may touch any part of it; for any other block it seeds from the single position.
        if (level.getBlockState(post).getBlock() instanceof CommandPostBlock cpb) {
            queue.addAll(cpb.footprint(post, level.getBlockState(post)));
        } else {
            queue.add(post);
        }
        // The seed positions are never stepped into, so the post's own blocks are never reported
        // as devices or walked as cables.
        Set<BlockPos> start = new HashSet<>(queue);
        // Only cables are queued, so a device ends a branch and the network never spreads through
        // one device to another.
        while (!queue.isEmpty() && cables.size() < MAX_NETWORK) {
            BlockPos at = queue.poll();
            // True only for positions reached as cables; seed positions are probed on all six
            // sides.
            boolean fromCable = cables.contains(at);
            BlockState atState = level.getBlockState(at);
            for (Direction d : Direction.values()) {
                BlockPos n = at.relative(d);
                // Unloaded neighbours are skipped, so a scan never loads chunks; devices beyond an
                // unloaded gap simply drop out of the network.
                if (start.contains(n) || cables.contains(n) || !level.isLoaded(n)) {
                    continue;
                }
                BlockState ns = level.getBlockState(n);
                // A cable is recorded and queued whatever its connection state on this side; the
                // connection test below only limits which devices it can reach.
                if (ns.getBlock() instanceof DataCableBlock) {
                    cables.add(n);
                    queue.add(n);
                } else if (!fromCable || !(atState.getBlock() instanceof DataCableBlock)
                        || atState.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d))) {
                    // a cable only reaches devices on the sides it is connected to
                    BlockPos c = DataPort.portAt(level, n, d.getOpposite());
                    // portAt is asked from the device side (the opposite face) and may return a
                    // position other than n, so several probes can resolve to the same device.
                    if (c != null && !found.contains(c)) {
                        found.add(c);
                    }
                }
            }
        }
        // An empty list means no cable or device touches the footprint.
        return found;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  CommandPostBlockEntity post) {
        // Runs on game ticks divisible by 20, so once per second at the normal 20 ticks per
        // second.
        if (level.getGameTime() % 20L != 0L) {
            return;
        }
        refresh(level, pos, state, post);
    }

    private static void refresh(Level level, BlockPos pos, BlockState state,
                                CommandPostBlockEntity post) {
        // Each refresh rebuilds everything, so a device whose cable is broken vanishes from the
        // GUI within a second.
        post.sites.clear();
        post.contacts.clear();
        post.sirenList.clear();
        post.samList.clear();
        post.scopeRange = 0;
        Set<String> seenContacts = new HashSet<>();
        // The post's own position is passed, so for a Command Post block the whole footprint seeds
        // the scan.
        List<BlockPos> network = scan(level, pos);

        // a hostile in range alarms every siren on the network
        boolean threat = false;
        // radars on the network: they link SAMs and select pagers
        Set<BlockPos> radars = new HashSet<>();
        // The threat flag and the radar set are built in a separate first pass so that sirens and
        // SAMs listed before the radar are still alarmed and linked in the second pass.
        for (BlockPos c : network) {
            if (level.getBlockEntity(c) instanceof RadarBlockEntity r
                    && r.threats() > 0) {
                threat = true;
            }
            if (level.getBlockEntity(c) instanceof RadarBlockEntity) {
                radars.add(c);
            }
        }
        // Collected here so that friends() can be sent after every site on the network is known.
        List<nl.fenbera.tsar.sam.SamSiteBlockEntity> samSites = new ArrayList<>();
        for (BlockPos c : network) {
            if (level.getBlockEntity(c) instanceof nl.fenbera.tsar.sam.SamSiteBlockEntity sam) {
                samSites.add(sam);
                // a SAM links while any radar is on the network
                if (!radars.isEmpty()) {
                    // The link is renewed each second with an expiry 45 ticks ahead, which
                    // outlasts the 20-tick refresh; once no radar remains, the link lapses about
                    // two seconds later.
                    sam.link(level.getGameTime() + 45L);
                }
                var t = sam.tier();
                // linked is also shown as true for tiers that need no radar, so those never show
                // as unlinked.
                post.samList.add(new SamInfo(c, t.tier, sam.rounds(),
                        t.capacity, sam.mode(), sam.effectiveRange(),
                        sam.kills(), sam.isLinked() || !t.needsRadar(),
                        sam.statusLine()));
                continue;
            }
            if (level.getBlockEntity(c)
                    instanceof nl.fenbera.tsar.siren.SirenBlockEntity sb) {
                // The threat flag covers the whole network, so one radar seeing a hostile alarms
                // every siren connected to the post.
                if (threat) {
                    sb.alarm(level.getGameTime() + 70L); // 3.5 s latch > 1 s tick
                }
                post.sirenList.add(new SirenInfo(c, sb.type().ordinal(),
                        sb.radius(), sb.volume(), sb.manual(), sb.auto(),
                        sb.sounding()));
                continue;
            }
            // describe returns null for any device other than a pad, silo, ramp or radar, so such
            // ports add nothing; a radar both becomes a site and feeds contacts below.
            Site s = describe(level, c);
            if (s != null) {
                post.sites.add(s);
            }
            if (level.getBlockEntity(c) instanceof RadarBlockEntity radar) {
                // The distance to the post is truncated to whole blocks. Example: a radar 30
                // blocks east of the post with range 128 gives reach 158.
                int reach = radar.range() + (int) Math.sqrt(c.distSqr(pos));
                post.scopeRange = Math.max(post.scopeRange, reach);
                for (RadarBlockEntity.Blip b : radar.blips()) {
                    // The key groups blips into 8-block cells with an arithmetic shift, so x = 17,
                    // z = -3 gives cell 2,-1. A contact seen by two radars is listed once, from
                    // the radar scanned first, and adding stops at 64.
                    if (post.contacts.size() < 64
                            && seenContacts.add(b.type() + "@"
                            + (b.x() >> 3) + "," + (b.z() >> 3))) {
                        post.contacts.add(new Contact(b.x(), b.z(), b.tx(),
                                b.tz(), b.type(), b.threat(), b.outbound()));
                    }
                }
            }
        }
        // tell the SAMs which sites on the command net are friendly
        List<BlockPos> ours = post.sites.stream()
                .map(Site::pos).toList();
        // The friendly list holds every site position, radars included.
        for (nl.fenbera.tsar.sam.SamSiteBlockEntity sam : samSites) {
            sam.friends(ours, level.getGameTime() + 45L);
        }

        // pagers tuned to a radar in this network
        post.pagerList.clear();
        // Casts to ServerLevel, so refresh expects to run on a server level; only the PagerInfo
        // half of each entry is kept for display.
        post.pagerList.addAll(findPagers((ServerLevel) level, radars)
                .stream().map(java.util.Map.Entry::getKey).toList());
        // Flagging a client update makes the server send getUpdatePacket, carrying getUpdateTag,
        // to clients watching this block.
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    /** Player → (pager entry, the item stack itself) for radars on the net. */
    private static List<java.util.Map.Entry<PagerInfo, ItemStack>> findPagers(
            ServerLevel level, Set<BlockPos> radars) {
        // With no radar on the net, no pager can match, so the player scan is skipped.
        List<java.util.Map.Entry<PagerInfo, ItemStack>> out = new ArrayList<>();
        if (radars.isEmpty()) {
            return out;
        }
        List<ServerPlayer> players = new ArrayList<>(
                level.getServer().getPlayerList().getPlayers());
        // Sorting by name gives the same order in refresh and in handleSirens, so a GUI row index
        // selects the same pager on the server as on screen.
        players.sort(java.util.Comparator.comparing(p -> p.getGameProfile().getName()));
        for (ServerPlayer p : players) {
            // Scans the main inventory and the offhand; a player carrying two matching pagers
            // yields two entries.
            List<ItemStack> stacks = new ArrayList<>(p.getInventory().items);
            stacks.addAll(p.getInventory().offhand);
            for (ItemStack st : stacks) {
                if (!(st.getItem() instanceof nl.fenbera.tsar.item.PagerItem)) {
                    continue;
                }
                var r = nl.fenbera.tsar.item.PagerItem.radarPos(st);
                // A pager matches only when its stored radar is on this net and its stored
                // dimension id equals this level's, so a radar at the same coordinates in another
                // dimension does not count.
                if (r != null && radars.contains(r)
                        && level.dimension().location().toString()
                        .equals(nl.fenbera.tsar.item.PagerItem.radarDim(st))) {
                    out.add(java.util.Map.entry(new PagerInfo(
                            p.getGameProfile().getName(), r,
                            nl.fenbera.tsar.item.PagerItem.isMuted(st)), st));
                }
            }
        }
        return out;
    }

    /**
     * Returns null for any device that is not a launcher or radar; callers treat null as "not a
     * site".
     */
    private static Site describe(Level level, BlockPos c) {
        BlockState cs = level.getBlockState(c);
        // Both the block entity and the block are checked, because the block gives silo versus pad
        // and the tier.
        if (level.getBlockEntity(c) instanceof LaunchPadBlockEntity pad
                && cs.getBlock() instanceof LaunchPadBlock b) {
            var w = pad.warhead();
            var t = pad.target();
            return new Site(c, b.isSilo() ? Kind.SILO : Kind.PAD, b.tier(),
                    pad.missile() == null ? "-" : pad.missile().label,
                    w == null ? "-" : w.name() + " " + w.formattedYield(),
                    t == null ? "-" : t.getX() + ", " + t.getZ(),
                    pad.statusLine(), pad.isReady(), pad.isCountingDown(),
                    0, 0);
        }
        // Ramps always report tier 1, and a countdown is detected by the status line starting with
        // "T-".
        if (level.getBlockEntity(c) instanceof V1RampBlockEntity ramp) {
            var w = ramp.warhead();
            return new Site(c, Kind.RAMP, 1,
                    ramp.isLoaded() ? "V-1" : "-",
                    w == null ? "-" : w.name() + " " + w.formattedYield(),
                    ramp.guidanceText(), ramp.statusLine(), ramp.isReady(),
                    ramp.statusLine().startsWith("T-"), 0, 0);
        }
        // For radars, the contact and threat counts are filled, and the status text switches to
        // the inbound count when there are threats.
        if (level.getBlockEntity(c) instanceof RadarBlockEntity radar) {
            int threats = radar.threats();
            return new Site(c, Kind.RADAR, radar.tier(), "-", "-", "-",
                    threats > 0 ? threats + " INBOUND"
                            : radar.blips().size() + " contacts", false,
                    false, radar.blips().size(), threats);
        }
        return null;
    }

    /**
     * GUI action, server side. {@code site} is ignored for the plural
     * actions; {@code x/z} are the target for SET_TARGET(_ALL), and
     * {@code x} is the value for siren, pager and SAM actions.
     */
    public void handle(ServerPlayer player, int action, BlockPos site,
                       int x, int z) {
        // Does nothing when called on a client-side level.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // The network is rescanned at click time, so a site cut off since the last sync is refused
        // rather than trusting the GUI's copy.
        List<BlockPos> network = scan(server, worldPosition);

        // The SAM band is checked first because its ids also pass the siren threshold below.
        if (action >= ACT_SAM_MODE) {
            // x = mode index
            handleSams(server, player, network, action, site, x);
            // Refreshed at once so the GUI sees the change without waiting up to a second for the
            // next tick.
            refresh(server, worldPosition, getBlockState(), this);
            return;
        }

        if (action >= ACT_SIREN_TOGGLE) {
            handleSirens(server, player, network, action, site, x);
            refresh(server, worldPosition, getBlockState(), this);
            return;
        }

        // Only ids 3 to 5 can reach this line, since larger ids returned above.
        boolean plural = action >= ACT_TARGET_ALL;
        List<BlockPos> targets = new ArrayList<>();
        if (plural) {
            targets.addAll(network);
        } else if (network.contains(site)) {
            targets.add(site);
        } else {
            player.displayClientMessage(
                    Component.literal("That site is no longer connected")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }

        int done = 0;
        for (BlockPos c : targets) {
            var reply = switch (action) {
                // Every device on the network is tried for plural actions; the helpers return null
                // for non-launchers, so those add no message and no count.
                case ACT_TARGET, ACT_TARGET_ALL -> setTarget(server, c, x, z);
                case ACT_LAUNCH, ACT_LAUNCH_ALL -> launch(server, c, player,
                        action == ACT_LAUNCH_ALL);
                case ACT_ABORT, ACT_ABORT_ALL -> abort(server, c);
                default -> null;
            };
            // A null reply means the device could not take the action, so it gets no per-site chat
            // line.
            if (reply != null) {
                done++;
                player.displayClientMessage(
                        Component.literal("["
                                + c.toShortString() + "] ")
                                .withStyle(ChatFormatting.GRAY).append(reply),
                        false);
            }
        }
        // The summary is shown only when a plural action reached nothing; a single-site action
        // that returns null gives no feedback.
        if (done == 0 && plural) {
            player.displayClientMessage(
                    Component.literal("No connected site could do that")
                            .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /** Sets SAM combat mode from the command post (one or all sites). */
    private void handleSams(ServerLevel server, ServerPlayer player,
                            List<BlockPos> network, int action, BlockPos site,
                            int mode) {
        // Clamps the mode to 0..2: 5 becomes 2 and -1 becomes 0, which also keeps the MODES lookup
        // in range.
        int m = Math.max(0, Math.min(2, mode));
        String name = nl.fenbera.tsar.sam.SamSiteBlockEntity.MODES[m];
        // The count covers only SAMs on this network, so SAMs elsewhere keep their mode.
        if (action == ACT_SAMS_ALL_MODE) {
            int n = 0;
            for (BlockPos c : network) {
                if (server.getBlockEntity(c)
                        instanceof nl.fenbera.tsar.sam.SamSiteBlockEntity sam) {
                    sam.setMode(m);
                    n++;
                }
            }
            player.displayClientMessage(
                    Component.literal(n + " SAM site(s) set to " + name)
                            .withStyle(m == 2 ? ChatFormatting.GRAY
                                    : m == 1 ? ChatFormatting.RED
                                    : ChatFormatting.GREEN), true);
            return;
        }
        // A single SAM changes quietly on success; only the disconnected case sends a message.
        if (network.contains(site)
                && server.getBlockEntity(site)
                instanceof nl.fenbera.tsar.sam.SamSiteBlockEntity sam) {
            sam.setMode(m);
        } else {
            player.displayClientMessage(
                    Component.literal("That SAM is no longer connected")
                            .withStyle(ChatFormatting.RED), true);
        }
    }

    /** Siren/pager controls for the GUI's Installations + pager tabs. */
    private void handleSirens(ServerLevel server, ServerPlayer player,
                              List<BlockPos> network, int action,
                              BlockPos site, int value) {
        // Both bulk commands set manual sounding rather than toggling it, so the result does not
        // depend on each siren's previous state.
        if (action == ACT_SIRENS_ALL_ON || action == ACT_SIRENS_ALL_OFF) {
            int n = 0;
            for (BlockPos c : network) {
                if (server.getBlockEntity(c)
                        instanceof nl.fenbera.tsar.siren.SirenBlockEntity sb) {
                    sb.setManual(action == ACT_SIRENS_ALL_ON);
                    n++;
                }
            }
            player.displayClientMessage(
                    Component.literal(n + " siren(s) "
                            + (action == ACT_SIRENS_ALL_ON ? "SOUNDING" : "off"))
                            .withStyle(action == ACT_SIRENS_ALL_ON
                                    ? ChatFormatting.RED : ChatFormatting.GRAY),
                    true);
            return;
        }
        // Pagers are matched against radars found by a fresh scan, not the cached list, so a pager
        // tuned to a radar that just left the net is no longer reachable.
        if (action == ACT_PAGE_ALL || action == ACT_PAGE_ONE
                || action == ACT_PAGER_MUTE) {
            Set<BlockPos> radars = new HashSet<>();
            for (BlockPos c : network) {
                if (server.getBlockEntity(c) instanceof RadarBlockEntity) {
                    radars.add(c);
                }
            }
            // Built with the same name sort as pagerList, so value indexes the row the operator
            // clicked, as long as nothing changed since the last sync.
            List<java.util.Map.Entry<PagerInfo, ItemStack>> pagers =
                    findPagers(server, radars);
            var msg = Component.literal("\uD83D\uDCDF COMMAND POST "
                            + worldPosition.toShortString() + ": "
                            + (action == ACT_PAGE_ALL
                            ? "test page to all units"
                            : "page from " + player.getGameProfile().getName()))
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD);
            // Page-all skips muted pagers and pages each player once, even when they carry several
            // pagers.
            if (action == ACT_PAGE_ALL) {
                Set<String> done = new HashSet<>();
                for (var e : pagers) {
                    ServerPlayer p = server.getServer().getPlayerList()
                            .getPlayerByName(e.getKey().player());
                    // Players who logged out since the scan are looked up as null and skipped.
                    if (p != null && !e.getKey().muted()
                            && done.add(e.getKey().player())) {
                        nl.fenbera.tsar.item.PagerItem.page(p, msg);
                    }
                }
                player.displayClientMessage(
                        Component.literal("Paged " + done.size() + " player(s)")
                                .withStyle(ChatFormatting.YELLOW), true);
                return;
            }
            // An index outside the list is ignored without a message.
            if (value >= 0 && value < pagers.size()) {
                var e = pagers.get(value);
                ServerPlayer p = server.getServer().getPlayerList()
                        .getPlayerByName(e.getKey().player());
                if (action == ACT_PAGE_ONE && p != null) {
                    nl.fenbera.tsar.item.PagerItem.page(p, msg);
                } else if (action == ACT_PAGER_MUTE) {
                    // Flips the stored mute flag on the actual item stack kept in the entry; a
                    // single page to one pager ignores mute.
                    nl.fenbera.tsar.item.PagerItem.setMuted(
                            e.getValue(), !e.getKey().muted());
                    if (p != null) {
                        // The entry still holds the old state, so a pager that was muted is
                        // reported as switched on.
                        p.displayClientMessage(Component.literal(
                                "\uD83D\uDCDF Your pager was "
                                        + (e.getKey().muted() ? "switched on"
                                        : "muted") + " by the command post")
                                .withStyle(ChatFormatting.GRAY), true);
                    }
                }
            }
            return;
        }
        // a single siren
        if (!network.contains(site)
                || !(server.getBlockEntity(site)
                instanceof nl.fenbera.tsar.siren.SirenBlockEntity sb)) {
            player.displayClientMessage(
                    Component.literal("That siren is no longer connected")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Radius and volume move by the signed step in value; any clamping is left to the siren.
        switch (action) {
            case ACT_SIREN_TOGGLE -> sb.setManual(!sb.manual());
            case ACT_SIREN_RADIUS -> sb.setRadius(sb.radius() + value);
            case ACT_SIREN_VOLUME -> sb.setVolume(sb.volume() + value);
            case ACT_SIREN_AUTO -> sb.setAuto(!sb.auto());
            default -> {
            }
        }
    }

    /** Aims a launcher at the surface of column x/z, or at its own height if unloaded. */
    private static net.minecraft.network.chat.Component setTarget(
            ServerLevel level, BlockPos c, int x, int z) {
        // x >> 4 and z >> 4 give the chunk coordinates; for x = 100, z = -40 that is chunk 6,-3.
        // In a loaded chunk the target is the highest motion-blocking block of the column, one
        // below the heightmap value.
        int y = level.hasChunk(x >> 4, z >> 4)
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1
                : c.getY();
        // The launcher's setTarget reply becomes the chat line; null for any other device.
        BlockPos t = new BlockPos(x, y, z);
        if (level.getBlockEntity(c) instanceof LaunchPadBlockEntity pad) {
            return pad.setTarget(t);
        }
        if (level.getBlockEntity(c) instanceof V1RampBlockEntity ramp) {
            return ramp.setTarget(t);
        }
        return null;
    }

    /**
     * With onlyReady false, a single launch still calls startLaunch on an unready launcher, so its
     * reply can explain the refusal.
     */
    private static net.minecraft.network.chat.Component launch(
            ServerLevel level, BlockPos c, ServerPlayer player,
            boolean onlyReady) {
        if (level.getBlockEntity(c) instanceof LaunchPadBlockEntity pad) {
            if (onlyReady && !pad.isReady()) {
                return null;
            }
            return pad.startLaunch(player);
        }
        if (level.getBlockEntity(c) instanceof V1RampBlockEntity ramp) {
            if (onlyReady && !ramp.isReady()) {
                return null;
            }
            return ramp.startLaunch();
        }
        return null;
    }

    /**
     * Only launchers currently counting down are aborted; for ramps a countdown is recognised by
     * the "T-" status prefix.
     */
    private static net.minecraft.network.chat.Component abort(
            ServerLevel level, BlockPos c) {
        if (level.getBlockEntity(c) instanceof LaunchPadBlockEntity pad
                && pad.isCountingDown()) {
            return pad.abort();
        }
        if (level.getBlockEntity(c) instanceof V1RampBlockEntity ramp
                && ramp.statusLine().startsWith("T-")) {
            return ramp.abort();
        }
        return null;
    }

    // — Sync ———————————————————————————————————————————————————————

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the display lists are written; loadAdditional reads these same keys back on the
        // client.
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Site s : sites) {
            CompoundTag t = new CompoundTag();
            // Positions travel as packed longs and are unpacked with BlockPos.of.
            t.putLong("P", s.pos().asLong());
            t.putInt("K", s.kind().ordinal());
            t.putInt("T", s.tier());
            t.putString("M", s.payload());
            t.putString("W", s.warhead());
            t.putString("G", s.target());
            t.putString("S", s.status());
            t.putBoolean("R", s.ready());
            t.putBoolean("C", s.counting());
            t.putInt("N", s.contacts());
            t.putInt("H", s.threats());
            list.add(t);
        }
        tag.put("Sites", list);
        ListTag cl = new ListTag();
        for (Contact c : contacts) {
            CompoundTag t = new CompoundTag();
            t.putIntArray("P", new int[]{c.x(), c.z(), c.tx(), c.tz()});
            t.putString("T", c.type());
            t.putBoolean("H", c.threat());
            t.putBoolean("O", c.outbound());
            cl.add(t);
        }
        tag.put("Contacts", cl);
        tag.putInt("Scope", scopeRange);
        ListTag sl = new ListTag();
        for (SirenInfo si : sirenList) {
            CompoundTag t = new CompoundTag();
            t.putLong("P", si.pos().asLong());
            // Siren fields are packed in a fixed order with booleans as 0/1; the matching read
            // needs at least six entries and uses the same order.
            t.putIntArray("V", new int[]{si.type(), si.radius(), si.volume(),
                    si.manual() ? 1 : 0, si.auto() ? 1 : 0,
                    si.sounding() ? 1 : 0});
            sl.add(t);
        }
        tag.put("Sirens", sl);
        ListTag pl = new ListTag();
        for (PagerInfo pi : pagerList) {
            CompoundTag t = new CompoundTag();
            t.putString("N", pi.player());
            t.putLong("R", pi.radar().asLong());
            t.putBoolean("M", pi.muted());
            pl.add(t);
        }
        tag.put("Pagers", pl);
        ListTag ml = new ListTag();
        for (SamInfo si : samList) {
            CompoundTag t = new CompoundTag();
            t.putLong("P", si.pos().asLong());
            // Seven values in a fixed order, with linked as 0/1, matching the index reads in
            // loadAdditional.
            t.putIntArray("V", new int[]{si.tier(), si.rounds(), si.capacity(),
                    si.mode(), si.range(), si.kills(), si.linked() ? 1 : 0});
            t.putString("S", si.status());
            ml.add(t);
        }
        tag.put("Sams", ml);
        return tag;
    }

    @Override
    protected void loadAdditional(CompoundTag tag,
                                  HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without "Sites" leaves every list unchanged, so only tags written by getUpdateTag
        // replace the display data.
        if (!tag.contains("Sites")) {
            return;
        }
        sites.clear();
        ListTag list = tag.getList("Sites", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            Kind[] kinds = Kind.values();
            // The kind index is capped at the last constant so an out-of-range high value still
            // maps to a kind.
            sites.add(new Site(BlockPos.of(t.getLong("P")),
                    kinds[Math.min(kinds.length - 1, t.getInt("K"))],
                    t.getInt("T"), t.getString("M"), t.getString("W"),
                    t.getString("G"), t.getString("S"), t.getBoolean("R"),
                    t.getBoolean("C"), t.getInt("N"), t.getInt("H")));
        }
        contacts.clear();
        ListTag cl = tag.getList("Contacts", Tag.TAG_COMPOUND);
        for (int i = 0; i < cl.size(); i++) {
            CompoundTag t = cl.getCompound(i);
            int[] p = t.getIntArray("P");
            // Entries whose position array is too short are dropped instead of failing.
            if (p.length >= 4) {
                contacts.add(new Contact(p[0], p[1], p[2], p[3],
                        t.getString("T"), t.getBoolean("H"),
                        t.getBoolean("O")));
            }
        }
        scopeRange = tag.getInt("Scope");
        sirenList.clear();
        ListTag sl = tag.getList("Sirens", Tag.TAG_COMPOUND);
        for (int i = 0; i < sl.size(); i++) {
            CompoundTag t = sl.getCompound(i);
            int[] v = t.getIntArray("V");
            // Siren entries with fewer than six packed values are skipped.
            if (v.length >= 6) {
                sirenList.add(new SirenInfo(BlockPos.of(t.getLong("P")),
                        v[0], v[1], v[2], v[3] != 0, v[4] != 0, v[5] != 0));
            }
        }
        pagerList.clear();
        ListTag pl = tag.getList("Pagers", Tag.TAG_COMPOUND);
        for (int i = 0; i < pl.size(); i++) {
            CompoundTag t = pl.getCompound(i);
            pagerList.add(new PagerInfo(t.getString("N"),
                    BlockPos.of(t.getLong("R")), t.getBoolean("M")));
        }
        samList.clear();
        ListTag ml = tag.getList("Sams", Tag.TAG_COMPOUND);
        for (int i = 0; i < ml.size(); i++) {
            CompoundTag t = ml.getCompound(i);
            int[] v = t.getIntArray("V");
            // SAM entries need all seven packed values; shorter arrays are skipped.
            if (v.length >= 7) {
                samList.add(new SamInfo(BlockPos.of(t.getLong("P")),
                        v[0], v[1], v[2], v[3], v[4], v[5], v[6] != 0,
                        t.getString("S")));
            }
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries this block entity's getUpdateTag contents, the same data the client
        // reads through loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
