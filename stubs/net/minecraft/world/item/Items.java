// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}

    /**
     * Entries are plain Items here; Minecraft gives arrow, flint and steel and fire charge their
     * own item classes.
     */
    public static final Item AIR = vanilla("air", new Item(new Item.Properties()));
    public static final Item ARROW = vanilla("arrow", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = vanilla("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item FIRE_CHARGE = vanilla("fire_charge", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = vanilla("iron_ingot", new Item(new Item.Properties()));
    public static final Item LEATHER = vanilla("leather", new Item(new Item.Properties()));
    public static final Item WHITE_WOOL = vanilla("white_wool", new Item(new Item.Properties()));
    public static final Item YELLOW_WOOL = vanilla("yellow_wool", new Item(new Item.Properties()));

    private static Item vanilla(String name, Item item) {
        item.id = ResourceLocation.withDefaultNamespace(name);
        BuiltInRegistries.registry(Registries.ITEM).register(item.id, item);
        return item;
    }
}
