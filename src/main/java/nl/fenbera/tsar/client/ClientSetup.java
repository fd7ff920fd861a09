/*
 * Wires client renderers in through the mod event bus, on the client dist only. On the renderer
 * registration event, each registered entity type and block-entity type is paired with its
 * renderer. On the add-layers event, the hazmat gear layer is attached to the player renderer for
 * every skin model.
 */
package nl.fenbera.tsar.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import nl.fenbera.tsar.registry.ModRegistry;

/** Binds entity and block-entity renderers and player layers on the client mod-bus. */
@EventBusSubscriber(modid = "tsar", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
	private ClientSetup() {}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Entity renderers are given as constructor references, so each is built with the context
		// the event supplies.
		event.registerEntityRenderer(ModRegistry.MISSILE.get(), MissileRenderer::new);
		event.registerEntityRenderer(ModRegistry.V1.get(), V1Renderer::new);
		event.registerEntityRenderer(ModRegistry.FIREBALL.get(), FireballRenderer::new);
		event.registerEntityRenderer(ModRegistry.MUSHROOM_CLOUD.get(), MushroomCloudRenderer::new);
		event.registerEntityRenderer(ModRegistry.INTERCEPTOR.get(), InterceptorRenderer::new);
		event.registerEntityRenderer(ModRegistry.SPENT_BOOSTER.get(), SpentBoosterRenderer::new);

		// These block-entity factories ignore the context argument c and build each renderer with
		// no arguments.
		event.registerBlockEntityRenderer(ModRegistry.RADAR_BE.get(), c -> new RadarRenderer());
		event.registerBlockEntityRenderer(ModRegistry.LAUNCH_PAD_BE.get(), c -> new LaunchPadRenderer());
		event.registerBlockEntityRenderer(ModRegistry.V1_RAMP_BE.get(), c -> new V1RampRenderer());
		event.registerBlockEntityRenderer(ModRegistry.COMMAND_POST_BE.get(), c -> new CommandPostRenderer());
		event.registerBlockEntityRenderer(ModRegistry.SIREN_BE.get(), c -> new SirenRenderer());
		event.registerBlockEntityRenderer(ModRegistry.SAM_SITE_BE.get(), c -> new SamRenderer());
	}

	/** The hazmat gear layer on every player renderer. */
	@SubscribeEvent
	public static void addLayers(EntityRenderersEvent.AddLayers event) {
		for (PlayerSkin.Model skin : event.getSkins()) {
			// The instanceof check skips any skin renderer that is not a PlayerRenderer, so only
			// player renderers get the layer.
			if (event.getSkin(skin) instanceof PlayerRenderer pr)
				pr.addLayer(new HazmatGearLayer(pr));
		}
	}
}
