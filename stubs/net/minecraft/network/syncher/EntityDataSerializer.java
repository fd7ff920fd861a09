// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public record EntityDataSerializer<T>(UnaryOperator<T> copier) {
    public T copy(T value) {
        return copier.apply(value);
    }
}
