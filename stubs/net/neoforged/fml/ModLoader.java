// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Loads a mod the way FML does, once per process; client and server run side by side, so client subscribers load too. */
public final class ModLoader {
    /**
     * Only these registries get a RegisterEvent, posted one after another in this order; NeoForge
     * posts the event for every registry.
     */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(Registries.SOUND_EVENT,
            Registries.MOB_EFFECT, Registries.ARMOR_MATERIAL, Registries.BLOCK, Registries.ITEM,
            Registries.BLOCK_ENTITY_TYPE, Registries.ENTITY_TYPE, Registries.CREATIVE_MODE_TAB);
    private static final Pattern MOD_ID = Pattern.compile("\\s*modId\\s*=\\s*\"([^\"]+)\".*");
    private static final List<ModContainer> MODS = new ArrayList<>();

    private ModLoader() {}

    public static synchronized ModContainer load(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        String modId = mod.value();
        // A second load with the same modId returns the first container without constructing the
        // mod again.
        for (ModContainer c : MODS) if (c.getModId().equals(modId)) return c;
        List<String> declared = declaredModIds(modClass.getClassLoader());
        // When no [[mods]] entries are found, as with no neoforge.mods.toml on the class path, any
        // modId is accepted, unlike NeoForge, which needs the mod declared.
        if (!declared.isEmpty() && !declared.contains(modId))
            throw new IllegalStateException("@Mod(\"" + modId + "\") is not declared in META-INF/neoforge.mods.toml " + declared);

        ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
        IEventBus modBus = container.getEventBus();
        construct(modClass, container);
        for (Class<?> c : subscribers(modClass)) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            // The Dist list in value() is never read, so a subscriber's sides limit nothing, and
            // only classes under the mod class's own package are scanned.
            if (s.modid().isEmpty() || s.modid().equals(modId))
                (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        MODS.add(container);

        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) modBus.post(new RegisterEvent(key));
        // Values are filled from their defaults right after registration, never from a file as in
        // NeoForge.
        for (ModConfig config : container.configs) config.spec().loadDefaults();
        modBus.post(new RegisterPayloadHandlersEvent());
        Minecraft.getInstance().loadRenderers(modBus);
        return container;
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        Constructor<?> ctor = modClass.getConstructors().length == 1 ? modClass.getConstructors()[0] : null;
        if (ctor == null) throw new IllegalStateException(modClass + " needs exactly one public constructor");
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = ctor.getParameterTypes()[i];
            // Dist is always CLIENT here, whichever side is running.
            if (t == IEventBus.class) args[i] = container.getEventBus();
            else if (t == ModContainer.class) args[i] = container;
            else if (t == Dist.class) args[i] = Dist.CLIENT;
            else throw new IllegalStateException("Mod constructor argument " + t + " is not supported");
        }
        try {
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + container.getModId() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> declaredModIds(ClassLoader loader) {
        List<String> ids = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    String table = "";
                    // Only simple modId = "..." lines under a [[mods]] header are picked up; this
                    // is a line match, not a TOML parser.
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                        if (line.trim().startsWith("[")) table = line.trim();
                        Matcher m = MOD_ID.matcher(line);
                        if (table.equals("[[mods]]") && m.matches()) ids.add(m.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Reading neoforge.mods.toml failed", e);
        }
        return ids;
    }

    /** Every file under {@code folder} on the class path (directories and jars), by its path from the class path root. */
    public static Map<String, URL> resources(String folder) {
        Map<String, URL> files = new TreeMap<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(folder))) {
                if (url.getProtocol().equals("file")) {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> all = Files.walk(root)) {
                        for (Path f : all.filter(Files::isRegularFile).toList())
                            files.putIfAbsent(folder + "/" + root.relativize(f).toString().replace('\\', '/'), f.toUri().toURL());
                    }
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    for (JarEntry e : jar.getJarFile().stream().toList())
                        if (e.getName().startsWith(folder + "/") && !e.isDirectory())
                            files.putIfAbsent(e.getName(), URI.create("jar:" + jar.getJarFileURL() + "!/" + e.getName()).toURL());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Reading " + folder + " from the class path failed", e);
        }
        return files;
    }

    private static List<Class<?>> subscribers(Class<?> modClass) {
        String pkg = modClass.getPackageName().replace('.', '/');
        List<String> names = resources(pkg).keySet().stream().filter(n -> n.endsWith(".class")).toList();
        List<Class<?>> found = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith("module-info.class") || n.endsWith("package-info.class")) continue;
            try {
                Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, modClass.getClassLoader());
                if (c.isAnnotationPresent(EventBusSubscriber.class)) found.add(c);
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Loading " + n + " failed", e);
            }
        }
        return found;
    }
}
