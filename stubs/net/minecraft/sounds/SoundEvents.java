// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent TNT_PRIMED = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.tnt.primed"));
    public static final SoundEvent PORTAL_AMBIENT = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.portal.ambient"));
    public static final SoundEvent NETHERITE_BLOCK_PLACE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.netherite_block.place"));
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.lightning_bolt.thunder"));
    public static final SoundEvent GLASS_BREAK = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.glass.break"));
    public static final SoundEvent FIRE_EXTINGUISH = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.fire.extinguish"));
    public static final SoundEvent ENDERMAN_TELEPORT = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.enderman.teleport"));
    public static final SoundEvent BREWING_STAND_BREW = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.brewing_stand.brew"));
    public static final SoundEvent BEACON_DEACTIVATE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.beacon.deactivate"));
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BIT = holder("block.note_block.bit");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = holder("item.armor.equip_leather");

    /**
     * These holders are built directly and belong to no registry, while Minecraft's come from
     * registering in the sound event registry.
     */
    private static Holder.Reference<SoundEvent> holder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return new Holder.Reference<>(ResourceKey.create(Registries.SOUND_EVENT, id), SoundEvent.createVariableRangeEvent(id));
    }
}
