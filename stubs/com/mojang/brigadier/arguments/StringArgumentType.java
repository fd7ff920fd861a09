// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        // Rejects an empty word; Brigadier's word() returns the empty string here.
        if (word.isEmpty()) throw reader.error("Expected a word");
        return word;
    }
}
