/*
 * A harmful mob effect whose tick hook runs every tick but returns early on the client. Its
 * amplifier, clamped to 0–3, indexes the DAMAGE and INTERVAL tables. Every 40 ticks of the
 * entity's own tick counter it applies vanilla symptom effects that escalate with the level, with
 * random chances for confusion and blindness. Separately, it deals radiation damage at a period
 * that shortens as the level rises.
 */
package nl.fenbera.tsar.radiation;

import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Acute radiation sickness: escalating symptoms plus damage, with level
 * from the {@link Radiation} dose. **/
public class RadiationSicknessEffect extends MobEffect {
	public RadiationSicknessEffect() {
		super(MobEffectCategory.HARMFUL, 0x7CFC3A);
	}

	private static final float[] DAMAGE = {1.0f, 1.0f, 2.0f, 4.0f};
	/**
	 * Both tables are indexed by the clamped amplifier: amplifier 0 deals 1.0 every 160 ticks, and
	 * amplifier 3 deals 4.0 every 40.
	 */
	private static final int[] INTERVAL = {160, 80, 40, 40};

	@Override
	public boolean shouldApplyEffectTickThisTick(final int duration, final int amplifier) {
		return true; // every tick; we gate damage internally per level
	}

	@Override
	public boolean applyEffectTick(final LivingEntity entity, final int amplifier) {
		if (entity.level().isClientSide)
			return true;
		// Clamping keeps the table index valid for any amplifier, negative or above 3.
		final int level = Math.max(0, Math.min(3, amplifier));
		final int t = entity.tickCount;
		// Gated on the entity's tickCount rather than the effect's remaining duration. The 80-tick
		// symptoms outlast the 40-tick cadence, so they stay active without gaps.
		if (t % 40 == 0) {
			final RandomSource rng = entity.getRandom();
			// Nausea (Hunger) scales with level; vomiting (Confusion) is intermittent.
			entity.addEffect(new MobEffectInstance(MobEffects.HUNGER, 80, Math.min(level, 2), false,
					false));
			// The vomiting chance rises from 8% at level 0 to 32% at level 3.
			final float vomitChance = 0.08f + 0.08f * level;
			if (rng.nextFloat() < vomitChance)
				entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 140, 0, false, false));
			if (level >= 1) // weakness / fatigue
				entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, level >= 2 ? 1 : 0, false,
						false));
			if (level >= 2) { // movement + digging slow; visible deterioration
				entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, level - 2, false,
						false));
				entity.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 80, level - 2, false,
						false));
			}
			if (level >= 3) {
				entity.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0, false, false));
				if (rng.nextFloat() < 0.15f)
					entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
			}
		}
		// Every interval is a multiple of 40, so damage ticks always coincide with symptom ticks.
		if (t % INTERVAL[level] == 0) {
			entity.hurt(Radiation.damage(entity.level()), DAMAGE[level]);
		}
		return true;
	}
}
