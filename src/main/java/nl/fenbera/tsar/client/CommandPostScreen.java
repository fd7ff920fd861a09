/*
 * Client-side screen for one command post block, with three tabs: a launch table with an optional
 * radar scope, siren and pager control, and SAM mode control. Each tick it looks up the block
 * entity at pos, closes if it is gone, clamps the page and rebuilds the per-row buttons only when
 * a key built from that tab's list and page changes. render redraws text and the scope from the
 * same lists every frame, using the same row offsets as the buttons. Every action goes to the
 * server as a CommandPayload; locally the screen only changes tab, page and layout.
 */
package nl.fenbera.tsar.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import nl.fenbera.tsar.block.CommandPostBlockEntity;
import nl.fenbera.tsar.network.CommandPayload;
import nl.fenbera.tsar.sam.SamSiteBlockEntity;
import nl.fenbera.tsar.siren.SirenType;
import nl.fenbera.tsar.warhead.MissileTier;

/**
 * Layout fields are recomputed in init, so every coordinate below follows the current window size.
 */
public class CommandPostScreen extends Screen {

    /**
     * Vertical pitch of one table row in pixels; row i of every tab starts at t + 58 + i * ROW.
     */
    private static final int ROW = 22;
    /**
     * Frame size, replaced in init; left() and top() centre the frame using these values.
     */
    private int W = 520, H = 250;
    /**
     * Rows per page, shared by all three tabs for both drawing and button building.
     */
    private int ROWS = 8;
    private int TW = 520;     // table width; the radar window sits beside it when wide
    /**
     * Side of the square scope; 0 means the window is too narrow and no scope is drawn.
     */
    private int scopeSize = 0;

    /**
     * ARGB colours with full alpha, passed to drawString and fill.
     */
    private static final int GREEN = 0xFF50FF70;
    private static final int DIM = 0xFF2C7A3C;
    private static final int AMBER = 0xFFFFC040;
    private static final int RED = 0xFFFF4040;

    private final BlockPos pos;
    /**
     * Only created by the launch tab's init; send reads them when an action needs a target.
     */
    private EditBox xBox, zBox;
    /**
     * Per-row widgets; each rebuild method removes them from the screen and clears the list first,
     * so old rows never stack up.
     */
    private final List<Button> rowButtons = new ArrayList<>();
    /**
     * Key of the data the row buttons were built for; -1 never matches a real launch or SAM key,
     * so tick rebuilds the rows after init.
     */
    private int builtFor = -1;
    /**
     * Zero-based page index; the ">" button can push it past the last page, and the next tick
     * clamps it back.
     */
    private int page;
    /** 0 = launch table + radar, 1 = siren control, 2 = air-defence controllers. Static,
     *  so the last tab is kept when the screen is reopened. */
    private static int tab;
    /** Step sizes for the siren reach and volume buttons. */
    private static final int RADIUS_STEP = 50, VOLUME_STEP = 10;

    /**
     * Only the position is kept; the block entity is looked up again through post() whenever it is
     * needed.
     */
    public CommandPostScreen(BlockPos pos) {
        super(Component.literal("Command Post"));
        this.pos = pos;
    }

