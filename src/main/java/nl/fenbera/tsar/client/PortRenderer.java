package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;

import nl.fenbera.tsar.block.DataCableBlock;
import nl.fenbera.tsar.block.DataPort;
import nl.fenbera.tsar.registry.ModRegistry;

/**
 * Draws the data ports of an assembly: a {@code data_socket} (or terminal) block on each
 * port face. Face selection lives in {@link DataPort}; this only renders.
 */
public final class PortRenderer {

    /** The cached port faces that have a connected data cable (sockets-only-when-connected). */
    private static final class Cache {
        /**
         * A half-range start makes the first `now - time` hugely positive without overflowing,
         * which forces a rescan. Long.MIN_VALUE itself would wrap negative.
         */
        long time = Long.MIN_VALUE / 2;
        final List<Map.Entry<BlockPos, Direction>> faces = new ArrayList<>();
    }

    /**
     * Keyed by controller position. Entries are shared across frames and dropped wholesale when
     * the map grows past 512.
     */
    private static final Map<BlockPos, Cache> CACHE = new HashMap<>();

    /** Ticks between rescans of the cable connections around an assembly. */
    private static final long CONNECTION_TTL = 10;

    private PortRenderer() {}

    /** Draws one port's stub at {@code cell} (in the assembly, relative to {@code controller}). */
    public static void render(Direction outward, BlockPos cell, BlockPos controller,
                              PoseStack pose, MultiBufferSource buffers, int light) {
        render(outward, cell, controller, pose, buffers, light, false);
    }

    public static void render(Direction outward, BlockPos cell, BlockPos controller,
                              PoseStack pose, MultiBufferSource buffers, int light, boolean terminal) {
        pose.pushPose();
        if (outward.getAxis().isVertical()) {
            // Top (face up) / bottom (face down): stand it on the face, pointing outward.
            pose.translate(cell.getX() - controller.getX() + 0.5,
                    cell.getY() - controller.getY() + 0.5, cell.getZ() - controller.getZ() + 0.5);
            // Rotating about X turns the block's north (-Z) face to +Y for UP and to -Y for DOWN.
            pose.mulPose(Axis.XP.rotationDegrees(outward == Direction.UP ? 90f : -90f));
            pose.translate(-0.5, -0.5, -0.5);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(ModRegistry.DATA_SOCKET.get()
                    .defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
            return;
        }
        // Only the X/Z centre is offset here, because the rotation below is about Y and the block
        // stays on the cell floor.
        pose.translate(cell.getX() - controller.getX() + 0.5, cell.getY() - controller.getY(),
                cell.getZ() - controller.getZ() + 0.5);
        // Rotate so the block's north (-Z, the outward direction) points at `outward`.
        float yaw = switch (outward) {
            case EAST -> 90f;
            case SOUTH -> 180f;
            case WEST -> 270f;
            default -> 0f;
        };
        // Negated because a positive Y rotation swings -Z toward -X. EAST gives -90°, which sends
        // north to +X.
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        pose.translate(-0.5, 0, -0.5);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock((terminal
                ? ModRegistry.DATA_TERMINAL : ModRegistry.DATA_SOCKET).get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /** Draws every port of {@code port}'s assembly at its controller. Under
     *  sockets-only-when-connected, only faces with an adjacent data cable render, and that
     *  face scan is cached (refreshed every {@link #CONNECTION_TTL} ticks) so the renderer
     *  doesn't check the neighbouring blocks every frame. */
    public static void renderAll(DataPort port, BlockPos controller, BlockState state,
                                 PoseStack pose, MultiBufferSource buffers, int light) {
        // The always-shown mode skips the cache and the level lookup, and it always draws plain
        // sockets.
        if (!port.socketsOnlyWhenConnected()) {
            for (var e : port.sockets(controller, state)) {
                render(e.getValue(), e.getKey(), controller, pose, buffers, light);
            }
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        long now = level.getGameTime();
        // An immutable copy is stored, so a mutable position passed in cannot change the key
        // later.
        Cache cache = CACHE.computeIfAbsent(controller.immutable(), k -> new Cache());
        // Rescans once more than 10 ticks have passed since the last scan.
        if (now - cache.time > CONNECTION_TTL || now < cache.time) {   // also rescan if game time went backwards
            cache.time = now;
            cache.faces.clear();
            for (var e : port.cableFaces(controller, state)) {
                BlockPos n = e.getKey().relative(e.getValue());
                BlockState ns = level.getBlockState(n);
                // A cable counts only if its side facing back toward the port is connected.
                if (ns.getBlock() instanceof DataCableBlock
                        && ns.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(e.getValue().getOpposite()))) {
                    cache.faces.add(e);
                }
            }
            // Clearing happens after this entry is filled. The local reference still draws this
            // frame, and other controllers rescan on their next draw.
            if (CACHE.size() > 512) CACHE.clear();   // bounded: drop everything, refresh on demand
        }
        // The terminal block is used only in the connected-only mode.
        boolean terminal = port.terminalSockets();
        for (var e : cache.faces) {
            render(e.getValue(), e.getKey(), controller, pose, buffers, light, terminal);
        }
    }
}
