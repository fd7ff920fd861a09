// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.sounds;

/**
 * Lacks Minecraft's MASTER, MUSIC, RECORDS and VOICE.
 */
public enum SoundSource {
    WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
