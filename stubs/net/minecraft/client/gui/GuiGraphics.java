// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing; keeps the strings drawn and counts the fills, so a caller can read what a frame showed. */
public class GuiGraphics {
    private final int width, height;
    public final List<String> strings = new ArrayList<>();
    public int fills;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Fixed at construction; Minecraft's reads the window's scaled size.
     */
    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (x1 != x2 && y1 != y2 && (color >>> 24) != 0) fills++;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
}
