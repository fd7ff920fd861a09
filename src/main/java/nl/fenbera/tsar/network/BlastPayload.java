/*
 * Carries a blast's position and crater radius from the server to the client. The type id
 * tsar:blast ties it to the handler registered in TsarNetwork, and the stream codec encodes the
 * four fields.
 */
package nl.fenbera.tsar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: a nuclear blast at x/y/z with the given crater radius, for the client effects. */
public record BlastPayload(double x, double y, double z, float radius) implements CustomPacketPayload {
    public static final Type<BlastPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tsar", "blast"));

    /**
     * Fields are written and read in the order x, y, z, radius, which is also the order of the
     * constructor's parameters. That is three 8-byte doubles and a 4-byte float, 28 bytes per
     * payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlastPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, BlastPayload::x,
            ByteBufCodecs.DOUBLE, BlastPayload::y,
            ByteBufCodecs.DOUBLE, BlastPayload::z,
            ByteBufCodecs.FLOAT, BlastPayload::radius,
            BlastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
