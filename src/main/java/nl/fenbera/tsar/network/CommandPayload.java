package nl.fenbera.tsar.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: a command post screen action. {@code pos} is the post, {@code site} the
 * site acted on; x/z are the target column or the action's value (see
 * {@link nl.fenbera.tsar.block.CommandPostBlockEntity#handle}).
 */
public record CommandPayload(BlockPos pos, int action, BlockPos site, int x, int z) implements CustomPacketPayload {
    /**
     * Same namespace as the blast payload, with its own path.
     */
    public static final Type<CommandPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tsar", "command"));

    /**
     * Wire order is pos, action, site, x, z. The client sends these as raw ints, and their meaning
     * and any checks belong to CommandPostBlockEntity.handle.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CommandPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, CommandPayload::pos,
            ByteBufCodecs.INT, CommandPayload::action,
            BlockPos.STREAM_CODEC, CommandPayload::site,
            ByteBufCodecs.INT, CommandPayload::x,
            ByteBufCodecs.INT, CommandPayload::z,
            CommandPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
