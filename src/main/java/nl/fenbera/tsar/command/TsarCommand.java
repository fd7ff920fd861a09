/*
 * Registers the /tsar command tree and runs its handlers. Anyone may use list and flights, while
 * detonate, target and launch need permission level 2. Each handler's return value is the command
 * result: a count for list and flights, and 1 or 0 for success or failure on the others. The
 * target and launch handlers share the pad lookup, which reports its own failure and returns null
 * so that they can stop early.
 */
package nl.fenbera.tsar.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import nl.fenbera.tsar.block.LaunchPadBlockEntity;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

public final class TsarCommand {

    /**
     * The detonate warhead argument has two forms: without a pos it detonates at the command
     * source's own position, and with a pos it uses that Vec3, which may be given relative to the
     * source.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        d.register(Commands.literal("tsar")
                .then(Commands.literal("list")
                        .executes(TsarCommand::list))
                .then(Commands.literal("flights")
                        .executes(c -> {
                            // The flight count is also the command result, so a result of 0 means
                            // nothing is airborne.
                            int n = FlightManager.count(c.getSource().getServer());
                            c.getSource().sendSuccess(() -> Component.literal(n + " missile(s) / V-1(s) in flight"), false);
                            return n;
                        }))
                .then(Commands.literal("detonate")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("warhead", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(Warheads.ids(), b))
                                .executes(c -> detonate(c, c.getSource().getPosition()))
                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                        .executes(c -> detonate(c, Vec3Argument.getVec3(c, "pos"))))))
                .then(Commands.literal("target")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("pad", BlockPosArgument.blockPos())
                                .then(Commands.argument("target", BlockPosArgument.blockPos())
                                        .executes(TsarCommand::target))))
                .then(Commands.literal("launch")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("pad", BlockPosArgument.blockPos())
                                .executes(TsarCommand::launch))));
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        c.getSource().sendSuccess(
                () -> Component.literal("Tsar warheads (" + Warheads.ALL.size() + "):").withStyle(ChatFormatting.GOLD),
                false);
        for (Warhead w : Warheads.ALL) {
            c.getSource().sendSuccess(() -> Component.literal(" " + w.id()).withStyle(ChatFormatting.YELLOW)
                            .append(Component.literal(" - " + w.name() + ", " + w.formattedYield()
                                    + " (" + w.origin() + "), crater " + w.craterRadius()).withStyle(ChatFormatting.GRAY)),
                    false);
        }
        // The result is the number of warheads listed, so 0 if the registry is empty.
        return Warheads.ALL.size();
    }

    private static int detonate(CommandContext<CommandSourceStack> c, Vec3 pos) {
        // Suggestions only help with typing, so any word can arrive here. An id that Warheads.get
        // does not know comes back as null and is rejected below with result 0.
        Warhead w = Warheads.get(StringArgumentType.getString(c, "warhead"));
        if (w == null) {
            c.getSource().sendFailure(Component.literal("Unknown warhead - see /tsar list"));
            return 0;
        }
        NukeManager.detonate(c.getSource().getLevel(), pos, w);
        return 1;
    }

    private static LaunchPadBlockEntity pad(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        // getLoadedBlockPos throws a CommandSyntaxException when the position is not loaded. That
        // error goes back to the player before any block-entity check runs.
        BlockPos p = BlockPosArgument.getLoadedBlockPos(c, "pad");
        // Any block entity that is not a launch pad, including none at all, falls through to the
        // failure message.
        if (c.getSource().getLevel().getBlockEntity(p) instanceof LaunchPadBlockEntity pad) return pad;
        c.getSource().sendFailure(Component.literal("No launch pad at " + p.toShortString()));
        // The failure has already been sent, so callers only check for null and return 0.
        return null;
    }

    private static int target(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        LaunchPadBlockEntity pad = pad(c);
        if (pad == null) return 0;
        // Unlike the pad, the target is read with getBlockPos, so it does not have to be in a
        // loaded chunk.
        BlockPos t = BlockPosArgument.getBlockPos(c, "target");
        // The pad builds the reply text. Passing true to sendSuccess also broadcasts it to other
        // operators.
        Component reply = pad.setTarget(t);
        c.getSource().sendSuccess(() -> reply, true);
        return 1;
    }

    private static int launch(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        LaunchPadBlockEntity pad = pad(c);
        if (pad == null) return 0;
        // startLaunch is called with null as its argument, and the reply it returns is echoed and
        // broadcast just as for target.
        Component reply = pad.startLaunch(null);
        c.getSource().sendSuccess(() -> reply, true);
        return 1;
    }

    /**
     * The private constructor stops instances being made, since every member is static.
     */
    private TsarCommand() {}
}
