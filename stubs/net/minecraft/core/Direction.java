// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.core;

import java.util.Locale;
import java.util.function.Predicate;

public enum Direction {
    DOWN(0, -1, 1, Axis.Y, 0, -1, 0),
    UP(1, -1, 0, Axis.Y, 0, 1, 0),
    NORTH(2, 2, 3, Axis.Z, 0, 0, -1),
    SOUTH(3, 0, 2, Axis.Z, 0, 0, 1),
    WEST(4, 1, 5, Axis.X, -1, 0, 0),
    EAST(5, 3, 4, Axis.X, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int data2d;
    private final int opposite;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int data2d, int opposite, Axis axis, int x, int y, int z) {
        this.data2d = data2d;
        this.opposite = opposite;
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    public static Direction from2DDataValue(int v) {
        return BY_2D[Math.abs(v % 4)];
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public float toYRot() {
        return (data2d & 3) * 90f;
    }

    public Direction getOpposite() {
        return values()[opposite];
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        // For UP or DOWN the exception comes from getClockWise, so its message says Y-rotated
        // facing instead of Minecraft's CCW facing wording.
        return getClockWise().getOpposite();
    }

    public Axis getAxis() {
        return axis;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getName();
    }

    public enum Axis implements Predicate<Direction> {
        X, Y, Z;

        public boolean isVertical() {
            return this == Y;
        }

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.getAxis() == this;
        }
    }
}
