// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        defaultState = stateDefinition.any();
    }

    /**
     * The codec reads no data and builds a fresh block with default properties each time, unlike
     * the game's codec, which decodes the block's properties.
     */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    protected MapCodec<? extends Block> codec() { return simpleCodec(Block::new); }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    Block tag(List<TagKey<Block>> keys) { tags.addAll(keys); return this; }

    public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {}

    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
    }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    /** Drops what the block's loot table gives: each roll of a pool one of its item entries (survives_explosion holds here). */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        // Nothing drops while getServer() is null. Entry weights, counts, conditions and functions
        // are ignored here, where the game's loot tables apply them.
        if (level.getServer() == null || !state.getBlock().hasLoot()) return;
        ResourceLocation id = BuiltInRegistries.registry(Registries.BLOCK).getKey(state.getBlock());
        JsonObject table = level.getServer().lootTable(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
        if (table == null) return;
        for (JsonElement pool : table.getAsJsonArray("pools")) {
            List<JsonElement> entries = pool.getAsJsonObject().getAsJsonArray("entries").asList();
            for (int roll = pool.getAsJsonObject().get("rolls").getAsInt(); roll > 0; roll--) {
                JsonObject entry = entries.get(level.random.nextInt(entries.size())).getAsJsonObject();
                popResource(level, pos, new ItemStack(BuiltInRegistries.registry(Registries.ITEM)
                        .get(ResourceLocation.parse(entry.get("name").getAsString()))));
            }
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, this stub does not check the block-drops game rule, so items spawn even
        // when drops are switched off.
        if (level.isClientSide || stack.isEmpty()) return;
        double x = pos.getX() + 0.25 + level.random.nextDouble() * 0.5;
        double y = pos.getY() + 0.25 + level.random.nextDouble() * 0.5;
        double z = pos.getZ() + 0.25 + level.random.nextDouble() * 0.5;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.registry(Registries.BLOCK).getKey(this);
        return key == null ? "block.unregistered" : "block." + key.getNamespace() + "." + key.getPath();
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.registry(Registries.BLOCK).getKey(this) + "}"; }
}
