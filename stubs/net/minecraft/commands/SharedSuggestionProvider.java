// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : candidates) if (matchesSubStr(typed, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        return builder.buildFuture();
    }

    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; ; i++) {
            if (candidate.startsWith(typed, i)) return true;
            // Splits only at '_'; Minecraft also starts matches after '.'.
            i = candidate.indexOf('_', i);
            if (i < 0) return false;
        }
    }
}
