// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<FriendlyByteBuf, Double> DOUBLE = of(FriendlyByteBuf::readDouble, FriendlyByteBuf::writeDouble);
    public static final StreamCodec<FriendlyByteBuf, Float> FLOAT = of(FriendlyByteBuf::readFloat, FriendlyByteBuf::writeFloat);
    public static final StreamCodec<FriendlyByteBuf, Integer> INT = of(FriendlyByteBuf::readInt, FriendlyByteBuf::writeInt);

    private static <V> StreamCodec<FriendlyByteBuf, V> of(Function<FriendlyByteBuf, V> reader, BiConsumer<FriendlyByteBuf, V> writer) {
        return new StreamCodec<>() {
            @Override
            public V decode(FriendlyByteBuf buf) {
                return reader.apply(buf);
            }

            @Override
            public void encode(FriendlyByteBuf buf, V v) {
                writer.accept(buf, v);
            }
        };
    }
}
