// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3f, radiusPerTick;
    private int duration = 600, waitTime = 20;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }


    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRadiusPerTick(float perTick) {
        radiusPerTick = perTick;
    }

    public void setWaitTime(int ticks) {
        waitTime = ticks;
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) return;
        radius += radiusPerTick;
        if (radius < 0.5f) {
            discard();
            return;
        }
        victims.values().removeIf(until -> tickCount >= until);
        if (tickCount % 5 != 0) return;
        AABB box = new AABB(getX() - radius, getY() - 0.5, getZ() - radius, getX() + radius, getY() + 3, getZ() + radius);
        // The filter only skips recent victims, unlike Minecraft, which also skips entities whose
        // isAffectedByPotions is false.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box, e -> !victims.containsKey(e))) {
            double dx = e.getX() - getX(), dz = e.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            victims.put(e, tickCount + 20);
            for (MobEffectInstance m : effects) e.addEffect(new MobEffectInstance(m));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        radius = tag.getFloat("Radius");
        radiusPerTick = tag.getFloat("RadiusPerTick");
        duration = tag.getInt("Duration");
        waitTime = tag.getInt("WaitTime");
    }

    /**
     * Effects are not written, unlike Minecraft, which saves the potion contents, so a reloaded
     * cloud applies nothing.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Radius", radius);
        tag.putFloat("RadiusPerTick", radiusPerTick);
        tag.putInt("Duration", duration);
        tag.putInt("WaitTime", waitTime);
    }
}
