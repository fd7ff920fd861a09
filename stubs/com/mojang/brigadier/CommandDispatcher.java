// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    private record Parsed<S>(CommandNode<S> node, int cursor, Map<String, Object> args, CommandSyntaxException error) {}

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> p = parse(root, input, 0, source, Map.of());
        if (p.cursor < input.length()) {
            if (p.error != null) throw p.error;
            throw new CommandSyntaxException(p.node == root ? "Unknown or incomplete command, see below for error"
                    : "Incorrect argument for command", input, p.cursor);
        }
        if (p.node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, p.cursor);
        return p.node.getCommand().run(new CommandContext<>(source, p.args));
    }

    private Parsed<S> parse(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> args) {
        Parsed<S> best = new Parsed<>(node, cursor, args, null);
        if (cursor >= input.length()) return best;
        int start = cursor;
        if (node != root) {
            if (input.charAt(cursor) != ' ') return new Parsed<>(node, cursor, args, new CommandSyntaxException(
                    "Expected whitespace to end one argument, but found trailing data", input, cursor));
            start++;
        }
        // Every usable child is tried and the furthest parse is kept. Brigadier instead tries only
        // a literal child that matches the next word, and falls back to the argument children when
        // none does.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            Parsed<S> p;
            if (child.isLiteral()) {
                if (!child.matchesLiteral(input, start)) continue;
                p = parse(child, input, start + child.getName().length(), source, args);
            } else {
                StringReader reader = new StringReader(input, start);
                try {
                    Object value = child.parse(reader);
                    Map<String, Object> next = new LinkedHashMap<>(args);
                    next.put(child.getName(), value);
                    p = parse(child, input, reader.getCursor(), source, next);
                } catch (CommandSyntaxException e) {
                    p = new Parsed<>(node, start, args, e);
                }
            }
            if (better(p, best, input.length())) best = p;
        }
        return best;
    }

    private static boolean better(Parsed<?> p, Parsed<?> best, int length) {
        boolean pDone = p.cursor >= length && p.error == null, bestDone = best.cursor >= length && best.error == null;
        if (pDone != bestDone) return pDone;
        if (p.cursor != best.cursor) return p.cursor > best.cursor;
        return best.error == null && p.error != null;
    }
}
