// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package com.mojang.serialization;

import java.util.function.Supplier;

public final class MapCodec<A> {
    /**
     * The factory is ignored, unlike Mojang's unit codec, which decodes to its value.
     */
    private MapCodec(Supplier<A> factory) {
    }

    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>(factory);
    }
}
