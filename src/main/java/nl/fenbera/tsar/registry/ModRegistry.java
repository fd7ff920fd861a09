/*
 * Declares every block, item, block entity type, entity type and creative tab of the tsar
 * namespace through five NeoForge DeferredRegisters, and keeps the handles in static fields, maps
 * and lists that other code reads back by warhead id, enum key or tier. Fields and static blocks
 * run in source order during class initialization and only queue suppliers; the suppliers run
 * later, when the registries fire after register(bus) has attached them to the mod event bus. Item
 * and block-entity suppliers call get() on block handles, which works because NeoForge fills the
 * block registry before the item and block-entity registries. The five creative tabs are chained
 * with withTabsBefore so they appear in a fixed order.
 */
package nl.fenbera.tsar.registry;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import nl.fenbera.tsar.block.CommandPostBlock;
import nl.fenbera.tsar.block.CommandPostBlockEntity;
import nl.fenbera.tsar.block.DataCableBlock;
import nl.fenbera.tsar.block.LaunchPadBlock;
import nl.fenbera.tsar.block.LaunchPadBlockEntity;
import nl.fenbera.tsar.block.NukeBlock;
import nl.fenbera.tsar.block.RadarBlock;
import nl.fenbera.tsar.block.RadarBlockEntity;
import nl.fenbera.tsar.block.WarheadBlock;
import nl.fenbera.tsar.block.WarheadBlockEntity;
import nl.fenbera.tsar.item.WarheadItem;
import nl.fenbera.tsar.nuke.SpecialEffects;
import nl.fenbera.tsar.siren.SirenBlock;
import nl.fenbera.tsar.siren.SirenItem;
import nl.fenbera.tsar.siren.SirenType;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

/** All deferred registrations: bombs/warheads, the warhead block, launch pads, the data cable and its firing controls. */
public final class ModRegistry {

    /**
     * Every entry becomes tsar:<name>, and each name may be registered only once per register.
     * Block names all share this one register, so the render parts, sites and sirens below must
     * not collide with each other.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("tsar");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("tsar");
    /**
     * Block entity types are queued here and resolved after the blocks they list, so their
     * suppliers can call get() on block handles.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "tsar");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "tsar");
    /**
     * Holds the five tabs declared at the end of the class; their order comes from withTabsBefore,
     * not from their registration order.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "tsar");

    /**
     * A warhead id counts as special when SpecialEffects.SPECS has an entry for it. The main tab
     * and the special tab apply the same test to both warhead and bomb items, so each bomb and its
     * warhead always land in the same tab.
     */
    private static boolean isSpecial(String id) {
        return SpecialEffects.SPECS.containsKey(id);
    }

