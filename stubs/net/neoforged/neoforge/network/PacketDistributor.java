// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PacketDistributor {
    /** Client-side player that receives what is sent to this server player; null when that player has no client here. */
    public static Function<ServerPlayer, Player> clientPlayer = p -> null;
    /** Server-side player for whom the local client sends; null when no client is connected. */
    public static Supplier<ServerPlayer> serverPlayer = () -> null;

    private record Route<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toClient) {}

    private static final Map<ResourceLocation, Route<?>> ROUTES = new ConcurrentHashMap<>();

    private PacketDistributor() {}

    public static <T extends CustomPacketPayload> void route(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        if (ROUTES.putIfAbsent(type.id(), new Route<>(version, codec, handler, toClient)) != null)
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : payloads) deliver(p, true, clientPlayer.apply(player));
    }

    public static void sendToServer(CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : payloads) deliver(p, false, serverPlayer.get());
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, Player receiver) {
        Route<T> route = (Route<T>) ROUTES.get(payload.type().id());
        if (route == null || route.toClient != toClient)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go "
                    + (toClient ? "to the client" : "to the server"));
        // The payload goes through its codec and back in memory, and its handler runs at once on
        // the sending thread; NeoForge sends it over the connection instead.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        route.codec.encode(buf, payload);
        T copy = route.codec.decode(buf);
        if (receiver == null) return;
        route.handler.handle(copy, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task at once on the calling thread, unlike NeoForge, which queues it
                // for the main thread.
                return CompletableFuture.runAsync(task, Runnable::run);
            }
        });
    }
}
