// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public record HeardSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
            float pitch) {
    }

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    public final List<HeardSound> sounds = new ArrayList<>();
    public final List<ParticleOptions> particles = new ArrayList<>();

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public GameProfile getGameProfile() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public float getEyeHeight() {
        return 1.62f;
    }

    /**
     * In this stub, messages and notify sounds are only recorded in these public lists and are not
     * sent to a client as a server player's are.
     */
    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new HeardSound(sound, source, getX(), getY(), getZ(), volume, pitch));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) inventory.tick();
    }

    @Override
    protected boolean hasGravity() {
        return !abilities.flying;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) return false;
        return super.hurt(source, amount);
    }

    /**
     * This only broadcasts the death message, and only when a server exists. Unlike Minecraft, it
     * neither runs the living-entity death step nor drops the inventory, so the player stays in
     * the world at zero health.
     */
    @Override
    public void die(DamageSource source) {
        if (level().getServer() == null) return;
        Component line = Component.translatable("death.attack." + source.type().msgId(), profile.getName());
        for (Player p : level().getServer().getPlayerList().getPlayers()) p.sendSystemMessage(line);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - 2);
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.ordinal() - 2, stack);
            default -> {
            }
        }
    }

    public ItemEntity drop(ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        e.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(e);
        return e;
    }
}