    // one bomb block, bomb item and warhead item per warhead id
    public static final Map<String, DeferredBlock<NukeBlock>> BOMBS = new LinkedHashMap<>();
    /**
     * Keyed by warhead id, with the value being the bomb's BlockItem. A LinkedHashMap keeps the
     * order of Warheads.ALL, which is the order the tabs list them in.
     */
    public static final Map<String, DeferredItem<net.minecraft.world.item.Item>> BOMB_ITEMS = new LinkedHashMap<>();
    /**
     * Warhead items stack to 16 and share the bomb item's rarity through rarity(w).
     */
    public static final Map<String, DeferredItem<WarheadItem>> WARHEADS = new LinkedHashMap<>();
    static {
        // This block must come after the three map declarations above, because static initializers
        // run in textual order and the maps would otherwise still be null. A repeated id in
        // Warheads.ALL would register bomb_<id> twice, and DeferredRegister rejects duplicate
        // names.
        for (Warhead w : Warheads.ALL) {
            // For example, the id tsar_bomba yields the block and item bomb_tsar_bomba plus the
            // item warhead_tsar_bomba. The bomb block has hardness 4 and explosion resistance
            // 1200.
            var block = BLOCKS.register("bomb_" + w.id(), () -> new NukeBlock(w,
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0f, 1200.0f)
                            .sound(SoundType.METAL)));
            BOMBS.put(w.id(), block);
            // block.get() is only called inside the supplier, which runs once the block registry
            // has been filled. Calling it directly here, during class initialization, would fail
            // because nothing has been registered yet.
            BOMB_ITEMS.put(w.id(), ITEMS.register("bomb_" + w.id(),
                    () -> new BlockItem(block.get(), new net.minecraft.world.item.Item.Properties().rarity(rarity(w)))));
            // the warhead item; same rarity as the bomb item
            WARHEADS.put(w.id(), ITEMS.register("warhead_" + w.id(),
                    () -> new WarheadItem(w, new net.minecraft.world.item.Item.Properties()
                            .stacksTo(16).rarity(rarity(w)))));
        }
    }

    /**
     * An explosion resistance of 0 lets any blast break the placed warhead. noLootTable means
     * breaking it drops nothing, and PushReaction.BLOCK stops pistons from moving it.
     */
    public static final DeferredBlock<WarheadBlock> WARHEAD_BLOCK = BLOCKS.register("placed_warhead",
            () -> new WarheadBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .strength(2.0f, 0.0f).sound(SoundType.NETHERITE_BLOCK).noOcclusion()
                    .noLootTable().pushReaction(PushReaction.BLOCK)));

    // ── siren ───────────────────────────────────────────────────────────────
    public static final Map<SirenType, DeferredBlock<SirenBlock>> SIRENS = new EnumMap<>(SirenType.class);
    /**
     * EnumMap iterates in SirenType declaration order. SIREN_BE and the siren tab both rely on
     * this, so reordering the enum reorders the tab.
     */
    public static final Map<SirenType, DeferredItem<BlockItem>> SIREN_ITEMS = new EnumMap<>(SirenType.class);
    /**
     * Keyed by the part name, which is also the block's registration name.
     */
    public static final Map<String, DeferredBlock<Block>> SIREN_PARTS = new LinkedHashMap<>();
    static {
        // The block and the item both use type.id. The names do not clash because blocks and items
        // are separate registries.
        for (SirenType type : SirenType.values()) {
            var b = BLOCKS.register(type.id, () -> new SirenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(4.0f, 600.0f).sound(SoundType.METAL).noOcclusion(),
                    type));
            SIRENS.put(type, b);
            // Rarity depends only on the siren's width: a width of 3 or more is UNCOMMON, anything
            // smaller is COMMON.
            SIREN_ITEMS.put(type, ITEMS.register(type.id, () -> new SirenItem(b.get(),
                    new net.minecraft.world.item.Item.Properties()
                            .rarity(type.width >= 3 ? Rarity.UNCOMMON : Rarity.COMMON))));
        }
        // render-only parts of the siren models
        for (String part : new String[] {"siren_pole", "siren_pole_wood", "siren_pole_wood_top",
                "siren_pole_thick",
                "siren_nl_head", "siren_uk_head", "siren_de_head",
                "siren_su_tower", "siren_su_top", "siren_su_horns",
                "siren_us_base", "siren_us_head",
                "siren_vic_body", "siren_vic_head"})
            SIREN_PARTS.put(part, renderPart(part));
    }

    /**
     * launchSite sets hardness to 5 + tier, so tiers 1, 2 and 3 get 6, 7 and 8. The boolean
     * separates surface pads (false) from silos (true).
     */
    public static final DeferredBlock<LaunchPadBlock> LAUNCH_PAD = launchSite("launch_pad", false, 1);
    public static final DeferredBlock<LaunchPadBlock> LAUNCH_PAD_2 = launchSite("launch_pad_2", false, 2);
    public static final DeferredBlock<LaunchPadBlock> LAUNCH_PAD_3 = launchSite("launch_pad_3", false, 3);
    public static final DeferredBlock<LaunchPadBlock> MISSILE_SILO = launchSite("missile_silo", true, 1);
    public static final DeferredBlock<LaunchPadBlock> MISSILE_SILO_2 = launchSite("missile_silo_2", true, 2);
    public static final DeferredBlock<LaunchPadBlock> MISSILE_SILO_3 = launchSite("missile_silo_3", true, 3);

    // ── V-2 site types ──────────────────────────────────────────────────────
    public static final DeferredBlock<LaunchPadBlock> V2_TABLE = BLOCKS.register("v2_firing_table",
            () -> new LaunchPadBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                    .strength(6.0f, 1200.0f).sound(SoundType.STONE).noOcclusion(), false, 2, true));
    /**
     * The bunker is one hardness step above the firing table (7 against 6), and both have
     * explosion resistance 1200. Unlike launchSite, both are built with the five-argument
     * constructor that ends in true.
     */
    public static final DeferredBlock<LaunchPadBlock> V2_BUNKER = BLOCKS.register("v2_bunker",
            () -> new LaunchPadBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                    .strength(7.0f, 1200.0f).sound(SoundType.STONE).noOcclusion(), true, 2, true));

    /**
     * Builds the site's BlockItem lazily, because the tooltip text is derived from the finished
     * block's own values (tier, silo flag, sizes, depth, tower height). Those values only exist
     * after block.get() can resolve.
     */
    private static DeferredItem<BlockItem> siteItem(String name,
            DeferredBlock<LaunchPadBlock> block, Rarity rarity) {
        return ITEMS.register(name, () -> {
            LaunchPadBlock b = block.get();
            int tier = b.tier();
            // Silos report their footprint directly; pads store a half-width. For example, padHalf
            // 2 gives 2*2+1 = 5, so a 5x5 base centred on the block.
            int dim = b.isSilo() ? b.siloSize() : b.padHalf() * 2 + 1;
            StringBuilder fits = new StringBuilder();
            // Collects the label of every missile whose launchTier is at or below the site's tier,
            // in enum order and joined by ", ". A tier-2 site therefore lists all tier-1 and
            // tier-2 missiles, and a tier-1 site lists only tier-1 labels.
            for (MissileTier m : MissileTier.values())
                if (m.launchTier <= tier)
                    fits.append(fits.length() > 0 ? ", " : "").append(m.label);
            // WWII sites throw the computed list away and always show V-2 only, whatever their
            // tier would allow.
            if (b.isWw2()) { fits.setLength(0); fits.append("V-2 only"); }
            // Picks one of four size descriptions based on the WWII flag and the silo flag. For
            // example, a modern silo with siloSize 3 and depth 20 reads "3x3, 20 deep (digs itself
            // in)".
            String size = b.isWw2()
                    ? (b.isSilo()
                            ? dim + "x" + dim + " WWII concrete bunker, " + b.siloDepth() + " deep, sliding doors"
                            : dim + "x" + dim + " firing table with Meillerwagen erector (" + b.towerHeight() + " high)")
                    : (b.isSilo()
                            ? dim + "x" + dim + ", " + b.siloDepth() + " deep (digs itself in)"
                            : dim + "x" + dim + " base, gantry " + b.towerHeight() + " high");
            // The tooltip lines are passed in this order: size, what the site fires, then the
            // data-cable rule. Silos exclude the top face from cabling and pads do not.
            return new nl.fenbera.tsar.item.TieredBlockItem(b,
                    new net.minecraft.world.item.Item.Properties().rarity(rarity), tier,
                    (b.isSilo() ? "Underground silo: " : "Launch pad: ") + size,
                    "Fires: " + fits,
                    (b.isSilo()
                            ? "Data cable: any side or the bottom (not the top)"
                            : "Data cable: anywhere along the base, sides or underneath"));
        });
    }

    /**
     * Both V-2 sites use UNCOMMON rarity, while their fire lists come from the isWw2 branch of
     * siteItem.
     */
    public static final DeferredItem<BlockItem> V2_TABLE_ITEM = siteItem("v2_firing_table", V2_TABLE,
            Rarity.UNCOMMON);
    public static final DeferredItem<BlockItem> V2_BUNKER_ITEM = siteItem("v2_bunker", V2_BUNKER,
            Rarity.UNCOMMON);

    /**
     * For both pads and silos, rarity climbs with tier: COMMON for tier 1, UNCOMMON for tier 2,
     * RARE for tier 3.
     */
    public static final DeferredItem<BlockItem> LAUNCH_PAD_ITEM = siteItem("launch_pad", LAUNCH_PAD,
            Rarity.COMMON);
    public static final DeferredItem<BlockItem> LAUNCH_PAD_2_ITEM = siteItem("launch_pad_2", LAUNCH_PAD_2,
            Rarity.UNCOMMON);
    public static final DeferredItem<BlockItem> LAUNCH_PAD_3_ITEM = siteItem("launch_pad_3", LAUNCH_PAD_3,
            Rarity.RARE);
    public static final DeferredItem<BlockItem> MISSILE_SILO_ITEM = siteItem("missile_silo", MISSILE_SILO,
            Rarity.COMMON);
    public static final DeferredItem<BlockItem> MISSILE_SILO_2_ITEM = siteItem("missile_silo_2", MISSILE_SILO_2,
            Rarity.UNCOMMON);
    public static final DeferredItem<BlockItem> MISSILE_SILO_3_ITEM = siteItem("missile_silo_3", MISSILE_SILO_3,
            Rarity.RARE);

    /**
     * Hardness 0.5 and wool sound make the cable quick to break and place.
     */
    public static final DeferredBlock<DataCableBlock> DATA_CABLE = BLOCKS.register("data_cable",
            () -> new DataCableBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(0.5f, 6.0f).sound(SoundType.WOOL).noOcclusion()));
    /**
     * registerSimpleBlockItem names the item after the block and uses default item properties.
     */
    public static final DeferredItem<BlockItem> DATA_CABLE_ITEM =
            ITEMS.registerSimpleBlockItem(DATA_CABLE);

    /**
     * The lambda ignores the block state, so every command post state gives off light level 6.
     */
    public static final DeferredBlock<CommandPostBlock> COMMAND_POST = BLOCKS.register("command_post",
            () -> new CommandPostBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .strength(4.0f, 600.0f).sound(SoundType.METAL).noOcclusion().lightLevel(state -> 6)));
    /**
     * The item reads COMMAND_POST only inside its supplier, after the block registry has been
     * filled.
     */
    public static final DeferredItem<BlockItem> COMMAND_POST_ITEM = ITEMS.register("command_post",
            () -> new BlockItem(COMMAND_POST.get(), new net.minecraft.world.item.Item
                    .Properties().rarity(Rarity.UNCOMMON)));

    // ── render-only part blocks: unbreakable, no loot ───────────────────────
    public static final DeferredBlock<Block> DATA_SOCKET = renderPart("data_socket");
    /**
     * Every renderPart call registers a separate block with no matching item, so these can only
     * appear in the world as placed states, never in an inventory through this class.
     */
    public static final DeferredBlock<Block> DATA_TERMINAL = renderPart("data_terminal");
    public static final DeferredBlock<Block> PAD_BASE = renderPart("pad_base");
    public static final DeferredBlock<Block> PAD_TOWER = renderPart("pad_tower");
    public static final DeferredBlock<Block> PAD_TOWER_TOP = renderPart("pad_tower_top");
    public static final DeferredBlock<Block> RAMP_BASE = renderPart("ramp_base");
    public static final DeferredBlock<Block> RAMP_PILLAR = renderPart("ramp_pillar");
    public static final DeferredBlock<Block> RAMP_SEGMENT = renderPart("ramp_segment");
    public static final DeferredBlock<Block> RAMP_STEAM = renderPart("ramp_steam");
    public static final DeferredBlock<Block> PAD_ARM = renderPart("pad_arm");
    public static final DeferredBlock<Block> SILO_SEGMENT = renderPart("silo_segment");
    public static final DeferredBlock<Block> SILO_FLOOR = renderPart("silo_floor");
    public static final DeferredBlock<Block> SILO_CAP = renderPart("silo_cap");
    public static final DeferredBlock<Block> SILO_DOOR = renderPart("silo_door");
    // tier 1 reuses the base part, tiers 2 and 3 get their own
    public static final java.util.List<DeferredBlock<Block>> PAD_BASES = tiered(PAD_BASE, "pad_base");
    /**
     * Each tiered list holds three entries, indexed by tier minus one. For example,
     * PAD_TOWERS.get(2) is the pad_tower_3 part and get(0) is the shared PAD_TOWER.
     */
    public static final java.util.List<DeferredBlock<Block>> PAD_TOWERS = tiered(PAD_TOWER, "pad_tower");
    public static final java.util.List<DeferredBlock<Block>> PAD_TOWER_TOPS = tiered(PAD_TOWER_TOP, "pad_tower_top");
    public static final java.util.List<DeferredBlock<Block>> PAD_ARMS = tiered(PAD_ARM, "pad_arm");
    public static final java.util.List<DeferredBlock<Block>> SILO_SEGMENTS = tiered(SILO_SEGMENT, "silo_segment");
    public static final java.util.List<DeferredBlock<Block>> SILO_CAPS = tiered(SILO_CAP, "silo_cap");
    public static final java.util.List<DeferredBlock<Block>> SILO_DOORS = tiered(SILO_DOOR, "silo_door");

    /**
     * Pole and finial are single shared parts. The flag cloths below come in three parts each.
     */
    public static final DeferredBlock<Block> FLAG_POLE = renderPart("flag_pole");
    public static final DeferredBlock<Block> FLAG_FINIAL = renderPart("flag_finial");
    /**
     * Index 0 to 2 matches the numeric suffix of each registered name, for both flag lists.
     */
    public static final java.util.List<DeferredBlock<Block>> FLAG_NATO = java.util.List.of(
            renderPart("flag_nato_0"), renderPart("flag_nato_1"), renderPart("flag_nato_2"));
    public static final java.util.List<DeferredBlock<Block>> FLAG_SOVIET = java.util.List.of(
            renderPart("flag_soviet_0"), renderPart("flag_soviet_1"), renderPart("flag_soviet_2"));
    // V-2 table and Meillerwagen parts
    public static final DeferredBlock<Block> V2_TABLE_BASE = renderPart("v2_table_base");
    /**
     * Registered as v2_table, which is distinct from v2_firing_table used by the V-2 launch block.
     * Both live in the same block register, so the two names must stay different.
     */
    public static final DeferredBlock<Block> V2_TABLE_PART = renderPart("v2_table");
    public static final DeferredBlock<Block> MEILLER_SEGMENT = renderPart("meiller_segment");
    public static final DeferredBlock<Block> MEILLER_TOP = renderPart("meiller_top");
    // V-2 WWII concrete bunker parts
    public static final DeferredBlock<Block> BUNKER_SEGMENT = renderPart("bunker_segment");
    public static final DeferredBlock<Block> BUNKER_CAP = renderPart("bunker_cap");
    public static final DeferredBlock<Block> BUNKER_DOOR_L = renderPart("bunker_door_l");
    public static final DeferredBlock<Block> BUNKER_DOOR_R = renderPart("bunker_door_r");
    // per-missile part sets, order: engine, body, nose, interstage, upper
    public static final java.util.Map<MissileTier, java.util.List<DeferredBlock<Block>>> MISSILE_PARTS =
            new java.util.EnumMap<>(MissileTier.class);
    static {
        // Part names are built from missile.model. Two tiers sharing a model string would register
        // the same five names twice, which the register rejects. Consumers pick a part by its
        // position in the list.
        for (MissileTier missile : MissileTier.values())
            MISSILE_PARTS.put(missile, java.util.List.of(
                    renderPart(missile.model + "_engine"),
                    renderPart(missile.model + "_body"),
                    renderPart(missile.model + "_nose"),
                    renderPart(missile.model + "_interstage"),
                    renderPart(missile.model + "_upper")));
    }
    // the V-1 render model
    public static final DeferredBlock<Block> V1_MODEL = renderPart("v1_model");
    // hazmat 3D equipment models (gas mask, air tank)
    public static final java.util.List<DeferredBlock<Block>> GAS_MASK_PARTS = java.util.List.of(
            renderPart("gas_mask_3d_1"), renderPart("gas_mask_3d_2"),
            renderPart("gas_mask_3d_3"), renderPart("gas_mask_3d_4"));
    /**
     * A single part, whereas the gas mask model is split into four numbered parts.
     */
    public static final DeferredBlock<Block> AIR_TANK_PART = renderPart("air_tank_3d");
    /**
     * Three dishes, whose index 0 to 2 follows the name suffix.
     */
    public static final java.util.List<DeferredBlock<Block>> RADAR_DISHES = java.util.List.of(
            renderPart("radar_dish_1"), renderPart("radar_dish_2"), renderPart("radar_dish_3"));
    /**
     * Index 0 is the normal cab and index 1 the alert cab. RADAR_CAB_3 uses the same layout.
     */
    public static final java.util.List<DeferredBlock<Block>> RADAR_CAB_2 =
            java.util.List.of(renderPart("radar_cab_2"), renderPart("radar_cab_2_alert"));
    public static final java.util.List<DeferredBlock<Block>> RADAR_CAB_3 =
            java.util.List.of(renderPart("radar_cab_3"), renderPart("radar_cab_3_alert"));
    /**
     * On and off are two separate blocks rather than one block with a state property, so a
     * renderer chooses between them directly.
     */
    public static final DeferredBlock<Block> RADAR_BEACON_ON = renderPart("radar_beacon_on");
    public static final DeferredBlock<Block> RADAR_BEACON_OFF = renderPart("radar_beacon_off");

    /**
     * The caller supplies the existing tier-1 part, so only the _2 and _3 variants are newly
     * registered here. The returned list is immutable.
     */
    private static java.util.List<DeferredBlock<Block>> tiered(DeferredBlock<Block> tier1,
            String name) {
        return java.util.List.of(tier1, renderPart(name + "_2"), renderPart(name + "_3"));
    }

    // ── radars, tiers 1-3 ──────────────────────────────────────────────────
    public static final DeferredBlock<nl.fenbera.tsar.block.RadarBlock> RADAR =
            radar("radar", 1);
    /**
     * All three radar tiers come from radar(); RADAR_BE must list every one of them, or that tier
     * gets no block entity.
     */
    public static final DeferredBlock<nl.fenbera.tsar.block.RadarBlock> RADAR_2 =
            radar("radar_2", 2);
    public static final DeferredBlock<nl.fenbera.tsar.block.RadarBlock> RADAR_3 =
            radar("radar_3", 3);

    /**
     * The tier number passed to TieredBlockItem is written out by hand, and it has to agree with
     * the tier given to radar() for the same block.
     */
    public static final DeferredItem<BlockItem> RADAR_ITEM = ITEMS.register("radar",
            () -> new nl.fenbera.tsar.item.TieredBlockItem(RADAR.get(),
                    new net.minecraft.world.item.Item.Properties(), 1,
                    "1x1 radar", "Data port: back face"));
    public static final DeferredItem<BlockItem> RADAR_2_ITEM = ITEMS.register("radar_2",
            () -> new nl.fenbera.tsar.item.TieredBlockItem(RADAR_2.get(),
                    new net.minecraft.world.item.Item.Properties().rarity(Rarity.UNCOMMON), 2,
                    "2x2 radar", "Data port: back face"));
    public static final DeferredItem<BlockItem> RADAR_3_ITEM = ITEMS.register("radar_3",
            () -> new nl.fenbera.tsar.item.TieredBlockItem(RADAR_3.get(),
                    new net.minecraft.world.item.Item.Properties().rarity(Rarity.RARE), 3,
                    "3x3x2 radar", "Data port: back face"));
    /**
     * This block has no item and no loot; it is registered under the name radar_part.
     */
    public static final DeferredBlock<nl.fenbera.tsar.block.StructurePartBlock> STRUCTURE_PART =
            BLOCKS.register("radar_part", () -> new nl.fenbera.tsar.block.StructurePartBlock(
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0f, 600.0f)
                            .sound(SoundType.METAL).noOcclusion().noLootTable()));

    // ── V-1 launch ramp ────────────────────────────────────────────────────
    public static final DeferredBlock<nl.fenbera.tsar.block.V1RampBlock> V1_RAMP =
            BLOCKS.register("v1_ramp", () -> new nl.fenbera.tsar.block.V1RampBlock(
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0f, 600.0f)
                            .sound(SoundType.METAL).noOcclusion()));
    /**
     * The ramp item is a plain BlockItem named v1_ramp with default properties.
     */
    public static final DeferredItem<BlockItem> V1_RAMP_ITEM =
            ITEMS.registerSimpleBlockItem(V1_RAMP);

    // ── the V-1 flying bomb item ───────────────────────────────────────────
    public static final DeferredItem<nl.fenbera.tsar.item.V1Item> V1_ITEM =
            ITEMS.register("v1_flying_bomb",
                    () -> new nl.fenbera.tsar.item.V1Item(new net.minecraft.world.item.Item
                            .Properties().stacksTo(1)));

    // missile items; rarity follows the launch tier (1-3)
    public static final java.util.Map<MissileTier, DeferredItem<nl.fenbera.tsar.item.MissileItem>>
            MISSILES = new java.util.EnumMap<>(MissileTier.class);
    static {
        // Each missile item is registered under its own itemId, stacks to 1, and takes its rarity
        // from launchTier: 3 is RARE, 2 is UNCOMMON, and anything else is COMMON.
        for (MissileTier missile : MissileTier.values())
            MISSILES.put(missile, ITEMS.register(missile.itemId,
                    () -> new nl.fenbera.tsar.item.MissileItem(missile,
                            new net.minecraft.world.item.Item.Properties().stacksTo(1)
                                    .rarity(missile.launchTier == 3 ? Rarity.RARE
                                            : missile.launchTier == 2 ? Rarity.UNCOMMON
                                            : Rarity.COMMON))));
    }

    // ── SAM sites (tiers I-IV) ──────────────────────────────────────────────
    public static final DeferredBlock<nl.fenbera.tsar.sam.SamSiteBlock> SAM_SITE = samSite("sam_site", nl.fenbera.tsar.sam.SamTier.I);
    /**
     * samSite sets hardness to 4 plus the SamTier's numeric tier, so higher tiers take longer to
     * mine. Explosion resistance stays at 900 for every tier.
     */
    public static final DeferredBlock<nl.fenbera.tsar.sam.SamSiteBlock> SAM_SITE_2 = samSite("sam_site_2", nl.fenbera.tsar.sam.SamTier.II);
    public static final DeferredBlock<nl.fenbera.tsar.sam.SamSiteBlock> SAM_SITE_3 = samSite("sam_site_3", nl.fenbera.tsar.sam.SamTier.III);
    public static final DeferredBlock<nl.fenbera.tsar.sam.SamSiteBlock> SAM_SITE_4 = samSite("sam_site_4", nl.fenbera.tsar.sam.SamTier.IV);

    /**
     * The first site passes four info lines and the others pass three. samItem then appends two
     * more lines to each, giving six or five in total.
     */
    public static final DeferredItem<BlockItem> SAM_SITE_ITEM = samItem("sam_site", SAM_SITE,
            Rarity.COMMON, "CIWS gun, 2x2x3. Range 64", "Ammo: 20mm CIWS Ammo Belts (holds 8)",
            "Last-ditch: deadly to V-1s and slow missiles, weak against re-entry speed",
            "Data cable: anywhere along the bottom layer (terminal box)");
    public static final DeferredItem<BlockItem> SAM_SITE_2_ITEM = samItem("sam_site_2", SAM_SITE_2,
            Rarity.UNCOMMON, "Quad rail launcher, 3x3x3. Range 160 (120 without a radar link)",
            "Ammo: SAM Interceptors (holds 4)",
            "Data cable: anywhere along the bottom layer (terminal box)");
    public static final DeferredItem<BlockItem> SAM_SITE_3_ITEM = samItem("sam_site_3", SAM_SITE_3,
            Rarity.RARE, "Box launcher on a trailer, 5x5x5. Range 320 (240 without a radar link)",
            "Ammo: SAM Interceptors (holds 16)",
            "Data cable: anywhere along the bottom layer (terminal box)");
    public static final DeferredItem<BlockItem> SAM_SITE_4_ITEM = samItem("sam_site_4", SAM_SITE_4,
            Rarity.EPIC, "Bastion fortress, 9x9x8, own search radar. Range 640",
            "Ammo: Heavy Interceptors (holds 48), two per target",
            "Data cable: anywhere along the bottom layer (terminal box)");

    /**
     * All three ammo items are SamAmmoItem in stacks of 16. Only the heavy interceptor raises its
     * rarity.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> INTERCEPTOR_ITEM =
            ITEMS.register("sam_interceptor", () -> new nl.fenbera.tsar.sam.SamAmmoItem(new net.minecraft.world.item.Item
                    .Properties().stacksTo(16)));
    public static final DeferredItem<net.minecraft.world.item.Item> HEAVY_INTERCEPTOR =
            ITEMS.register("heavy_interceptor", () -> new nl.fenbera.tsar.sam.SamAmmoItem(new net.minecraft.world.item.Item
                    .Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<net.minecraft.world.item.Item> CIWS_AMMO =
            ITEMS.register("ciws_ammo", () -> new nl.fenbera.tsar.sam.SamAmmoItem(new net.minecraft.world.item.Item
                    .Properties().stacksTo(16)));

    public static final java.util.Map<String, DeferredBlock<Block>> SAM_MODELS =
            new java.util.LinkedHashMap<>();
    static {
        // The registration names come straight from SamModels.models() and are kept in insertion
        // order. A name already used by another block in this class would be rejected as a
        // duplicate.
        for (String model : nl.fenbera.tsar.sam.SamModels.models())
            SAM_MODELS.put(model, renderPart(model));
    }

    // ── the geiger counter ──────────────────────────────────────────────────
    public static final DeferredItem<nl.fenbera.tsar.item.GeigerCounterItem> GEIGER_COUNTER =
            ITEMS.register("geiger_counter", () -> new nl.fenbera.tsar.item.GeigerCounterItem(
                    new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    // ── trinitite: glowing green glass ──────────────────────────────────────
    public static final DeferredBlock<Block> TRINITITE = BLOCKS.register("trinitite",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(1.5f, 6.0f).sound(SoundType.GLASS).lightLevel(state -> 2)));
    /**
     * A plain BlockItem named trinitite. The block's constant light level of 2 applies in every
     * state.
     */
    public static final DeferredItem<BlockItem> TRINITITE_ITEM =
            ITEMS.registerSimpleBlockItem(TRINITITE);

    // ── hazmat suit: four pieces per tier, tiers 1-4 ────────────────────────
    public static final String[] HAZMAT_PIECES = {"gas_mask", "nbc_suit", "nbc_trousers", "nbc_boots"};
    /**
     * This array runs parallel to HAZMAT_PIECES: index 0 is the gas mask on the HELMET slot, up to
     * index 3, the boots on BOOTS. Both arrays must stay the same length and order.
     */
    private static final net.minecraft.world.item.ArmorItem.Type[] HAZMAT_TYPES = {
            net.minecraft.world.item.ArmorItem.Type.HELMET, net.minecraft.world.item.ArmorItem.Type.CHESTPLATE,
            net.minecraft.world.item.ArmorItem.Type.LEGGINGS, net.minecraft.world.item.ArmorItem.Type.BOOTS};
    /**
     * The list holds all 16 entries in tier-major order, so piece p of tier t sits at index
     * (t-1)*4 + p. For example, tier 3 nbc_trousers is at index 10.
     */
    public static final java.util.List<DeferredItem<nl.fenbera.tsar.item.HazmatArmorItem>> HAZMAT_ITEMS =
            new java.util.ArrayList<>();
    static {
        // Registration names look like gas_mask_1 through nbc_boots_4.
        for (int tier = 1; tier <= 4; tier++)
            for (int piece = 0; piece < 4; piece++) {
                // The lambda can only capture effectively final variables, so the mutating loop
                // counters are copied into fresh locals on each pass.
                int armorTier = tier;
                int pieceIndex = piece;
                // The durability multiplier is 10 + 6*tier, giving 16, 22, 28 and 34 for tiers 1
                // to 4, scaled by each slot's base durability. The effect is looked up at index
                // tier-1, and rarity is RARE for tier 4, UNCOMMON for tier 3, otherwise COMMON.
                HAZMAT_ITEMS.add(ITEMS.register(HAZMAT_PIECES[piece] + "_" + tier,
                        () -> new nl.fenbera.tsar.item.HazmatArmorItem(
                                nl.fenbera.tsar.registry.ModEffects.HAZMAT.get(armorTier - 1),
                                HAZMAT_TYPES[pieceIndex], armorTier,
                                new net.minecraft.world.item.Item.Properties()
                                        .durability(HAZMAT_TYPES[pieceIndex].getDurability(10 + 6 * armorTier))
                                        .rarity(armorTier == 4 ? Rarity.RARE
                                                : armorTier == 3 ? Rarity.UNCOMMON : Rarity.COMMON))));
            }
    }
    /**
     * Stacks to 16, unlike the tools below, which each stack to 1.
     */
    public static final DeferredItem<nl.fenbera.tsar.item.RadAwayItem> RAD_AWAY =
            ITEMS.register("rad_away", () -> new nl.fenbera.tsar.item.RadAwayItem(
                    new net.minecraft.world.item.Item.Properties().stacksTo(16)));

    public static final DeferredItem<nl.fenbera.tsar.item.PagerItem> PAGER =
            ITEMS.register("pager", () -> new nl.fenbera.tsar.item.PagerItem(
                    new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredItem<nl.fenbera.tsar.item.RemoteDetonatorItem> REMOTE_DETONATOR =
            ITEMS.register("remote_detonator", () -> new nl.fenbera.tsar.item.RemoteDetonatorItem(
                    new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredItem<nl.fenbera.tsar.item.TargetDesignatorItem> TARGET_DESIGNATOR =
            ITEMS.register("target_designator", () -> new nl.fenbera.tsar.item.TargetDesignatorItem(
                    new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * A plain Item with no subclass and no rarity, limited to a single item per stack.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> LAUNCH_KEY =
            ITEMS.registerSimpleItem("launch_key", new net.minecraft.world.item.Item
                    .Properties().stacksTo(1));

    // ── bomb components ───────────────────────────────────────────────────
    public static final DeferredItem<net.minecraft.world.item.Item> TACTICAL_CORE =
            ITEMS.registerSimpleItem("tactical_core");
    /**
     * The tactical and fission cores keep default rarity; the thermonuclear core is UNCOMMON and
     * the megaton core EPIC.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> FISSION_CORE =
            ITEMS.registerSimpleItem("fission_core");
    public static final DeferredItem<net.minecraft.world.item.Item> THERMONUCLEAR_CORE =
            ITEMS.registerSimpleItem("thermonuclear_core", new net.minecraft.world.item.Item
                    .Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<net.minecraft.world.item.Item> MEGATON_CORE =
            ITEMS.registerSimpleItem("megaton_core", new net.minecraft.world.item.Item
                    .Properties().rarity(Rarity.EPIC));

    // ── block entities ────────────────────────────────────────────────────
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaunchPadBlockEntity>> LAUNCH_PAD_BE =
            BLOCK_ENTITIES.register("launch_pad", () -> BlockEntityType.Builder
                    .of(LaunchPadBlockEntity::new, LAUNCH_PAD.get(), LAUNCH_PAD_2.get(), LAUNCH_PAD_3.get(),
                            MISSILE_SILO.get(), MISSILE_SILO_2.get(), MISSILE_SILO_3.get(),
                            V2_TABLE.get(), V2_BUNKER.get())
                    .build(null));
    /**
     * Each block entity type lists exactly the blocks allowed to host it. The null passed to build
     * means no data-fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WarheadBlockEntity>> WARHEAD_BLOCK_BE =
            BLOCK_ENTITIES.register("placed_warhead", () -> BlockEntityType.Builder
                    .of(WarheadBlockEntity::new, WARHEAD_BLOCK.get()).build(null));

    /**
     * Collects whatever is in SIRENS when the supplier runs, so a new SirenType gets a block
     * entity without editing this line.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<nl.fenbera.tsar.siren.SirenBlockEntity>>
            SIREN_BE = BLOCK_ENTITIES.register("siren", () -> BlockEntityType.Builder
                    .of(nl.fenbera.tsar.siren.SirenBlockEntity::new,
                            SIRENS.values().stream().map(DeferredHolder::get).toArray(Block[]::new))
                    .build(null));

    /**
     * The command post and the V-1 ramp each have a block entity type bound to their single block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CommandPostBlockEntity>> COMMAND_POST_BE =
            BLOCK_ENTITIES.register("command_post", () -> BlockEntityType.Builder
                    .of(CommandPostBlockEntity::new, COMMAND_POST.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<nl.fenbera.tsar.block.V1RampBlockEntity>>
            V1_RAMP_BE = BLOCK_ENTITIES.register("v1_ramp", () -> BlockEntityType.Builder
                    .of(nl.fenbera.tsar.block.V1RampBlockEntity::new, V1_RAMP.get()).build(null));

    /**
     * clientTrackingRange is counted in chunks and updateInterval in ticks. The V-1 sends position
     * updates every tick within 24 chunks, and its 3.0 by 1.2 hitbox is wider than it is tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<nl.fenbera.tsar.entity.V1Entity>>
            V1 = ENTITIES.register("v1", () -> EntityType.Builder
                    .of(nl.fenbera.tsar.entity.V1Entity::new, MobCategory.MISC)
                    .sized(3.0f, 1.2f).clientTrackingRange(24).updateInterval(1).fireImmune()
                    .build("v1"));

    /**
     * noSave keeps the entity out of chunk saves, so a fireball does not survive a world reload.
     * Updates go out only every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<nl.fenbera.tsar.entity.FireballEntity>>
            FIREBALL = ENTITIES.register("fireball", () -> EntityType.Builder
                    .of(nl.fenbera.tsar.entity.FireballEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f).clientTrackingRange(48).updateInterval(20).fireImmune()
                    .noSave().build("fireball"));

    /**
     * The cloud has the widest tracking range (64 chunks) and the slowest updates (every 100
     * ticks), and it is not saved either.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<nl.fenbera.tsar.entity.MushroomCloudEntity>>
            MUSHROOM_CLOUD = ENTITIES.register("mushroom_cloud", () -> EntityType.Builder
                    .of(nl.fenbera.tsar.entity.MushroomCloudEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f).clientTrackingRange(64).updateInterval(100).fireImmune()
                    .noSave().build("mushroom_cloud"));

    /**
     * The radar type lists all three radar tiers, and the SAM type below lists all four SAM tiers.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarBlockEntity>> RADAR_BE =
            BLOCK_ENTITIES.register("radar", () -> BlockEntityType.Builder
                    .of(RadarBlockEntity::new, RADAR.get(), RADAR_2.get(), RADAR_3.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<nl.fenbera.tsar.sam.SamSiteBlockEntity>>
            SAM_SITE_BE = BLOCK_ENTITIES.register("sam_site", () -> BlockEntityType.Builder
                    .of(nl.fenbera.tsar.sam.SamSiteBlockEntity::new,
                            SAM_SITE.get(), SAM_SITE_2.get(), SAM_SITE_3.get(), SAM_SITE_4.get())
                    .build(null));
    /**
     * Interceptors update every tick and are not saved, so any still in flight disappear on
     * reload.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<nl.fenbera.tsar.entity.InterceptorEntity>>
            INTERCEPTOR = ENTITIES.register("interceptor", () -> EntityType.Builder
                    .of(nl.fenbera.tsar.entity.InterceptorEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(24).updateInterval(1).fireImmune()
                    .noSave().build("interceptor"));

    /**
     * Unlike the fireball, cloud and interceptor, spent boosters and missiles have no noSave and
     * are therefore written with the chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<nl.fenbera.tsar.entity.SpentBoosterEntity>>
            SPENT_BOOSTER = ENTITIES.register("spent_booster", () -> EntityType.Builder
                    .of(nl.fenbera.tsar.entity.SpentBoosterEntity::new, MobCategory.MISC)
                    .sized(1.0f, 2.0f).clientTrackingRange(24).updateInterval(2).fireImmune()
                    .build("spent_booster"));
    public static final DeferredHolder<EntityType<?>, EntityType<nl.fenbera.tsar.entity.MissileEntity>>
            MISSILE = ENTITIES.register("missile", () -> EntityType.Builder
                    .of(nl.fenbera.tsar.entity.MissileEntity::new, MobCategory.MISC)
                    .sized(0.8f, 0.8f).clientTrackingRange(32).updateInterval(1).fireImmune()
                    .build("missile"));

    // ── creative tabs ───────────────────────────────────────────────────────
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("tsar",
            () -> CreativeModeTab.builder().title(Component.translatable("itemGroup.tsar"))
                    .icon(() -> new ItemStack(ModRegistry.BOMB_ITEMS.get("tsar_bomba").get()))
                    .displayItems((params, out) -> {
                        // gear and cores, then the non-special warheads and bombs
                        out.accept(PAGER.get());
                        out.accept(GEIGER_COUNTER.get());
                        out.accept(RAD_AWAY.get());
                        // Hazmat items appear tier by tier, each tier running from gas mask to
                        // boots, following the list order.
                        HAZMAT_ITEMS.forEach(hazmatItem -> out.accept(hazmatItem.get()));
                        out.accept(TRINITITE_ITEM.get());
                        out.accept(REMOTE_DETONATOR.get());
                        // The cores come before the warheads; TACTICAL_CORE is added again in the
                        // special tab.
                        out.accept(TACTICAL_CORE.get());
                        out.accept(FISSION_CORE.get());
                        out.accept(THERMONUCLEAR_CORE.get());
                        out.accept(MEGATON_CORE.get());
                        // Only warheads whose id is missing from SpecialEffects.SPECS go here, and
                        // the special tab takes the rest, so every warhead appears in exactly one
                        // of the two.
                        WARHEADS.forEach((id, warhead) -> { if (!isSpecial(id)) out.accept(warhead.get()); });
                        BOMB_ITEMS.forEach((id, bombItem) -> { if (!isSpecial(id)) out.accept(bombItem.get()); });
                    })
                    .build());

    /**
     * Placed after TAB. The icon requires MISSILES to hold MissileTier.TSAR, which holds as long
     * as that constant exists, because the static block fills the map for every enum value.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> LAUNCH_TAB = TABS.register("tsar_launch",
            () -> CreativeModeTab.builder().title(Component.translatable("itemGroup.tsar_launch"))
                    .icon(() -> new ItemStack(ModRegistry.MISSILES.get(MissileTier.TSAR).get()))
                    .withTabsBefore(TAB.getKey())
                    .displayItems((params, out) -> {
                        // per launch tier: pad, silo, its missiles, then the V-1 or V-2 sites;
                        // supporting gear last
                        for (int level = 1; level <= 3; level++) {
                            // A fresh three-element array is built on each pass just to pick one
                            // entry by level-1. At level 2, for example, it yields LAUNCH_PAD_2.
                            out.accept(new LaunchPadBlock[] {LAUNCH_PAD.get(), LAUNCH_PAD_2.get(),
                                    LAUNCH_PAD_3.get()}[level - 1].asItem());
                            out.accept(new LaunchPadBlock[] {MISSILE_SILO.get(), MISSILE_SILO_2.get(),
                                    MISSILE_SILO_3.get()}[level - 1].asItem());
                            // Each missile appears once, under the level that equals its
                            // launchTier. A launchTier outside 1 to 3 would leave that missile out
                            // of this tab.
                            for (MissileTier missileTier : MissileTier.values())
                                if (missileTier.launchTier == level) out.accept(MISSILES.get(missileTier).get());
                            // The V-1 ramp and flying bomb follow the tier-1 entries, and the two
                            // V-2 sites follow the tier-2 entries.
                            if (level == 1) {
                                out.accept(V1_RAMP_ITEM.get());
                                out.accept(V1_ITEM.get());
                            }
                            if (level == 2) {
                                out.accept(V2_TABLE_ITEM.get());
                                out.accept(V2_BUNKER_ITEM.get());
                            }
                        }
                        // Support gear is added once, after all three levels.
                        out.accept(COMMAND_POST_ITEM.get());
                        out.accept(DATA_CABLE_ITEM.get());
                        out.accept(RADAR_ITEM.get());
                        out.accept(RADAR_2_ITEM.get());
                        out.accept(RADAR_3_ITEM.get());
                        out.accept(TARGET_DESIGNATOR.get());
                        out.accept(LAUNCH_KEY.get());
                    })
                    .build());

    /**
     * Placed after the launch tab; its icon is the US siren item.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SIREN_TAB =
            TABS.register("tsar_sirens", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tsar_sirens"))
                    .icon(() -> new ItemStack(ModRegistry.SIREN_ITEMS.get(SirenType.US).get()))
                    .withTabsBefore(LAUNCH_TAB.getKey())
                    .displayItems((params, out) -> {
                        // Sirens are listed in SirenType declaration order, followed by the shared
                        // command, cable and radar gear.
                        SIREN_ITEMS.values().forEach(sirenItem -> out.accept(sirenItem.get()));
                        out.accept(PAGER.get());
                        out.accept(COMMAND_POST_ITEM.get());
                        out.accept(DATA_CABLE_ITEM.get());
                        out.accept(RADAR_ITEM.get());
                        out.accept(RADAR_2_ITEM.get());
                        out.accept(RADAR_3_ITEM.get());
                    })
                    .build());

    /**
     * Placed after the siren tab. The icon assumes WARHEADS has an entry for redmatter; with no
     * such id, get returns null and building the icon would fail.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SPECIAL_TAB =
            TABS.register("tsar_special", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tsar_special"))
                    .icon(() -> new ItemStack(ModRegistry.WARHEADS.get("redmatter").get()))
                    .withTabsBefore(SIREN_TAB.getKey())
                    .displayItems((params, out) -> {
                        // Warheads first, then bombs, each in Warheads.ALL order.
                        WARHEADS.forEach((id, warhead) -> { if (isSpecial(id)) out.accept(warhead.get()); });
                        BOMB_ITEMS.forEach((id, bombItem) -> { if (isSpecial(id)) out.accept(bombItem.get()); });
                        out.accept(TACTICAL_CORE.get());
                        out.accept(REMOTE_DETONATOR.get());
                        out.accept(TARGET_DESIGNATOR.get());
                    })
                    .build());

    // the air-defense rack: the SAM tiers and their ammo, with everything they share with
    // the launch side (command posts, data cables, radars, pager)
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> AIRDEF_TAB = TABS.register(
            "tsar_airdef", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tsar_airdef"))
                    .icon(() -> new ItemStack(SAM_SITE_3_ITEM.get()))
                    .withTabsBefore(SPECIAL_TAB.getKey())
                    .displayItems((params, out) -> {
                        // Each site is followed by the ammo it fires, except that SAM_SITE_2 and
                        // SAM_SITE_3 both use INTERCEPTOR_ITEM, which is listed once, after the
                        // third site.
                        out.accept(SAM_SITE_ITEM.get());
                        out.accept(CIWS_AMMO.get());
                        out.accept(SAM_SITE_2_ITEM.get());
                        out.accept(SAM_SITE_3_ITEM.get());
                        out.accept(INTERCEPTOR_ITEM.get());
                        out.accept(SAM_SITE_4_ITEM.get());
                        out.accept(HEAVY_INTERCEPTOR.get());
                        out.accept(COMMAND_POST_ITEM.get());
                        out.accept(DATA_CABLE_ITEM.get());
                        out.accept(RADAR_ITEM.get());
                        out.accept(RADAR_2_ITEM.get());
                        out.accept(RADAR_3_ITEM.get());
                        out.accept(PAGER.get());
                    })
                    .build());

    /**
     * The caller's info lines come first, then two fixed lines about the firing modes that every
     * SAM item shares.
     */
    private static DeferredItem<BlockItem> samItem(String name,
            DeferredBlock<nl.fenbera.tsar.sam.SamSiteBlock> block, Rarity rarity,
            String... info) {
        return ITEMS.register(name, () -> {
            // copyOf pads the new array with two null slots, and the next two assignments fill
            // them. With three info lines, for example, lines has length 5 and indexes 3 and 4 are
            // the fixed lines.
            String[] lines = java.util.Arrays.copyOf(info, info.length + 2);
            lines[info.length] = "AUTO: spares missiles from its own command-post network. "
                    + "FREE: shoots everything";
            lines[info.length + 1] = "Sneak + right-click: AUTO / FREE / HOLD. "
                    + "Sneak + ammo: load the whole stack";
            // The tier number is read from the block's SamTier, so it cannot drift from the value
            // samSite was given.
            return new nl.fenbera.tsar.item.TieredBlockItem(block.get(),
                    new Item.Properties().rarity(rarity), block.get().tier().tier, lines);
        });
    }

    /**
     * Every SAM site is green metal with resistance 900; only hardness changes with tier.
     */
    private static DeferredBlock<nl.fenbera.tsar.sam.SamSiteBlock> samSite(String name,
            nl.fenbera.tsar.sam.SamTier tier) {
        return BLOCKS.register(name,
                () -> new nl.fenbera.tsar.sam.SamSiteBlock(BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_GREEN).strength(4.0f + tier.tier, 900.0f)
                        .sound(SoundType.METAL).noOcclusion(), tier));
    }

    /**
     * All launch sites built here are stone with resistance 1200; hardness is 5 plus the tier.
     */
    private static DeferredBlock<LaunchPadBlock> launchSite(String name, boolean silo, int tier) {
        return BLOCKS.register(name, () -> new LaunchPadBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE).strength(5.0f + tier, 1200.0f)
                .sound(SoundType.STONE).noOcclusion(), silo, tier));
    }

    /**
     * Every radar tier uses the same hardness and resistance, and gives off light level 5 in every
     * state.
     */
    private static DeferredBlock<RadarBlock> radar(String name, int tier) {
        return BLOCKS.register(name, () -> new RadarBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(4.0f, 600.0f).sound(SoundType.METAL)
                .noOcclusion().lightLevel(state -> 5), tier));
    }

    /**
     * A destroy time of -1 makes the block unbreakable. With resistance 3600000 and no loot table,
     * explosions cannot remove it and nothing drops from it.
     */
    private static DeferredBlock<Block> renderPart(String name) {
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.of()
                .noOcclusion().noLootTable().strength(-1.0f, 3600000.0f)));
    }

    /**
     * Warheads with origin "Special" are ranked by id: antimatter and redmatter are EPIC, and
     * every other special warhead is RARE. All remaining warheads are ranked by core class.
     */
    private static Rarity rarity(Warhead w) {
        if ("Special".equals(w.origin())) {
            return (w.id().equals("antimatter") || w.id().equals("redmatter"))
                    ? Rarity.EPIC : Rarity.RARE;
        }
        // megaton is EPIC, thermonuclear RARE and fission UNCOMMON. Any other string, including
        // one not listed here, falls through to COMMON.
        return switch (w.coreClass()) {
            case "megaton" -> Rarity.EPIC;
            case "thermonuclear" -> Rarity.RARE;
            case "fission" -> Rarity.UNCOMMON;
            default -> Rarity.COMMON;
        };
    }

    /**
     * Calling this static method triggers class initialization first, so every field and static
     * block above has queued its entries before any register is attached. This must be called
     * once, while the mod event bus is still accepting registrations.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ENTITIES.register(bus);
        TABS.register(bus);
    }

    /**
     * The class only holds static registrations, so it is never instantiated.
     */
    private ModRegistry() {}
}
