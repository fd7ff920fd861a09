package nl.fenbera.tsar.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Client-only side of the radar: opening its screen and contact colours. */
public final class RadarClientHooks {

    /** Opens the radar GUI for the controller at {@code pos}. */
    public static void openScreen(BlockPos pos) {
        // Replaces whatever screen is currently open.
        Minecraft.getInstance().setScreen(new RadarScreen(pos));
    }

    /** ARGB display colour for a radar contact type; white for unknown types. */
    public static int colour(String type) {
        // Matching is exact and case-sensitive. A null type throws NullPointerException. Each
        // colour is opaque ARGB, and anything unmatched falls back to opaque white.
        return switch (type) {
            case "ICBM" -> 0xFFFF4040;   // red
            case "MRBM" -> 0xFFFF9930;   // orange
            case "FOBS" -> 0xFFB0C8FF;   // pale blue
            case "TITN" -> 0xFFFF7070;   // salmon
            case "SATN" -> 0xFF80FF60;   // green
            case "TAC"  -> 0xFFFFE040;   // yellow
            case "TSAR" -> 0xFFFF2060;   // crimson
            case "V-2"  -> 0xFFD070FF;   // violet
            case "V-1"  -> 0xFF40E0FF;   // cyan
            default     -> 0xFFFFFFFF;
        };
    }

    private RadarClientHooks() {}
}
