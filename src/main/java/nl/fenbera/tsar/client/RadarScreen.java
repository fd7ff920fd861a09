/*
 * Draws a live situation map for the radar block entity at one fixed position, looking it up again
 * on every frame and closing the screen once no radar is found there. The left half is a circular
 * scope where the radar's range maps onto the scope radius, with range rings, a rotating sweep,
 * the threat-radius ring, each contact's path to its target, and rim markers for contacts beyond
 * the scope. The right half tallies contacts by type and lists up to eight of them in detail. The
 * helpers inside, disc and circle do the pixel geometry in screen coordinates.
 */
package nl.fenbera.tsar.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import nl.fenbera.tsar.block.RadarBlockEntity;
import nl.fenbera.tsar.warhead.Warhead;

/**
 * Situation map opened from a radar system controller: a radar sweep with
 * the tracked contacts, their paths to their targets, and a contact list.
 */
public class RadarScreen extends Screen {
    /**
     * Panel size in GUI pixels; render centres it in the window, so on a window narrower than W
     * the left edge goes negative.
     */
    private static final int W = 440;
    private static final int H = 236;
    private static final int GREEN = 0xFF50FF70;
    private static final int DIM = 0xFF1F6B2E;
    private static final int DARK = 0xFF0A1A0E;
    private static final int BG = 0xF0050C07;
    /**
     * Seeds the tally so these types always show, in this order, even at zero.
     */
    private static final String[] TYPES = {"ICBM", "MRBM", "TAC", "V-2", "V-1"};

    /**
     * The only state kept; blips, range and threats are read from the block entity each frame.
     */
    private final BlockPos pos;

    public RadarScreen(BlockPos pos) {
        super(Component.literal("Radar"));
        this.pos = pos;
    }

    /** The map keeps tracking while you look at it. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Yields null with no level loaded or when the block at pos is no longer a radar block entity.
     */
    private RadarBlockEntity radar() {
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        return mc.level.getBlockEntity(pos) instanceof RadarBlockEntity r ? r : null;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        RadarBlockEntity radar = radar();
        if (radar == null) {
            onClose(); // the radar is gone
            return;
        }
        List<RadarBlockEntity.Blip> blips = radar.blips();
        float time = minecraft.level.getGameTime() + partialTick;

        int left = (width - W) / 2;
        int top = (height - H) / 2;
        g.fill(left - 2, top - 2, left + W + 2, top + H + 2, 0xFF2A3A2E);
        g.fill(left, top, left + W, top + H, BG);
        g.drawString(font, "EARLY WARNING RADAR", left + 8, top + 6, GREEN, false);
        g.drawString(font, "TIER " + "I".repeat(radar.tier()) + "   " + pos.toShortString()
                + "   RANGE " + radar.range() + " m", left + 150, top + 6, DIM, false);

        // ---- the sweep (left) ----
        int r = 96;
        // Scope centre sits 8 px in from the left and 22 px below the top; with r = 96 the scope
        // spans top+22 to top+214, inside H = 236.
        int cx = left + 8 + r;
        int cy = top + 22 + r;
        disc(g, cx, cy, r, DARK);
        // Rings at quarter radii: 24, 48, 72 and 96 px.
        for (int ring = 1; ring <= 4; ring++) {
            circle(g, cx, cy, r * ring / 4, DIM);
        }
        g.fill(cx - r, cy, cx + r + 1, cy + 1, DIM);
        g.fill(cx, cy - r, cx + 1, cy + r + 1, DIM);
        g.drawString(font, "N", cx - 2, cy - r + 2, DIM, false);

        // threat radius ring
        circle(g, cx, cy, Math.max(2, r * radar.threatRadius() / radar.range()), 0xFF7A2020);

        // sweep arm (6° per tick) with a fading trail
        double sweep = Math.toRadians(time * 6f) % (Math.PI * 2);
        // 24 arm copies, each 0.035 rad behind the last and 10 alpha steps fainter, from 0xFF down
        // to 25 at i = 23; at 6° per tick the arm turns once every 60 ticks.
        for (int i = 0; i < 24; i += 1) {
            double a = sweep - i * 0.035;
            int alpha = 0xFF - i * 10;
            int col = (alpha << 24) | 0x40FF60;
            for (int d = 4; d < r; d += 2) {
                int x = cx + (int) (Math.sin(a) * d);
                // Screen y grows downward, so subtracting the cosine puts angle 0 at the top,
                // under the N label.
                int y = cy - (int) (Math.cos(a) * d);
                g.fill(x, y, x + 1, y + 1, col);
            }
        }

        // blips at their actual displacement from this radar
        double scale = (double) r / radar.range();
        for (RadarBlockEntity.Blip b : blips) {
            // World offsets times r / range; with range 500, a contact 250 blocks east lands 48 px
            // right of centre, and larger z lands lower on screen.
            int bx = cx + (int) ((b.x() - pos.getX()) * scale);
            int by = cy + (int) ((b.z() - pos.getZ()) * scale);
            int tx = cx + (int) ((b.tx() - pos.getX()) * scale);
            int ty = cy + (int) ((b.tz() - pos.getZ()) * scale);
            int col = RadarClientHooks.colour(b.type());
            // translucent dotted path towards the target, inside the scope only
            for (int i = 1; i < 20; i++) {
                // 19 interior dots by integer interpolation, leaving out both the contact and its
                // target.
                int x = bx + (tx - bx) * i / 20;
                int y = by + (ty - by) * i / 20;
                if (inside(x, y, cx, cy, r)) {
                    // Keeps the contact's RGB and swaps its alpha for 0x70.
                    g.fill(x, y, x + 1, y + 1, (col & 0x00FFFFFF) | 0x70000000);
                }
            }
            // A 5 px cross marks the target when it is on the scope.
            if (inside(tx, ty, cx, cy, r)) {
                g.fill(tx - 2, ty, tx + 3, ty + 1, col);
                g.fill(tx, ty - 2, tx + 1, ty + 3, col);
            }
            if (inside(bx, by, cx, cy, r)) {
                // threats blink
                boolean on = !b.threat() || (int) (time / 5f) % 2 == 0;
                if (on) {
                    g.fill(bx - 2, by - 2, bx + 3, by + 3, col);
                }
            } else {
                // off the scope: a marker on the rim in the contact's direction
                double a = Math.atan2(by - cy, bx - cx);
                int ex = cx + (int) (Math.cos(a) * (r - 3));
                int ey = cy + (int) (Math.sin(a) * (r - 3));
                g.fill(ex - 1, ey - 1, ex + 2, ey + 2, col);
            }
        }
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFFFFFFF); // the radar itself

