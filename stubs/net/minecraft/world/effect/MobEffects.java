// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

public final class MobEffects {
    private MobEffects() {}

    /**
     * Effects from plain have no tick or attribute behaviour here, unlike Minecraft, where
     * slowness, mining fatigue and weakness apply attribute modifiers; all holders are direct, not
     * registry references.
     */
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = plain(MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final Holder<MobEffect> DIG_SLOWDOWN = plain(MobEffectCategory.HARMFUL, 0x4A4217);
    public static final Holder<MobEffect> CONFUSION = plain(MobEffectCategory.HARMFUL, 0x551D4A);
    public static final Holder<MobEffect> BLINDNESS = plain(MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final Holder<MobEffect> HUNGER = plain(MobEffectCategory.HARMFUL, 0x587653);
    public static final Holder<MobEffect> WEAKNESS = plain(MobEffectCategory.HARMFUL, 0x484D48);
    public static final Holder<MobEffect> LEVITATION = plain(MobEffectCategory.HARMFUL, 0xCEFFFF);
    public static final Holder<MobEffect> DARKNESS = plain(MobEffectCategory.HARMFUL, 0x292721);
    public static final Holder<MobEffect> POISON = Holder.direct(new Damaging(0x87A363, 25, false));
    public static final Holder<MobEffect> WITHER = Holder.direct(new Damaging(0x736156, 40, true));

    private static Holder<MobEffect> plain(MobEffectCategory category, int color) {
        return Holder.direct(new MobEffect(category, color));
    }

    private static final class Damaging extends MobEffect {
        private final int interval;
        private final boolean wither;

        Damaging(int color, int interval, boolean wither) {
            super(MobEffectCategory.HARMFUL, color);
            this.interval = interval;
            this.wither = wither;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int i = interval >> amplifier;
            return i <= 0 || duration % i == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (wither) entity.hurt(entity.damageSources().wither(), 1f);
            else if (entity.getHealth() > 1f) entity.hurt(entity.damageSources().magic(), 1f);
            return true;
        }
    }
}
