// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int invulnerableTime;
    private float lastHurt;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * This is fixed at 20 for every entity unless a subclass overrides it, where Minecraft reads
     * the max health attribute.
     */
    public float getMaxHealth() {
        return 20f;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying()) return false;
        // Only the on-fire source is blocked for fire-immune entities, whereas Minecraft blocks
        // every damage type tagged as fire, such as lava. No armor or effect reduction is applied
        // to the amount either.
        if (fireImmune() && source.is(DamageTypes.ON_FIRE)) return false;
        float dealt = amount;
        if (invulnerableTime > 10 && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else invulnerableTime = 20;
        lastHurt = amount;
        setHealth(health - dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * This calls kill() at once, with none of Minecraft's death animation, loot drops or other
     * death handling first.
     */
    public void die(DamageSource source) {
        kill();
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return old.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }


    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (level().isClientSide || isRemoved()) return;
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values()))
            if (!e.tick(this) && activeEffects.get(e.getEffect()) == e) activeEffects.remove(e.getEffect());
        if (isFullyFrozen() && tickCount % 40 == 0) hurt(damageSources().freeze(), 1f);
        updateUsingItem();
        if (!noPhysics) travel();
    }

    protected boolean hasGravity() {
        return true;
    }

    private void travel() {
        Vec3 v = getDeltaMovement();
        MobEffectInstance lev = getEffect(MobEffects.LEVITATION);
        if (lev != null) v = new Vec3(v.x, v.y + (0.05 * (lev.getAmplifier() + 1) - v.y) * 0.2, v.z);
        else if (hasGravity()) v = v.add(0, -0.08, 0);
        float fall = fallDistance;
        move(MoverType.SELF, v);
        if (onGround() && fall > 3) hurt(damageSources().fall(), (float) Math.ceil(fall - 3));
        v = getDeltaMovement();
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(v.x * drag, v.y * 0.98, v.z * drag);
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }



    private void updateUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    protected void completeUsingItem() {
        ItemStack used = useItem;
        stopUsingItem();
        ItemStack result = used.finishUsingItem(level(), this);
        if (result != used) setItemInHand(usedHand, result);
    }

    public void releaseUsingItem() {
        ItemStack used = useItem;
        int left = useItemRemaining;
        stopUsingItem();
        if (!used.isEmpty()) used.releaseUsing(level(), this, left);
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }
}
