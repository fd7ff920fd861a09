// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client half of single player, in the server's process. {@link #connect} gives it a level, a player
 * mirroring a server player and a game mode for its clicks, {@link #tick} is one client tick, {@link #render} one frame (nothing is drawn;
 * the frame's camera angles, fog colour, FOV modifier and GUI text are kept in public fields).
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final float[] CLEAR_SKY_FOG = {0.75f, 0.85f, 1.0f};

    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Font font = new Font();
    public int guiWidth = 427, guiHeight = 240, renderDistance = 12;
    public float cameraYaw, cameraPitch, cameraRoll, fogRed, fovModifier = 1;
    public int entitiesRendered, blockEntitiesRendered;
    public GuiGraphics lastGui;
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Client setup on the mod bus: renderers registered, then layers added to the player renderers. */
    public void loadRenderers(IEventBus modBus) {
        Map<EntityType<?>, EntityRendererProvider<?>> entities = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entities, blockEntities));
        entityRenderDispatcher.setRenderers(entities);
        blockEntityRenderDispatcher.setRenderers(blockEntities);
        modBus.post(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.playerRenderers));
    }

    /** Joins the world as the client of {@code serverPlayer}: a client level on its level, a local player following it. */
    public void connect(ServerPlayer serverPlayer) {
        setScreen(null);
        soundManager.stop();
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer);
        level.player = player;
        gameMode = new MultiPlayerGameMode();
        PacketDistributor.clientPlayer = sp -> sp == serverPlayer ? player : null;
        PacketDistributor.serverPlayer = () -> serverPlayer;
    }

    public void disconnect() {
        setScreen(null);
        soundManager.stop();
        level = null;
        player = null;
        gameMode = null;
        PacketDistributor.clientPlayer = sp -> null;
        PacketDistributor.serverPlayer = () -> null;
        tick();
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public void tick() {
        if (screen != null) screen.tick();
        if (player != null && player.serverPlayer().level() != level.server()) connect((ServerPlayer) player.serverPlayer());
        if (level != null && !isPaused()) {
            level.tickEntities();
            soundManager.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void render(float partialTick) {
        GuiGraphics gui = new GuiGraphics(guiWidth, guiHeight);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        entitiesRendered = blockEntitiesRendered = 0;
        if (level != null && player != null) {
            var angles = NeoForge.EVENT_BUS.post(
                    new ViewportEvent.ComputeCameraAngles(partialTick, player.getYRot(), player.getXRot(), 0));
            cameraYaw = angles.getYaw();
            cameraPitch = angles.getPitch();
            cameraRoll = angles.getRoll();
            // Fog always starts from one fixed clear-sky colour; Minecraft derives it from sky,
            // biome, weather and time before posting this event.
            var fog = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(partialTick,
                    CLEAR_SKY_FOG[0], CLEAR_SKY_FOG[1], CLEAR_SKY_FOG[2]));
            fogRed = fog.getRed();
            // Starts from a modifier of 1; in Minecraft the event receives a value already
            // adjusted for flying, sprinting, speed effects and bow draw.
            fovModifier = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(player, 1f)).getNewFovModifier();
            entityRenderDispatcher.prepare(cameraYaw, cameraPitch);
            Vec3 camera = player.getEyePosition();
            Frustum frustum = new Frustum(camera, renderDistance * 16);
            PoseStack pose = new PoseStack();
            PoseStack.Pose base = pose.last();
            // Every entity and block entity is lit FULL_BRIGHT; Minecraft passes the packed block
            // and sky light at each one's position.
            for (Entity e : level.entitiesForRendering())
                if (entityRenderDispatcher.render(e, partialTick, pose, buffers, camera, frustum, LightTexture.FULL_BRIGHT))
                    entitiesRendered++;
            // The local player is drawn every frame; Minecraft skips the camera entity in
            // first-person view.
            if (entityRenderDispatcher.render(player, partialTick, pose, buffers, camera, frustum, LightTexture.FULL_BRIGHT))
                entitiesRendered++;
            for (BlockEntity be : level.blockEntities())
                if (blockEntityRenderDispatcher.render(be, partialTick, pose, buffers, camera, frustum, LightTexture.FULL_BRIGHT))
                    blockEntitiesRendered++;
            if (pose.last() != base) throw new IllegalStateException("Pose stack not empty");
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        }
        // The screen gets -1, -1 as the mouse position; Minecraft passes the cursor's scaled GUI
        // coordinates.
        if (screen != null) screen.render(gui, -1, -1, partialTick);
        lastGui = gui;
    }
}
