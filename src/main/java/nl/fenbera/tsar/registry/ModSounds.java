/*
 * Declares sound events in the tsar namespace through a deferred register. Each sound event is
 * created by reg under an id equal to its registry name. register attaches the register to the mod
 * event bus, and each holder resolves only after that registration has run.
 */
package nl.fenbera.tsar.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Mod sound events, registered as variable-range events. **/
public final class ModSounds {
	private ModSounds() {}

	public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT,
			"tsar");

	/**
	 * Each name doubles as the sound id, so each needs a matching entry in the namespace's sound
	 * definitions to be audible.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> BLAST_NEAR = reg("blast_near");
	public static final DeferredHolder<SoundEvent, SoundEvent> BLAST_FAR = reg("blast_far");
	public static final DeferredHolder<SoundEvent, SoundEvent> RUMBLE = reg("rumble");
	public static final DeferredHolder<SoundEvent, SoundEvent> ROCKET_LAUNCH = reg("rocket_launch");
	public static final DeferredHolder<SoundEvent, SoundEvent> ROCKET_LOOP = reg("rocket_loop");
	public static final DeferredHolder<SoundEvent, SoundEvent> PULSEJET = reg("pulsejet");
	public static final DeferredHolder<SoundEvent, SoundEvent> AIR_RAID_SIREN = reg("air_raid_siren");
	public static final DeferredHolder<SoundEvent, SoundEvent> GEIGER_CLICK = reg("geiger_click");
	public static final DeferredHolder<SoundEvent, SoundEvent> DESIGNATOR_LOCK = reg("designator_lock");
	public static final DeferredHolder<SoundEvent, SoundEvent> BOOSTER_SEPARATE = reg("booster_separate");
	public static final DeferredHolder<SoundEvent, SoundEvent> SAM_LAUNCH = reg("sam_launch");
	public static final DeferredHolder<SoundEvent, SoundEvent> CATAPULT = reg("catapult");
	public static final DeferredHolder<SoundEvent, SoundEvent> PAGER_BEEP = reg("pager_beep");

	// National siren tones.
	public static final DeferredHolder<SoundEvent, SoundEvent> SIREN_NL = reg("siren_nl");
	public static final DeferredHolder<SoundEvent, SoundEvent> SIREN_UK = reg("siren_uk");
	public static final DeferredHolder<SoundEvent, SoundEvent> SIREN_DE = reg("siren_de");
	public static final DeferredHolder<SoundEvent, SoundEvent> SIREN_SU = reg("siren_su");
	public static final DeferredHolder<SoundEvent, SoundEvent> SIREN_US = reg("siren_us");
	public static final DeferredHolder<SoundEvent, SoundEvent> SIREN_VIC = reg("siren_vic");

	// CIWS gun burst and heavy SAM launch.
	public static final DeferredHolder<SoundEvent, SoundEvent> CIWS_BURST = reg("ciws_burst");
	public static final DeferredHolder<SoundEvent, SoundEvent> SAM_LAUNCH_HEAVY = reg("sam_launch_heavy");
	// SAM lock tone.
	public static final DeferredHolder<SoundEvent, SoundEvent> SAM_LOCK = reg("sam_lock");

	/**
	 * Variable-range events have no fixed range, so how far they are heard follows the volume
	 * passed when they are played.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> reg(final String name) {
		return SOUNDS.register(name, () -> SoundEvent
				.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tsar", name)));
	}

	/**
	 * Must be called during mod construction so the sound entries exist before any holder is read.
	 */
	public static void register(final IEventBus bus) {
		SOUNDS.register(bus);
	}
}
