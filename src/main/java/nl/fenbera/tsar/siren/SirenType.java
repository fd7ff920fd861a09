package nl.fenbera.tsar.siren;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import nl.fenbera.tsar.registry.ModSounds;

/**
 * The individual sirens — same functional block (alarm sound + range + cable
 * control), distinct size, reach and sound.
 */
public enum SirenType {
    /**
     * Arguments: id, label, code, width, height, default radius, clip seconds, sound. The sound is
     * a supplier so ModSounds is read only when sound() is called.
     */
    NL("siren_nl", "WAS siren (Netherlands)", "NL", 1, 5, 500, 8.6f, () -> ModSounds.SIREN_NL),
    UK("siren_uk", "Carter siren (UK, WWII)", "UK", 1, 7, 400, 8.0f, () -> ModSounds.SIREN_UK),
    DE("siren_de", "E57 siren (Germany)", "DE", 1, 4, 600, 8.0f, () -> ModSounds.SIREN_DE),
    SU("siren_su", "S-40 siren tower (USSR)", "SU", 3, 10, 1200, 12.0f, () -> ModSounds.SIREN_SU),
    US("siren_us", "Thunderbolt 1000 (USA)", "US", 3, 15, 1800, 8.0f, () -> ModSounds.SIREN_US),
    VICTORY("siren_victory", "Chrysler Victory siren (USA, giant)", "VIC", 5, 4, 3000, 10.0f,
            () -> ModSounds.SIREN_VIC);

    public final String id;
    public final String label;
    public final String code;
    /** Horizontal footprint (width × width). */
    public final int width;
    /** Vertical extent in blocks (a tower). */
    public final int height;
    /** Default broadcast radius in blocks (the sound carries this far). */
    public final int defaultRadius;
    /** Length of the siren clip in ticks — how long before it's sent again. */
    public final int clipTicks;

    private final Supplier<DeferredHolder<SoundEvent, SoundEvent>> sound;

    SirenType(String id, String label, String code, int width, int height, int defaultRadius, float clipSeconds,
            Supplier<DeferredHolder<SoundEvent, SoundEvent>> sound) {
        this.id = id;
        this.label = label;
        this.code = code;
        this.width = width;
        this.height = height;
        this.defaultRadius = defaultRadius;
        // 20 ticks per second: 8.6 s → 172 ticks, 12 s → 240.
        this.clipTicks = Math.round(clipSeconds * 20f);
        this.sound = sound;
    }

    public DeferredHolder<SoundEvent, SoundEvent> sound() {
        return sound.get();
    }

    /** The largest radius the operator can dial it to (2× the default). */
    public int maxRadius() {
        // E.g. VICTORY: 6000.
        return defaultRadius * 2;
    }

    /**
     * The cells a siren of this size occupies when placed with controller {@code c}
     * as the bottom-centre. {@code c} is the one real block; the rest are claimed
     * as {@link nl.fenbera.tsar.block.StructurePartBlock}s.
     *
     * <ul>
     *   <li>NL / UK / DE — a single {@code 1×1×H} tower (controller at the base).</li>
     *   <li>SU — a fat {@code 3×3×H} column (controller at the centre of the base).</li>
     *   <li>US — a one-layer {@code 3×3} base plinth under a single shaft {@code H-1} tall.</li>
     *   <li>VICTORY — a one-layer {@code 5×5} base under a {@code 3×3} shaft {@code H-1} tall.</li>
     * </ul>
     */
    public List<BlockPos> footprint(BlockPos c) {
        // The list always contains c; cell counts are NL 5, UK 7, DE 4, SU 90, US 23, VICTORY 52.
        List<BlockPos> out = new ArrayList<>();
        switch (this) {
            case SU -> { // 3×3×H column: controller at the centre of the base
                for (int y = 0; y < height; y++)
                    for (int x = -1; x <= 1; x++)
                        for (int z = -1; z <= 1; z++) out.add(c.offset(x, y, z));
            }
            // size() still reports 3x3xH although the shaft is one block wide.
            case US -> { // 3×3 base plinth, single shaft (height-1) on top
                for (int x = -1; x <= 1; x++)
                    for (int z = -1; z <= 1; z++) out.add(c.offset(x, 0, z));
                for (int y = 1; y < height; y++) out.add(c.above(y));
            }
            case VICTORY -> { // 5×5 base, 3×3 shaft (height-1) on top
                for (int x = -2; x <= 2; x++)
                    for (int z = -2; z <= 2; z++) out.add(c.offset(x, 0, z));
                for (int y = 1; y < height; y++)
                    for (int x = -1; x <= 1; x++)
                        for (int z = -1; z <= 1; z++) out.add(c.offset(x, y, z));
            }
            default -> { // NL / UK / DE: 1×1 tower, controller at the base
                for (int y = 0; y < height; y++) out.add(c.above(y));
            }
        }
        return out;
    }

    public String size() {
        // E.g. "5x5x4" for VICTORY.
        return width + "x" + width + "x" + height;
    }
}
