// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

/** Fixed-advance font: every visible character is 6 px wide; section-sign codes take no width. */
public class Font {
    public static final int ADVANCE = 6;

    public enum DisplayMode {
        NORMAL
    }

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else w += ADVANCE;
        }
        return w;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            if ((w += ADVANCE) > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        // Draws nothing and only returns the end x; Minecraft's Font renders the glyphs into the
        // buffers.
        return (int) x + width(text) + (shadow ? 1 : 0);
    }
}
