/*
 * Mod entry point that NeoForge constructs with the mod event bus and container. It registers the
 * mod's content, sounds and effects, and attaches the server config spec. It also wires static
 * handlers onto the mod bus for networking and onto the global game bus for server ticks, server
 * stopping, command registration and player ticks.
 */
package nl.fenbera.tsar;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import nl.fenbera.tsar.command.TsarCommand;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.network.TsarNetwork;
import nl.fenbera.tsar.nuke.NukeManager;
import nl.fenbera.tsar.radiation.Radiation;
import nl.fenbera.tsar.registry.ModEffects;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;

import org.slf4j.Logger;

@Mod(Tsar.MODID)
public class Tsar {

    public static final String MODID = "tsar";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Tsar(IEventBus modBus, ModContainer container) {
        ModRegistry.register(modBus);
        ModSounds.register(modBus);
        ModEffects.register(modBus);
        // Registered as SERVER type, so these values belong to a running server rather than to
        // game launch.
        container.registerConfig(ModConfig.Type.SERVER, Config.SPEC);

        // Payload registration is a mod-bus event, unlike the game-bus listeners that follow.
        modBus.addListener(TsarNetwork::register);
        // The nuke and flight managers both listen to the server tick event.
        NeoForge.EVENT_BUS.addListener(NukeManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(FlightManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(NukeManager::onServerStopping);
        NeoForge.EVENT_BUS.addListener(TsarCommand::register);
        NeoForge.EVENT_BUS.addListener(Radiation::onPlayerTick);
    }
}
