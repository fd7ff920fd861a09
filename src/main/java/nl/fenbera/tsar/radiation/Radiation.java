/*
 * Tracks one accumulated radiation dose per entity as a double in its persistent data, clamped to
 * 0–12, and maps it to a sickness level 0–4 by counting the thresholds it has reached. Once every
 * 20 ticks on the server, the player tick handler samples fallout at the player's position from
 * NukeManager.doseAt. Above 1.0 it adds a scaled exposure reduced by worn hazmat; otherwise it
 * subtracts a fixed recovery. The resulting level keeps the radiation-sickness effect running with
 * amplifier level minus one, and a rise in level shows a styled warning built from roman and
 * describe.
 */
package nl.fenbera.tsar.radiation;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import nl.fenbera.tsar.item.HazmatArmorItem;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.registry.ModEffects;

/** Radiation dose accounted in sievert. One single number per entity (in its persisted NBT).
 * Worn hazmat armour reduces absorbed dose. **/
public final class Radiation {
	private Radiation() {}

	/**
	 * Storage key in the persistent compound; an entity that has never been exposed reads as 0
	 * because getDouble returns 0 for an absent key.
	 */
	private static final String KEY = "tsar_dose_sv";

	/** Dose thresholds for radiation-sickness levels I-IV (sievert). **/
	public static final double[] LEVELS = new double[] {0.5, 1.5, 3.0, 5.0};

	/** Fraction of on-site fallout dose absorbed per check. **/
	private static final double EXPOSURE_SCALE = 3.0e-6;
	/** Natural recovery per check while out of fallout (sievert). **/
	private static final double RECOVERY = 0.004;

	/**
	 * Parallel to SLOT_WEIGHT by index; the weights sum to 1.0, so a full set of hazmat that all
	 * report protection p yields exactly p.
	 */
	private static final EquipmentSlot[] SLOTS = {
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
	};
	/** Weight per armour slot when averaging protection. **/
	private static final double[] SLOT_WEIGHT = {0.40, 0.30, 0.20, 0.10};

	public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
			ResourceLocation.fromNamespaceAndPath("tsar", "radiation"));

	/**
	 * The damage type is looked up by key in the level's registry, so it must exist as
	 * tsar:radiation or both lookups throw.
	 */
	public static DamageSource damage(final Level level) {
		return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
				.getHolderOrThrow(DAMAGE));
	}

	public static double dose(final LivingEntity entity) {
		return entity.getPersistentData().getDouble(KEY);
	}

	public static void setDose(final LivingEntity entity, final double sv) {
		// Clamps to the range 0 to 12: a dose of 11.9 plus 0.5 stores 12.0, and recovery that
		// would go below zero stores 0.
		entity.getPersistentData().putDouble(KEY, Math.max(0, Math.min(sv, 12.0)));
	}

	/** Applies an exposure (raw sievert), reduced by worn hazmat. Returns the dose actually absorbed. **/
	public static double expose(final LivingEntity entity, final double sv) {
		// Creative and spectator players absorb nothing and their stored dose is left untouched.
		if (entity instanceof final Player player && (player.isCreative() || player.isSpectator()))
			return 0;
		// Example: raw 0.6 Sv with protection 0.56 absorbs 0.6 × 0.44 = 0.264 Sv.
		final double absorbed = sv * (1.0 - protection(entity));
		setDose(entity, dose(entity) + absorbed);
		return absorbed;
	}

	/** Weighted radiation protection from worn hazmat. **/
	public static double protection(final LivingEntity entity) {
		double protection = 0;
		for (int i = 0; i < SLOTS.length; i++) {
			// Only HazmatArmorItem pieces count, and any other armour adds nothing. A hazmat
			// helmet and chest at 0.8 each give 0.4×0.8 + 0.3×0.8 = 0.56.
			if (entity.getItemBySlot(SLOTS[i]).getItem() instanceof final HazmatArmorItem hazmat)
				protection += SLOT_WEIGHT[i] * hazmat.protection();
		}
		return protection;
	}

	/** Current sickness level 0-4 for a dose. **/
	public static int level(final double sievert) {
		int level = 0;
		// Thresholds are inclusive: 1.5 Sv gives level 2, 0.49 gives 0, and anything at or above
		// 5.0 gives 4.
		for (final double threshold : LEVELS) {
			if (sievert >= threshold)
				level++;
		}
		return level;
	}

	/** Per-second player update: fallout exposure, recovery and sickness warning. **/
	public static void onPlayerTick(final PlayerTickEvent.Post event) {
		// Runs only for server players and only on ticks that are multiples of 20.
		if (!(event.getEntity() instanceof final ServerPlayer player) || player.tickCount % 20 != 0)
			return;
		final ServerLevel level = player.serverLevel();
		final double fallout = NukeManager.doseAt(level, player.position());
		final double before = dose(player);
		// Fallout of 200000 adds a raw 0.6 Sv before protection. Recovery applies only at fallout
		// of 1.0 or less, so 0.5 Sv takes 125 checks to clear.
		if (fallout > 1.0) {
			expose(player, fallout * EXPOSURE_SCALE);
		} else if (before > 0) {
			setDose(player, before - RECOVERY);
		}
		final double nowDose = dose(player);
		final int nowLevel = level(nowDose);
		// The 60-tick effect is reapplied every 20 ticks, so it stays active while the level is
		// above zero and lapses shortly after the dose drops below 0.5.
		if (nowLevel > 0)
			player.addEffect(new MobEffectInstance(ModEffects.RADIATION_SICKNESS, 60, nowLevel - 1, false,
					true, true));
		// Warns only when the level rose during this check, so falling levels stay silent. Levels
		// 3 and 4 are shown in dark red.
		if (nowLevel > level(before))
			player.displayClientMessage(Component
					.literal("\u2622 Radiation sickness " + roman(nowLevel) + " - " + describe(nowLevel))
					.withStyle(nowLevel >= 3 ? ChatFormatting.DARK_RED : ChatFormatting.RED,
							ChatFormatting.BOLD),
					false);
	}

	/**
	 * Levels outside 1–4 fall back to a dash here and to "healthy" in describe.
	 */
	public static String roman(final int level) {
		return switch (level) {
		case 1 -> "I";
		case 2 -> "II";
		case 3 -> "III";
		case 4 -> "IV";
		default -> "-";
		};
	}

	public static String describe(final int level) {
		return switch (level) {
		case 1 -> "mild: nausea and fatigue";
		case 2 -> "moderate: weakness, get out of the fallout";
		case 3 -> "severe: you are taking damage, use Rad-Away";
		case 4 -> "lethal: get treatment NOW";
		default -> "healthy";
		};
	}
}