        // ---- readout (right) ----
        int px = left + 2 * r + 20;
        int py = top + 22;
        Map<String, Integer> tally = new LinkedHashMap<>();
        for (String t : TYPES) {
            tally.put(t, 0);
        }
        for (RadarBlockEntity.Blip b : blips) {
            // Adds one per contact; a type missing from TYPES is appended after the seeded ones.
            tally.merge(b.type(), 1, Integer::sum);
        }
        int threats = radar.threats();
        g.drawString(font, "CONTACTS " + blips.size(), px, py, GREEN, false);
        // The inbound warning shows in alternate 8-tick windows.
        if (threats > 0 && (int) (time / 8f) % 2 == 0) {
            g.drawString(font, "!! " + threats + " INBOUND !!", px + 90, py, 0xFFFF3030, false);
        }
        int tx = px;
        for (var e : tally.entrySet()) {
            String s = e.getKey() + " " + e.getValue();
            g.fill(tx, py + 13, tx + 5, py + 18, RadarClientHooks.colour(e.getKey()));
            g.drawString(font, s, tx + 7, py + 12, e.getValue() > 0 ? 0xFFDDFFDD : DIM, false);
            // Advances past the 5 px swatch, the 2 px gap and the text, plus spacing, so entries
            // never overlap whatever the counts.
            tx += font.width(s) + 14;
        }

        int ty0 = py + 28;
        g.fill(px, ty0 - 2, left + W - 8, ty0 - 1, DIM);
        g.drawString(font, "TYPE  WARHEAD", px, ty0 + 1, DIM, false);
        g.drawString(font, "DIST   ALT   ETA", px + 104, ty0 + 1, DIM, false);
        int row = ty0 + 13;
        if (blips.isEmpty()) {
            g.drawString(font, "No contacts. Skies are clear.", px, row, DIM, false);
        }
        // Each entry takes 21 px; eight rows run from top+63 to top+231, which still fits the
        // panel.
        for (int i = 0; i < Math.min(8, blips.size()); i++) {
            RadarBlockEntity.Blip b = blips.get(i);
            int col = RadarClientHooks.colour(b.type());
            g.fill(px, row + 1, px + 4, row + 6, col);
            String name = b.warhead();
            // 34 + 70 = 104, the column where the numbers start, so longer names are cut to 66 px
            // plus an ellipsis.
            if (font.width(name) > 70) {
                name = font.plainSubstrByWidth(name, 66) + "\u2026";
            }
            // first line: type in the track's colour, warhead name, and
            // fixed-width distance, altitude and ETA; second line: yield and status
            g.drawString(font, b.type(), px + 7, row, col, false);
            g.drawString(font, name, px + 34, row, 0xFFCCEECC, false);
            String nums = String.format(Locale.ROOT, "%5dm %4d %4ds",
                    b.distanceTo(pos), b.y(), b.etaSeconds());
            g.drawString(font, nums, px + 104, row, 0xFFCCEECC, false);
            // Threat takes precedence over outbound when both are set.
            String status = b.threat() ? "INBOUND - THIS AREA"
                    : b.outbound() ? "OUTBOUND" : "TRANSIT";
            int sc = b.threat() ? 0xFFFF4040 : b.outbound() ? 0xFF60A0FF : DIM;
            g.drawString(font, Warhead.formatYield(b.yieldKt()) + "  " + status, px + 34, row + 9, sc, false);
            row += 21; // two lines plus breathing room
        }
        if (blips.size() > 8) {
            g.drawString(font, "+" + (blips.size() - 8) + " more", px, row, DIM, false);
        }

        g.drawString(font, "ESC to close", left + W - 70, top + H - 12, DIM, false);
    }

    /**
     * Squared distance avoids a square root; points exactly on the rim count as inside.
     */
    private static boolean inside(int x, int y, int cx, int cy, int r) {
        int dx = x - cx;
        int dy = y - cy;
        return dx * dx + dy * dy <= r * r;
    }

    private static void disc(GuiGraphics g, int cx, int cy, int r, int col) {
        for (int dy = -r; dy <= r; dy++) {
            // Half-width of each row from the circle equation; at dy = ±r it is 0, giving one
            // pixel.
            int w = (int) Math.sqrt(r * r - dy * dy);
            g.fill(cx - w, cy + dy, cx + w + 1, cy + dy + 1, col);
        }
    }

    private static void circle(GuiGraphics g, int cx, int cy, int r, int col) {
        // Four points per pixel of radius with a floor of 24, e.g. 96 points for r = 24, so small
        // rings still come out closed.
        int steps = Math.max(24, r * 4);
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2 * i / steps;
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int y = cy + (int) Math.round(Math.sin(a) * r);
            g.fill(x, y, x + 1, y + 1, col);
        }
    }
}
