// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // Text starting with '^' fails in Coordinates.parse, whereas Minecraft's BlockPosArgument
        // parses it as local coordinates.
        return Coordinates.parse(reader, true, false);
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ServerLevel level = context.getSource().getLevel();
        BlockPos pos = getBlockPos(context, name);
        if (!level.isLoaded(pos)) throw new CommandSyntaxException("That position is not loaded");
        if (!level.isInWorldBounds(pos)) throw new CommandSyntaxException("That position is out of this world!");
        return pos;
    }
}
