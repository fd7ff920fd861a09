// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    /**
     * Only NONE exists here; Minecraft also has LEFT_RIGHT and FRONT_BACK.
     */
    NONE(null);

    private final Direction.Axis flipped;

    Mirror(Direction.Axis flipped) { this.flipped = flipped; }

    public Rotation getRotation(Direction d) { return d.getAxis() == flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE; }
}
