/*
 * Declares deferred registers for mob effects and armour materials in the tsar namespace. These
 * hold the radiation sickness effect and four hazmat armour materials built by one helper.
 * register must be called with the mod event bus, or none of these entries is created and their
 * holders never resolve.
 */
package nl.fenbera.tsar.registry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import nl.fenbera.tsar.radiation.RadiationSicknessEffect;

public final class ModEffects {
	private ModEffects() {}

	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT,
			"tsar");
	public static final DeferredRegister<ArmorMaterial> ARMOR = DeferredRegister.create(Registries.ARMOR_MATERIAL,
			"tsar");

	/** The single status effect that models acute radiation sickness (levels
	 * come from effect amplifier I-IV). **/
	public static final DeferredHolder<MobEffect, MobEffect> RADIATION_SICKNESS = EFFECTS.register(
			"radiation_sickness", RadiationSicknessEffect::new);

	/** Hazmat armour materials, tiers 1-4. **/
	public static final List<DeferredHolder<ArmorMaterial, ArmorMaterial>> HAZMAT = List.of(
			hazmat(1, 1, Items.WHITE_WOOL),
			hazmat(2, 2, Items.LEATHER),
			hazmat(3, 3, Items.IRON_INGOT),
			hazmat(4, 3, Items.YELLOW_WOOL)
	);

	/**
	 * Defense per piece derives from one number. Defense 3 gives helmet 3, chest 4, legs 3, boots
	 * 2 and body 3, while defense 1 still gives boots 1 through the max. The material id and its
	 * texture layer are both hazmat_<tier>, with enchantability 10 and zero toughness and
	 * knockback resistance. The supplier runs when the register fires, not at class load.
	 */
	private static DeferredHolder<ArmorMaterial, ArmorMaterial> hazmat(final int tier, final int defense,
			final Item repair) {
		return ARMOR.register("hazmat_" + tier, () -> {
			final Map<ArmorItem.Type, Integer> bodySlots = new EnumMap<>(
					ArmorItem.Type.class);
			bodySlots.put(ArmorItem.Type.HELMET, defense);
			bodySlots.put(ArmorItem.Type.CHESTPLATE, defense + 1);
			bodySlots.put(ArmorItem.Type.LEGGINGS, defense);
			bodySlots.put(ArmorItem.Type.BOOTS, Math.max(1, defense - 1));
			bodySlots.put(ArmorItem.Type.BODY, defense);
			return new ArmorMaterial(bodySlots, 10, SoundEvents.ARMOR_EQUIP_LEATHER,
					() -> Ingredient.of(repair), List.of(new ArmorMaterial.Layer(
							ResourceLocation.fromNamespaceAndPath("tsar", "hazmat_" + tier))), 0f,
					0f);
		});
	}

	/**
	 * Both registers must be attached before registration events fire.
	 */
	public static void register(final IEventBus bus) {
		EFFECTS.register(bus);
		ARMOR.register(bus);
	}
}
