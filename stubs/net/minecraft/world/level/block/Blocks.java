// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * Only a few vanilla ids are registered, most as plain Block instances. Sand does not fall, snow
 * has no layers, ice does not melt and the anvil does not fall, unlike the game's own block
 * classes.
 */
public final class Blocks {
    public static final Block AIR = reg("air", new Block(Properties.of().air()));
    public static final Block STONE = reg("stone", new Block(Properties.of().strength(1.5f, 6f)));
    public static final Block DIRT = reg("dirt", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    /**
     * Sand makes the gravel sound here, while the game gives sand its own sound type.
     */
    public static final Block SAND = reg("sand", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(Properties.of().strength(0.6f).sound(SoundType.GRASS)));
    public static final Block BEDROCK = reg("bedrock", new Block(Properties.of().strength(-1f, 3600000f).noLootTable()));
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER,
            Properties.of().strength(100f).noCollission().replaceable().noLootTable().sound(SoundType.EMPTY)));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA,
            Properties.of().strength(100f).noCollission().replaceable().noLootTable().sound(SoundType.EMPTY)));
    /**
     * Fire is a plain BaseFireBlock here, so it neither spreads nor burns out, unlike the game's
     * fire block.
     */
    public static final Block FIRE = reg("fire", new BaseFireBlock(
            Properties.of().noCollission().replaceable().noLootTable().sound(SoundType.WOOL)));
    public static final Block GLASS = reg("glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block ICE = reg("ice", new Block(Properties.of().strength(0.5f).sound(SoundType.GLASS).noOcclusion()), BlockTags.ICE);
    public static final Block PACKED_ICE = reg("packed_ice", new Block(Properties.of().strength(0.5f).sound(SoundType.GLASS)), BlockTags.ICE);
    public static final Block OAK_LOG = reg("oak_log", new Block(Properties.of().strength(2f).sound(SoundType.WOOD)), BlockTags.LOGS);
    public static final Block OAK_LEAVES = reg("oak_leaves", new Block(Properties.of().strength(0.2f).sound(SoundType.GRASS).noOcclusion()), BlockTags.LEAVES);
    public static final Block SNOW = reg("snow", new Block(Properties.of().strength(0.1f).sound(SoundType.SNOW).replaceable().noOcclusion()));
    public static final Block SNOW_BLOCK = reg("snow_block", new Block(Properties.of().strength(0.2f).sound(SoundType.SNOW)));
    public static final Block POWDER_SNOW = reg("powder_snow", new Block(Properties.of().strength(0.25f).sound(SoundType.SNOW).noCollission()));
    public static final Block BASALT = reg("basalt", new Block(Properties.of().strength(1.25f, 4.2f)));
    public static final Block MAGMA_BLOCK = reg("magma_block", new Block(Properties.of().strength(0.5f)));
    public static final Block OBSIDIAN = reg("obsidian", new Block(Properties.of().strength(50f, 1200f)));
    public static final Block ANVIL = reg("anvil", new Block(Properties.of().strength(5f, 1200f).sound(SoundType.METAL).noOcclusion()));
    public static final Block REDSTONE_BLOCK = reg("redstone_block", new Block(Properties.of().strength(5f, 6f).sound(SoundType.METAL)) {
        @Override
        protected boolean isSignalSource(BlockState state) { return true; }

        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 15; }
    });

    @SafeVarargs
    private static Block reg(String id, Block block, TagKey<Block>... tags) {
        BuiltInRegistries.registry(Registries.BLOCK).register(ResourceLocation.withDefaultNamespace(id), block);
        return block.tag(List.of(tags));
    }

    private Blocks() {}
}
