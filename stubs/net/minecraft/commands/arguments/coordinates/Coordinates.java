// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
    public record Coordinate(boolean relative, double value) {
        double get(double origin) {
            return relative ? origin + value : value;
        }
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 o = source.getPosition();
        return new Vec3(x.get(o.x), y.get(o.y), z.get(o.z));
    }

    public BlockPos getBlockPos(CommandSourceStack source) {
        return BlockPos.containing(getPosition(source));
    }

    static Coordinates parse(StringReader reader, boolean blockPos, boolean centerCorrect) throws CommandSyntaxException {
        Coordinate x = coordinate(reader, blockPos, centerCorrect);
        separator(reader);
        Coordinate y = coordinate(reader, blockPos, false);
        separator(reader);
        return new Coordinates(x, y, coordinate(reader, blockPos, centerCorrect));
    }

    private static void separator(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw reader.error("Incomplete (expected 3 coordinates)");
        reader.skip();
    }

    private static Coordinate coordinate(StringReader reader, boolean blockPos, boolean centerCorrect)
            throws CommandSyntaxException {
        if (!reader.canRead()) throw reader.error(blockPos ? "Expected a block position" : "Expected a coordinate");
        // This stub rejects '^', while Minecraft parses local coordinates relative to the source's
        // rotation.
        if (reader.peek() == '^') throw reader.error("Local coordinates (^) are not supported by this stand-in");
        boolean relative = reader.peek() == '~';
        if (relative) {
            reader.skip();
            return new Coordinate(true, reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0);
        }
        int start = reader.getCursor();
        double v = blockPos ? reader.readInt() : reader.readDouble();
        if (centerCorrect && !reader.getString().substring(start, reader.getCursor()).contains(".")) v += 0.5;
        return new Coordinate(false, v);
    }
}
