// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
