package nl.fenbera.tsar.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import nl.fenbera.tsar.block.CommandPostBlockEntity;
import nl.fenbera.tsar.client.ClientFx;

/** Registers the mod's payloads: blast effects to the client, command post actions to the server. */
public final class TsarNetwork {
    private TsarNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The payload version. Peers that registered a different version cannot exchange these
        // payloads.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(BlastPayload.TYPE, BlastPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientFx.onBlast(payload)));
        // The isLoaded check keeps a position chosen by the client from loading a chunk. The
        // lookup uses the sender's level, so a post elsewhere cannot be reached.
        registrar.playToServer(CommandPayload.TYPE, CommandPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // The action goes to the post at that position in the sender's own level.
                    if (ctx.player() instanceof ServerPlayer player && player.level().isLoaded(payload.pos())
                            && player.level().getBlockEntity(payload.pos()) instanceof CommandPostBlockEntity post)
                        post.handle(player, payload.action(), payload.site(), payload.x(), payload.z());
                }));
    }
}
