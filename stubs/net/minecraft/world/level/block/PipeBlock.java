// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Keeps only the direction-to-property map, while the game's PipeBlock is a block class that can
 * be extended.
 */
public final class PipeBlock {
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION;

    static {
        Map<Direction, BooleanProperty> m = new EnumMap<>(Direction.class);
        m.put(Direction.NORTH, BlockStateProperties.NORTH);
        m.put(Direction.EAST, BlockStateProperties.EAST);
        m.put(Direction.SOUTH, BlockStateProperties.SOUTH);
        m.put(Direction.WEST, BlockStateProperties.WEST);
        m.put(Direction.UP, BlockStateProperties.UP);
        m.put(Direction.DOWN, BlockStateProperties.DOWN);
        PROPERTY_BY_DIRECTION = Collections.unmodifiableMap(m);
    }

    private PipeBlock() {}
}