    /**
     * Returning false keeps the game running in single-player while the screen is open, so linked
     * data keeps updating.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Returns null when there is no client level or the block at pos is no longer a command post;
     * tick then closes the screen.
     */
    private CommandPostBlockEntity post() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getBlockEntity(pos) instanceof CommandPostBlockEntity p ? p : null;
    }

    /**
     * Centres the frame, e.g. width 854 and W 660 give left 97.
     */
    private int left() { return (width - W) / 2; }
    private int top() { return (height - H) / 2; }

    /**
     * Runs on first open, on resize and from rebuildWidgets, so all sizes are derived from the
     * current width and height.
     */
    @Override
    protected void init() {
        // Example: a 854 x 480 window gives W 660, H 290, scopeSize min(238, 260) = 238, TW 660 -
        // 252 = 408 and ROWS (290 - 84) / 22 = 9.
        W = Math.min(660, width - 16);
        H = Math.min(290, height - 16);
        // 400 px for the launch table; the scope gets the rest of the width, capped by the height.
        scopeSize = W >= 560 ? Math.min(H - 52, W - 400) : 0;
        TW = W - (scopeSize > 0 ? scopeSize + 14 : 0);
        // Never fewer than 3 rows, even on a very short window.
        ROWS = Math.max(3, (H - 84) / ROW);
        // Taken after W and H are set, so the origin matches the new frame size.
        int l = left(), t = top();

        // tabs
        addRenderableWidget(Button.builder(
                Component.literal(tab == 0 ? "§a▶ LAUNCH" : "LAUNCH"),
                b -> switchTab(0)).bounds(l + W - 336, t + 2, 66, 14).build());
        // The three tab buttons are added on every tab; the active one is prefixed with a green
        // marker through a § colour code.
        addRenderableWidget(Button.builder(
                Component.literal(tab == 1 ? "§a▶ SIRENS / PAGERS" : "SIRENS / PAGERS"),
                b -> switchTab(1)).bounds(l + W - 268, t + 2, 108, 14).build());
        addRenderableWidget(Button.builder(
                Component.literal(tab == 2 ? "§a▶ AIR DEFENCE" : "AIR DEFENCE"),
                b -> switchTab(2)).bounds(l + W - 158, t + 2, 94, 14).build());
        // Forces tick to rebuild the rows for the new layout and tab.
        builtFor = -1;
        // The siren and SAM tabs build their own header and paging buttons and skip the target
        // entry boxes.
        if (tab == 1) { initSirens(l, t); return; }
        if (tab == 2) { initSams(l, t); return; }

        // target entry
        xBox = new EditBox(font, l + 70, t + 22, 60, 14, Component.literal("X"));
        zBox = new EditBox(font, l + 150, t + 22, 60, 14, Component.literal("Z"));
        for (EditBox b : new EditBox[]{xBox, zBox}) {
            // Allows an optional minus sign and up to 8 digits, so any complete entry fits in an
            // int; an empty box or a lone "-" still fails to parse in send.
            b.setFilter(s -> s.matches("-?\\d{0,8}"));
            // Nine characters cover the minus sign plus eight digits.
            b.setMaxLength(9);
            addRenderableWidget(b);
        }
        // The "all" actions pass the post's own position as the site; only TARGET ALL needs the X
        // and Z boxes filled.
        addRenderableWidget(Button.builder(Component.literal("TARGET ALL"),
                        b -> send(CommandPostBlockEntity.ACT_TARGET_ALL, pos, true))
                .bounds(l + 220, t + 20, 70, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§cLAUNCH ALL"),
                        b -> send(CommandPostBlockEntity.ACT_LAUNCH_ALL, pos, false))
                .bounds(l + 294, t + 20, 76, 18).build());
        addRenderableWidget(Button.builder(Component.literal("ABORT ALL"),
                        b -> send(CommandPostBlockEntity.ACT_ABORT_ALL, pos, false))
                .bounds(l + 374, t + 20, 76, 18).build());

        // The paging buttons sit at the bottom-right corner of the table area, not of the whole
        // frame.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> page = Math.max(0, page - 1))
                .bounds(l + TW - 52, t + H - 20, 20, 16).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> page++)
                .bounds(l + TW - 28, t + H - 20, 20, 16).build());
        builtFor = -1;
    }

    /**
     * Ignores a click on the current tab; otherwise resets to page 0 and runs rebuildWidgets,
     * which clears all widgets and calls init again for the new tab.
     */
    private void switchTab(int to) {
        if (tab == to) return;
        tab = to;
        page = 0;
        rebuildWidgets();
    }

    /**
     * Builds the TGT, LAUNCH and ABORT buttons for the visible page of launch sites.
     */
    private void rebuildRows(List<CommandPostBlockEntity.Site> sites) {
        rowButtons.forEach(this::removeWidget);
        rowButtons.clear();
        int l = left(), t = top();
        int start = page * ROWS;
        for (int i = 0; i < ROWS && start + i < sites.size(); i++) {
            CommandPostBlockEntity.Site s = sites.get(start + i);
            // Radars get no buttons, but i still advances, so the next row's buttons stay lined up
            // with the row drawn in render.
            if (s.kind() == CommandPostBlockEntity.Kind.RADAR) continue;
            int y = t + 58 + i * ROW;
            // Each row's lambdas capture that row's site position, so a button acts on the site it
            // was built for.
            BlockPos site = s.pos();
            rowButtons.add(addRenderableWidget(Button.builder(Component.literal("TGT"),
                            b -> send(CommandPostBlockEntity.ACT_TARGET, site, true))
                    .bounds(l + TW - 132, y, 34, 16).build()));
            rowButtons.add(addRenderableWidget(Button.builder(Component.literal("§cLAUNCH"),
                            b -> send(CommandPostBlockEntity.ACT_LAUNCH, site, false))
                    .bounds(l + TW - 96, y, 48, 16).build()));
            rowButtons.add(addRenderableWidget(Button.builder(Component.literal("ABORT"),
                            b -> send(CommandPostBlockEntity.ACT_ABORT, site, false))
                    .bounds(l + TW - 46, y, 40, 16).build()));
        }
        // Key depends only on site count and page, e.g. 5 sites on page 1 give 5001; tick compares
        // against the same formula.
        builtFor = sites.size() * 1000 + page;
    }

    /**
     * Parses the target only when needsTarget is set; the other actions send x and z as 0.
     */
    private void send(int action, BlockPos site, boolean needsTarget) {
        int x = 0, z = 0;
        if (needsTarget) {
            try {
                x = Integer.parseInt(xBox.getValue());
                z = Integer.parseInt(zBox.getValue());
            } catch (NumberFormatException e) {
                // On an empty or partial entry, shows a hint above the hotbar (true selects the
                // overlay line) and sends nothing.
                if (minecraft != null && minecraft.player != null)
                    minecraft.player.displayClientMessage(Component.literal("Enter target X and Z first"), true);
                return;
            }
        }
        // The server receives the post position, the action code, the site it applies to and the
        // two coordinates.
        PacketDistributor.sendToServer(new CommandPayload(pos, action, site, x, z));
    }

    /**
     * Each tab computes its page count, clamps the page and rebuilds rows when the key differs;
     * each branch returns so only the active tab is checked.
     */
    @Override
    public void tick() {
        super.tick();
        CommandPostBlockEntity p = post();
        // The block is gone or not loaded, so the screen closes itself.
        if (p == null) { onClose(); return; }
        if (tab == 1) {
            // Ceiling division with a floor of one page: 10 sirens and 9 rows give 2 pages, and an
            // empty list gives 1, clamping the page to 0.
            int pages = Math.max(1, (p.sirens().size() + ROWS - 1) / ROWS);
            if (page >= pages) page = pages - 1;
            // List.hashCode combines the element hash codes, so a change in the siren or pager
            // entries or in the page gives a new key and relabels the AUTO, SOUND and MUTE
            // buttons.
            int key = Objects.hash(p.sirens(), p.pagers(), page);
            if (builtFor != key) rebuildSirenRows(p);
            return;
        }
        if (tab == 2) {
            int pages = Math.max(1, (p.sams().size() + ROWS - 1) / ROWS);
            if (page >= pages) page = pages - 1;
            // samKey includes each site's mode, so the highlighted mode button refreshes when a
            // mode changes.
            if (builtFor != samKey(p)) rebuildSamRows(p);
            return;
        }
        // Row buttons are rebuilt whenever the site count or the page changes.
        int pages = Math.max(1, (p.sites().size() + ROWS - 1) / ROWS);
        if (page >= pages) page = pages - 1;
        // Must use the same formula as rebuildRows sets, or the rows would rebuild every tick.
        if (builtFor != p.sites().size() * 1000 + page) rebuildRows(p.sites());
    }

    /**
     * Draws the panel behind the widgets and text.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int l = left(), t = top();
        // A 2-pixel border, then the near-opaque dark panel over it.
        g.fill(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF3A4A3E);
        g.fill(l, t, l + W, t + H, 0xF0060D08);
    }

    /**
     * Draws the widgets first, then this tab's text on top.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        CommandPostBlockEntity p = post();
        // Nothing is drawn once the block is gone; the next tick closes the screen.
        if (p == null) return;
        if (tab == 1) { renderSirens(g, p); return; }
        if (tab == 2) { renderSams(g, p, partialTick); return; }
        int l = left(), t = top();
        List<CommandPostBlockEntity.Site> sites = p.sites();

        g.drawString(font, "COMMAND POST  " + pos.toShortString(), l + 8, t + 6, GREEN, false);
        g.drawString(font, sites.size() + " linked", l + W - 58, t + 6, DIM, false);
        // Without room for the scope, a one-line radar contact count is shown instead, and only if
        // a radar gives the post a range.
        if (scopeSize == 0 && p.scopeRange() > 0)
            g.drawString(font, "radar: " + p.contacts().size() + " contacts (widen the window for the scope)",
                    l + 8, t + H - 16, DIM, false);

        // target entry row
        g.drawString(font, "TARGET  X", l + 8, t + 25, AMBER, false);
        g.drawString(font, "Z", l + 140, t + 25, AMBER, false);

        // table header
        g.fill(l + 6, t + 44, l + TW - 6, t + 45, DIM);
        g.drawString(font, "SITE", l + 8, t + 47, DIM, false);
        g.drawString(font, "MISSILE / WARHEAD", l + 64, t + 47, DIM, false);
        g.drawString(font, "TARGET / STATUS", l + 190, t + 47, DIM, false);

        if (sites.isEmpty()) {
            g.drawString(font, "Nothing connected. Run data cables from the", l + 8, t + 64, DIM, false);
            g.drawString(font, "socket on the back of this post to the yellow-black", l + 8, t + 76, DIM, false);
            g.drawString(font, "ports on launch pads, silos, V-1 ramps and radars.", l + 8, t + 88, DIM, false);
        }

        // Width left for the target and status text between x 190 and the row buttons at TW - 132;
        // with TW 408 this is 82 pixels.
        int textW = TW - 136 - 190;
        int start = page * ROWS;
        // Same paging and indexing as rebuildRows, so each drawn row matches its buttons.
        for (int i = 0; i < ROWS && start + i < sites.size(); i++) {
            CommandPostBlockEntity.Site s = sites.get(start + i);
            int y = t + 58 + i * ROW;
            // Shades every other row.
            if (i % 2 == 0) g.fill(l + 4, y - 2, l + TW - 4, y + ROW - 4, 0x30204828);

            String kind = switch (s.kind()) {
                // Tier is shown as repeated I's, e.g. tier 3 gives "PAD III".
                case PAD -> "PAD " + "I".repeat(s.tier());
                case SILO -> "SILO " + "I".repeat(s.tier());
                case RAMP -> "V-1 RAMP";
                case RADAR -> "RADAR " + "I".repeat(s.tier());
            };
            g.drawString(font, kind, l + 8, y, GREEN, false);
            g.drawString(font, s.pos().getX() + "," + s.pos().getZ(), l + 8, y + 9, DIM, false);

            if (s.kind() == CommandPostBlockEntity.Kind.RADAR) {
                // post() returned non-null, so the level exists here; the warning text is shown
                // for 8 ticks, then hidden for 8, while threats are reported.
                boolean blink = s.threats() > 0 && (minecraft.level.getGameTime() / 8) % 2 == 0;
                g.drawString(font, s.contacts() + " contacts", l + 64, y, 0xFFB0E0B0, false);
                g.drawString(font,
                        s.threats() > 0 ? (blink ? "!! " + s.threats() + " INBOUND !!" : "") : "no threats",
                        l + 190, y, s.threats() > 0 ? RED : DIM, false);
            } else {
                // Text is cut to the pixel width of its column so it cannot run into the next
                // column.
                g.drawString(font, font.plainSubstrByWidth(s.payload(), 122),
                        l + 64, y, 0xFFE0E0E0, false);
                g.drawString(font, font.plainSubstrByWidth(s.warhead(), 122),
                        l + 64, y + 9, 0xFFB0B0B0, false);
                g.drawString(font, font.plainSubstrByWidth(s.target(), textW),
                        l + 190, y, 0xFFE0E0E0, false);
                // Counting down wins over ready, so a launching site shows red even when it was
                // ready.
                int col = s.counting() ? RED : s.ready() ? GREEN : AMBER;
                g.drawString(font, font.plainSubstrByWidth(s.status(), textW),
                        l + 190, y + 9, col, false);
            }
        }

        // The scope sits just right of the table, level with the header line.
        if (scopeSize > 0) renderScope(g, p, l + TW + 6, t + 44, scopeSize, partialTick, false);
        int pages = Math.max(1, (sites.size() + ROWS - 1) / ROWS);
        // Shown as one-based, e.g. page 0 of 2 reads "page 1/2".
        g.drawString(font, "page " + (page + 1) + "/" + pages, l + TW - 110, t + H - 16, DIM, false);
    }

    // ---------------------------------------------------------------- siren tab

    private int sirenW() { return W >= 560 ? W - 250 : W; }

    /**
     * sirenW reserves 250 pixels on the right for the pager column when W is at least 560;
     * otherwise the siren table uses the whole width.
     */
    private void initSirens(int l, int t) {
        addRenderableWidget(Button.builder(Component.literal("§cALL SIRENS ON"),
                        b -> send(CommandPostBlockEntity.ACT_SIRENS_ALL_ON, pos, false))
                .bounds(l + 8, t + 20, 96, 18).build());
        addRenderableWidget(Button.builder(Component.literal("ALL OFF"),
                        b -> send(CommandPostBlockEntity.ACT_SIRENS_ALL_OFF, pos, false))
                .bounds(l + 108, t + 20, 60, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§ePAGE ALL"),
                        b -> send(CommandPostBlockEntity.ACT_PAGE_ALL, pos, false))
                .bounds(l + 172, t + 20, 66, 18).build());
        // Paging buttons follow the siren table's right edge, not TW.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> page = Math.max(0, page - 1))
                .bounds(l + sirenW() - 52, t + H - 20, 20, 16).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> page++)
                .bounds(l + sirenW() - 28, t + H - 20, 20, 16).build());
    }

    /** Sends an action with one argument: a step, a mode or a pager index. */
    private void sendValue(int action, BlockPos site, int value) {
        // The single argument travels in the payload's x slot, with z always 0.
        PacketDistributor.sendToServer(new CommandPayload(pos, action, site, value, 0));
    }

    /**
     * Builds the per-siren reach, volume, AUTO and SOUND buttons, and the pager buttons when the
     * pager column is shown.
     */
    private void rebuildSirenRows(CommandPostBlockEntity p) {
        rowButtons.forEach(this::removeWidget);
        rowButtons.clear();
        int l = left(), t = top(), sw = sirenW();
        List<CommandPostBlockEntity.SirenInfo> sirens = p.sirens();
        int start = page * ROWS;
        for (int i = 0; i < ROWS && start + i < sirens.size(); i++) {
            CommandPostBlockEntity.SirenInfo s = sirens.get(start + i);
            int y = t + 58 + i * ROW;
            BlockPos at = s.pos();
            // column offsets match the headers in renderSirens()
            int x = l + sw - 236;
            // Columns are measured from the table's right edge: reach at x and x + 54, volume at x
            // + 74 and x + 120, AUTO at x + 140 and SOUND ending at x + 230, 6 pixels inside sw.
            rowButtons.add(addRenderableWidget(Button.builder(Component.literal("-"),
                    b -> sendValue(CommandPostBlockEntity.ACT_SIREN_RADIUS, at, -RADIUS_STEP))
                    .bounds(x, y, 14, 16).build()));
            rowButtons.add(addRenderableWidget(Button.builder(Component.literal("+"),
                    b -> sendValue(CommandPostBlockEntity.ACT_SIREN_RADIUS, at, RADIUS_STEP))
                    .bounds(x + 54, y, 14, 16).build()));
            rowButtons.add(addRenderableWidget(Button.builder(Component.literal("-"),
                    b -> sendValue(CommandPostBlockEntity.ACT_SIREN_VOLUME, at, -VOLUME_STEP))
                    .bounds(x + 74, y, 14, 16).build()));
            rowButtons.add(addRenderableWidget(Button.builder(Component.literal("+"),
                    b -> sendValue(CommandPostBlockEntity.ACT_SIREN_VOLUME, at, VOLUME_STEP))
                    .bounds(x + 120, y, 14, 16).build()));
            // The label colour reflects the auto flag when the buttons were built; it updates when
            // the siren list's hash changes.
            rowButtons.add(addRenderableWidget(Button.builder(
                            Component.literal(s.auto() ? "§aAUTO" : "§7AUTO"),
                            b -> sendValue(CommandPostBlockEntity.ACT_SIREN_AUTO, at, 0))
                    .bounds(x + 140, y, 40, 16).build()));
            // Shows STOP while manual sounding is on, so the same action code toggles both ways.
            rowButtons.add(addRenderableWidget(Button.builder(
                            Component.literal(s.manual() ? "§cSTOP" : "SOUND"),
                            b -> sendValue(CommandPostBlockEntity.ACT_SIREN_TOGGLE, at, 0))
                    .bounds(x + 184, y, 46, 16).build()));
        }
        // Pager buttons exist only when the pager column is drawn, and only for the first ROWS
        // pagers, which are never paged.
        if (sw < W) {
            List<CommandPostBlockEntity.PagerInfo> pagers = p.pagers();
            for (int i = 0; i < ROWS && i < pagers.size(); i++) {
                CommandPostBlockEntity.PagerInfo pi = pagers.get(i);
                int y = t + 58 + i * ROW;
                // The pager is sent by its index in the list, with the post itself as the site.
                int idx = i;
                rowButtons.add(addRenderableWidget(Button.builder(Component.literal("PAGE"),
                        b -> sendValue(CommandPostBlockEntity.ACT_PAGE_ONE, pos, idx))
                        .bounds(l + W - 92, y, 38, 16).build()));
                rowButtons.add(addRenderableWidget(Button.builder(
                                Component.literal(pi.muted() ? "§7UNMUTE" : "MUTE"),
                                b -> sendValue(CommandPostBlockEntity.ACT_PAGER_MUTE, pos, idx))
                        .bounds(l + W - 52, y, 46, 16).build()));
            }
        }
        // Same key formula as tick, so the rows are not rebuilt again until the lists or the page
        // change.
        builtFor = Objects.hash(p.sirens(), p.pagers(), page);
    }

    private void renderSirens(GuiGraphics g, CommandPostBlockEntity p) {
        int l = left(), t = top(), sw = sirenW();
        List<CommandPostBlockEntity.SirenInfo> sirens = p.sirens();
        List<CommandPostBlockEntity.PagerInfo> pagers = p.pagers();
        // Number of sirens currently sounding, which switches the header to a blinking alert.
        long sounding = sirens.stream().filter(CommandPostBlockEntity.SirenInfo::sounding).count();

        g.drawString(font, "AIR-RAID SIRENS  " + pos.toShortString(), l + 8, t + 6, GREEN, false);
        // Toggles every 8 game ticks; shared by the header and the row labels.
        boolean blink = (minecraft.level.getGameTime() / 8) % 2 == 0;
        g.drawString(font, sounding > 0 ? (blink ? sounding + " SOUNDING" : "") : sirens.size() + " connected",
                l + 250, t + 25, sounding > 0 ? RED : DIM, false);

        g.fill(l + 6, t + 44, l + sw - 6, t + 45, DIM);
        g.drawString(font, "SIREN", l + 8, t + 47, DIM, false);
        // Same column origin as rebuildSirenRows, so the headers sit over their buttons.
        int x = l + sw - 236;
        g.drawString(font, "REACH", x + 16, t + 47, DIM, false);
        g.drawString(font, "VOLUME", x + 88, t + 47, DIM, false);
        g.drawString(font, "RADAR", x + 141, t + 47, DIM, false);

        if (sirens.isEmpty()) {
            g.drawString(font, "No sirens connected. Run a data cable to the base of a siren.", l + 8, t + 64, DIM, false);
            g.drawString(font, "AUTO: the siren sounds by itself while a radar on this", l + 8, t + 80, DIM, false);
            g.drawString(font, "network sees something incoming.", l + 8, t + 92, DIM, false);
        }

        int start = page * ROWS;
        SirenType[] types = SirenType.values();
        for (int i = 0; i < ROWS && start + i < sirens.size(); i++) {
            CommandPostBlockEntity.SirenInfo s = sirens.get(start + i);
            int y = t + 58 + i * ROW;
            if (i % 2 == 0) g.fill(l + 4, y - 2, l + sw - 4, y + ROW - 4, 0x30204828);
            // Clamps an out-of-range type index to the last SirenType, e.g. index 7 with 5 types
            // uses the last one.
            SirenType type = types[Math.min(types.length - 1, s.type())];
            // The name gets the table width minus the 250 pixels of button columns.
            g.drawString(font, font.plainSubstrByWidth(type.label, sw - 250), l + 8, y,
                    s.sounding() ? (blink ? RED : AMBER) : GREEN, false);
            g.drawString(font, s.pos().getX() + "," + s.pos().getY() + "," + s.pos().getZ()
                            + (s.sounding() ? "  SOUNDING" : ""),
                    l + 8, y + 9, s.sounding() ? RED : DIM, false);
            // Reaches of 1000 or more are shown in km with one decimal, e.g. 1500 gives "1.5km"
            // and 800 gives "800m"; Locale.ROOT keeps the decimal point regardless of system
            // locale.
            String r = s.radius() >= 1000
                    ? String.format(Locale.ROOT, "%.1fkm", s.radius() / 1000f)
                    : s.radius() + "m";
            // Centred at x + 34, midway between the reach minus button's right edge and the plus
            // button.
            g.drawCenteredString(font, r, x + 34, y + 4, 0xFFE0E0E0);
            // Centred at x + 104, midway between the volume buttons; 0% is dimmed.
            g.drawCenteredString(font, s.volume() + "%", x + 104, y + 4,
                    s.volume() == 0 ? DIM : 0xFFE0E0E0);
        }
        int pages = Math.max(1, (sirens.size() + ROWS - 1) / ROWS);
        g.drawString(font, "page " + (page + 1) + "/" + pages, l + sw - 110, t + H - 16, DIM, false);

        // The pager column starts 4 pixels right of the siren table and runs to the frame's right
        // margin.
        if (sw < W) {
            // pager list beside the siren table
            int px = l + sw + 4;
            g.fill(px, t + 44, l + W - 6, t + 45, DIM);
            g.drawString(font, "PAGERS: " + pagers.size(), px + 2, t + 47, GREEN, false);
            if (pagers.isEmpty()) {
                g.drawString(font, "No pagers. Pair one with a radar", px + 2, t + 64, DIM, false);
                g.drawString(font, "on this network (sneak + click).", px + 2, t + 76, DIM, false);
            }
            for (int i = 0; i < ROWS && i < pagers.size(); i++) {
                CommandPostBlockEntity.PagerInfo pi = pagers.get(i);
                int y = t + 58 + i * ROW;
                g.drawString(font, font.plainSubstrByWidth(pi.player(), 140), px + 2, y,
                        pi.muted() ? DIM : 0xFFE0E0E0, false);
                g.drawString(font, (pi.muted() ? "muted  " : "") + "radar "
                                + pi.radar().getX() + "," + pi.radar().getZ(),
                        px + 2, y + 9, pi.muted() ? DIM : 0xFF309040, false);
            }
            // Pagers beyond ROWS are only counted, matching the button rows built for the first
            // ROWS.
            if (pagers.size() > ROWS)
                g.drawString(font, "+" + (pagers.size() - ROWS) + " more", px + 2, t + H - 16, DIM, false);
        } else {
            // Narrow layout: only the pager count is shown, with no buttons.
            g.drawString(font, pagers.size() + " pager(s) - widen the window to manage them",
                    l + 8, t + H - 16, DIM, false);
        }
    }

    // ------------------------------------------------------------ sam tab

    /** Colour for a SAM mode: AUTO, FREE, HOLD. */
    private static int modeColour(int mode) {
        // Any value other than AUTO or FREE gets the grey HOLD colour.
        return mode == SamSiteBlockEntity.AUTO ? 0xFF40C8FF : mode == SamSiteBlockEntity.FREE ? 0xFFFF8A30 : 0xFF707070;
    }

    /**
     * Rolling hash seeded with the page; each site adds its position hash times 7 plus its mode,
     * and the count is mixed in last. int overflow simply wraps.
     */
    private int samKey(CommandPostBlockEntity p) {
        int h = page;
        for (CommandPostBlockEntity.SamInfo s : p.sams())
            h = h * 31 + s.pos().hashCode() * 7 + s.mode();
        return h * 31 + p.sams().size();
    }

    /**
     * Each button sends the target mode constant as the value for every SAM on the post.
     */
    private void initSams(int l, int t) {
        addRenderableWidget(Button.builder(Component.literal("§bALL AUTO"),
                        b -> sendValue(CommandPostBlockEntity.ACT_SAMS_ALL_MODE, pos, SamSiteBlockEntity.AUTO))
                .bounds(l + 8, t + 20, 62, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§6WEAPONS FREE"),
                        b -> sendValue(CommandPostBlockEntity.ACT_SAMS_ALL_MODE, pos, SamSiteBlockEntity.FREE))
                .bounds(l + 74, t + 20, 84, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§7ALL HOLD"),
                        b -> sendValue(CommandPostBlockEntity.ACT_SAMS_ALL_MODE, pos, SamSiteBlockEntity.HOLD))
                .bounds(l + 162, t + 20, 62, 18).build());
        // Same paging positions as the launch tab, since both use TW.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> page = Math.max(0, page - 1))
                .bounds(l + TW - 52, t + H - 20, 20, 16).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> page++)
                .bounds(l + TW - 28, t + H - 20, 20, 16).build());
    }

    /**
     * Builds one button per entry in MODES for each visible SAM, 35 pixels apart starting at TW -
     * 110.
     */
    private void rebuildSamRows(CommandPostBlockEntity p) {
        rowButtons.forEach(this::removeWidget);
        rowButtons.clear();
        int l = left(), t = top();
        List<CommandPostBlockEntity.SamInfo> sams = p.sams();
        int start = page * ROWS;
        for (int i = 0; i < ROWS && start + i < sams.size(); i++) {
            CommandPostBlockEntity.SamInfo s = sams.get(start + i);
            int y = t + 58 + i * ROW;
            BlockPos at = s.pos();
            for (int m = 0; m < SamSiteBlockEntity.MODES.length; m++) {
                // Copies the loop index so each lambda keeps its own mode.
                final int mode = m;
                // The index m is compared with the mode constants, so MODES[m] is the label for
                // mode value m; the current mode gets its colour and the others are dark grey.
                String label = (s.mode() == m ? (m == SamSiteBlockEntity.AUTO ? "§b" : m == SamSiteBlockEntity.FREE ? "§6" : "§f") : "§8")
                        + SamSiteBlockEntity.MODES[m];
                rowButtons.add(addRenderableWidget(Button.builder(Component.literal(label),
                                b -> sendValue(CommandPostBlockEntity.ACT_SAM_MODE, at, mode))
                        .bounds(l + TW - 110 + m * 35, y, 33, 16).build()));
            }
        }
        // Same key as tick's samKey check.
        builtFor = samKey(p);
    }

    /**
     * Draws totals, one row per SAM with ammo, status and range, and the scope with SAM rings when
     * there is room.
     */
    private void renderSams(GuiGraphics g, CommandPostBlockEntity p, float partialTick) {
        int l = left(), t = top();
        List<CommandPostBlockEntity.SamInfo> sams = p.sams();
        int rounds = 0, kills = 0;
        // Rounds and kills are summed over all SAMs, not just the visible page.
        for (CommandPostBlockEntity.SamInfo s : sams) { rounds += s.rounds(); kills += s.kills(); }

        g.drawString(font, "AIR DEFENCE  " + pos.toShortString(), l + 8, t + 6, GREEN, false);
        g.drawString(font, sams.size() + " SAM  " + rounds + " rds  " + kills + " kills",
                l + 232, t + 25, DIM, false);

        g.fill(l + 6, t + 44, l + TW - 6, t + 45, DIM);
        g.drawString(font, "SITE", l + 8, t + 47, DIM, false);
        g.drawString(font, "AMMO", l + 64, t + 47, DIM, false);
        g.drawString(font, "STATUS", l + 122, t + 47, DIM, false);
        g.drawString(font, "MODE", l + TW - 110, t + 47, DIM, false);

        if (sams.isEmpty()) {
            g.drawString(font, "No SAM sites connected. Run a data cable to the", l + 8, t + 64, DIM, false);
            g.drawString(font, "yellow-black socket on a SAM's junction box.", l + 8, t + 76, DIM, false);
            g.drawString(font, "AUTO: everything except our own launches.", l + 8, t + 94, DIM, false);
            g.drawString(font, "FREE: everything it sees, ours too. HOLD: never.", l + 8, t + 106, DIM, false);
            g.drawString(font, "Tier II/III need a radar on this network for", l + 8, t + 124, DIM, false);
            g.drawString(font, "full range (75% without).", l + 8, t + 136, DIM, false);
        }

        boolean blink = (minecraft.level.getGameTime() / 8) % 2 == 0;
        // Text width between the status column at 122 and the mode buttons at TW - 110, minus a
        // 6-pixel gap; TW 408 gives 170.
        int statusW = TW - 110 - 122 - 6;
        int start = page * ROWS;
        for (int i = 0; i < ROWS && start + i < sams.size(); i++) {
            CommandPostBlockEntity.SamInfo s = sams.get(start + i);
            int y = t + 58 + i * ROW;
            if (i % 2 == 0) g.fill(l + 4, y - 2, l + TW - 4, y + ROW - 4, 0x30204828);

            g.drawString(font, "SAM " + MissileTier.roman(s.tier()), l + 8, y,
                    modeColour(s.mode()), false);
            g.drawString(font, s.pos().getX() + "," + s.pos().getZ(), l + 8, y + 9, DIM, false);

            // Red when empty, amber at a quarter or less, otherwise green; with capacity 8, 2
            // rounds give 8 <= 8 and amber, 3 give 12 > 8 and green.
            int ammoCol = s.rounds() == 0 ? RED
                    : s.rounds() * 4 <= s.capacity() ? AMBER : GREEN;
            g.drawString(font, s.rounds() + "/" + s.capacity(), l + 64, y, ammoCol, false);
            // ammo bar
            g.fill(l + 64, y + 10, l + 114, y + 14, 0xFF14281A);
            // Bar fill is 50 pixels scaled by rounds over capacity, e.g. 3/8 gives 150 / 8 = 18
            // pixels; Math.max stops a zero capacity from dividing by zero.
            g.fill(l + 64, y + 10, l + 64 + 50 * s.rounds() / Math.max(1, s.capacity()),
                    y + 14, ammoCol);

            // Status text is matched by prefix to decide whether the site is engaging.
            boolean busy = s.status().startsWith("LOCK") || s.status().startsWith("FIR")
                    || s.status().startsWith("RELOAD, LOCK");
            // NO AMMO wins over engaging, which blinks; otherwise HOLD is grey and the rest green.
            int stCol = s.status().equals("NO AMMO") ? RED
                    : busy ? (blink ? RED : AMBER)
                    : s.mode() == SamSiteBlockEntity.HOLD ? 0xFF707070 : GREEN;
            g.drawString(font, font.plainSubstrByWidth(s.status(), statusW),
                    l + 122, y, stCol, false);
            // Shows NO RADAR in amber when the site is not linked to a radar.
            String info = "range " + s.range() + "  " + s.kills() + " kills"
                    + (s.linked() ? "" : "  NO RADAR");
            g.drawString(font, font.plainSubstrByWidth(info, statusW),
                    l + 122, y + 9, s.linked() ? DIM : AMBER, false);
        }

        // On a narrow window the scope is replaced by a hint, but only when there are SAMs to
        // show.
        if (scopeSize > 0) renderScope(g, p, l + TW + 6, t + 44, scopeSize, partialTick, true);
        else if (!sams.isEmpty())
            g.drawString(font, "widen the window for the scope", l + 8, t + H - 16, DIM, false);
        int pages = Math.max(1, (sams.size() + ROWS - 1) / ROWS);
        g.drawString(font, "page " + (page + 1) + "/" + pages, l + TW - 110, t + H - 16, DIM, false);
    }

    /** Radar scope; with withSams it also plots each SAM site with a ring for its reach. */
    private void renderScope(GuiGraphics g, CommandPostBlockEntity p, int x, int y, int size,
                             float partialTick, boolean withSams) {
        // Dark square with a dim top edge, starting level with the table header line.
        g.fill(x, y, x + size, y + size, 0xFF030805);
        g.fill(x, y, x + size, y + 1, DIM);

        int cx = x + size / 2, cy = y + size / 2;
        // Plot radius in pixels, leaving a 6-pixel margin inside the square.
        int r = size / 2 - 6;
        // Radar range in blocks that maps to the outer ring.
        int range = p.scopeRange();
        BlockPos post = p.getBlockPos();

        // Widen the range so every SAM's reach fits on the scope.
        if (withSams) {
            for (CommandPostBlockEntity.SamInfo s : p.sams()) {
                // Each SAM's reach is its range plus its distance from the post plus 16 blocks; a
                // SAM 100 blocks away with range 60 widens the scope to 176.
                int reach = s.range() + (int) Math.sqrt(s.pos().distSqr(post)) + 16;
                range = Math.max(range, reach);
            }
            for (CommandPostBlockEntity.SamInfo s : p.sams()) {
                // Offsets are scaled by r / range; X maps to the right and Z to down, so negative
                // Z (north) is up, matching the "N" label.
                int sx = cx + Math.round((float) (s.pos().getX() - post.getX()) / Math.max(1, range) * r);
                int sy = cy + Math.round((float) (s.pos().getZ() - post.getZ()) / Math.max(1, range) * r);
                // Rings are at least 2 pixels so short-range sites stay visible.
                int rr = Math.max(2, Math.round((float) s.range() / Math.max(1, range) * r));
                int col = modeColour(s.mode());
                // The ring uses the mode colour at reduced alpha; the site itself is a solid 3 x 3
                // dot.
                circle(g, sx, sy, rr, (col & 0x00FFFFFF) | 0x90000000);
                g.fill(sx - 1, sy - 1, sx + 2, sy + 2, col);
                // Labels are drawn only on scopes larger than 160 pixels.
                if (size > 160)
                    g.drawString(font, MissileTier.roman(s.tier()), sx + 3, sy - 3,
                            (col & 0x00FFFFFF) | 0xC0000000, false);
            }
        }

        // Four range rings at quarter steps of r; the outer one is brighter.
        for (int ring = 1; ring <= 4; ring++)
            circle(g, cx, cy, r * ring / 4, ring == 4 ? DIM : 0xFF143A1E);
        g.fill(cx - r, cy, cx + r + 1, cy + 1, 0xFF143A1E);
        g.fill(cx, cy - r, cx + 1, cy + r + 1, 0xFF143A1E);
        g.drawString(font, "N", cx - 2, y + 1, DIM, false);

        // With SAMs, range may already be widened above 0 even without a radar, so this message
        // appears only when neither gives a range.
        if (range <= 0) {
            g.drawCenteredString(font, "NO RADAR LINKED", cx, cy - 4, DIM);
            return;
        }

        // The sweep turns 6 degrees per tick, a full turn every 60 ticks; partialTick smooths it
        // between ticks.
        float time = minecraft.level.getGameTime() + partialTick;
        double a = Math.toRadians((time * 6) % 360);
        for (int k = 0; k < r; k++) {
            // sin for X and minus cos for Y measure the angle clockwise from north.
            int sx = cx + (int) (Math.sin(a) * k);
            int sy = cy - (int) (Math.cos(a) * k);
            g.fill(sx, sy, sx + 1, sy + 1, 0xA040FF60);
        }

        // Threat dots blink every 6 ticks, a different rate from the 8-tick text blink.
        boolean blink = (minecraft.level.getGameTime() / 6) % 2 == 0;
        int threats = 0;
        for (CommandPostBlockEntity.Contact c : p.contacts()) {
            // range is above 0 here, so the division is well defined.
            int bx = cx + Math.round((float) (c.x() - post.getX()) / range * r);
            int by = cy + Math.round((float) (c.z() - post.getZ()) / range * r);
            double d = Math.hypot(bx - cx, by - cy);
            // Contacts beyond the range are pinned to the rim on the same bearing, e.g. a point
            // 226 pixels right with r 113 is drawn at 113.
            if (d > r) { bx = cx + (int) ((bx - cx) / d * r); by = cy + (int) ((by - cy) / d * r); }
            int col = c.threat() ? RED : RadarClientHooks.colour(c.type());
            if (c.threat()) {
                threats++;
                // A threat's target point gets a cross, but only when it falls inside the scope.
                int tx = cx + Math.round((float) (c.tx() - post.getX()) / range * r);
                int ty = cy + Math.round((float) (c.tz() - post.getZ()) / range * r);
                if (Math.hypot(tx - cx, ty - cy) <= r) {
                    g.fill(tx - 2, ty, tx + 3, ty + 1, 0xA0FF4040);
                    g.fill(tx, ty - 2, tx + 1, ty + 3, 0xA0FF4040);
                }
            }
            // Threat dots are drawn only on blink frames; other contacts are always drawn.
            if (!c.threat() || blink) g.fill(bx - 1, by - 1, bx + 2, by + 2, col);
            if (size > 160)
                g.drawString(font, c.type(), bx + 3, by - 3, (col & 0x00FFFFFF) | 0xB0000000, false);
        }

        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFFFFFFF);
        // Ranges of 1000 or more are shown in whole km, truncated, e.g. 2500 gives "2 km".
        String rs = range >= 1000 ? (range / 1000) + " km" : range + " m";
        g.drawString(font, "RANGE " + rs, x + 3, y + size - 10, DIM, false);
        // Reports inbound threats when there are any, otherwise the total contact count,
        // right-aligned at the bottom.
        String head = threats > 0 ? threats + " INBOUND" : p.contacts().size() + " CONTACTS";
        g.drawString(font, head, x + size - font.width(head) - 3, y + size - 10,
                threats > 0 ? RED : GREEN, false);
    }

    /**
     * Plots a ring of single pixels, at least 24 points or 4 per pixel of radius, e.g. r 30 gives
     * 120 points; points are not joined.
     */
    private static void circle(GuiGraphics g, int cx, int cy, int r, int col) {
        int n = Math.max(24, r * 4);
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int y = cy + (int) Math.round(Math.sin(a) * r);
            g.fill(x, y, x + 1, y + 1, col);
        }
    }
}
