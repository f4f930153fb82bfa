// Stand-in for Forge's mod loader (FML): finds @Mod classes, constructs them, registers subscribers, loads configs.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.locale.Language;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class StandinLoader {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    /** Mixin classes are only ever loaded by Mixin itself. */
    private static final String MIXIN_PACKAGE = "com/belromex/efshoulder/mixin/";
    /**
     * Forge's ModList holds every mod it found, but here only these ids and the ones passed to
     * load count as loaded, and any other mod found by the scan is never constructed.
     */
    private static final List<String> ALWAYS_LOADED = List.of("efshoulder", "epicfight", "forge", "minecraft");

    /**
     * All mods share one bus here, where Forge gives each mod its own mod event bus, so every
     * mod's handlers see every config event and the key-mapping event.
     */
    private static final IEventBus MOD_BUS = new EventBus();
    private static final Map<ModConfig, Path> CONFIG_FILES = new LinkedHashMap<>();
    private static boolean loaded;

    /** What the scan found in one class file. */
    private static final class Scanned {
        String className;
        String modId;
        boolean subscriber;
        String subscriberModId = "";
        String bus = "FORGE";
        List<String> dists = List.of("CLIENT", "DEDICATED_SERVER");
    }

    private StandinLoader() {}

    /** Loads the mods once per JVM, with the config files under {@code gameDir/config}. */
    public static synchronized void load(Path gameDir, String... optionalModIds) {
        if (loaded) throw new IllegalStateException("Mods are already loaded");
        loaded = true;
        Set<String> ids = new LinkedHashSet<>(ALWAYS_LOADED);
        ids.addAll(Arrays.asList(optionalModIds));
        ModList.get().setLoadedMods(ids);
        Language.load(ids);

        Map<String, Scanned> mods = new LinkedHashMap<>();
        List<Scanned> subscribers = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Path root : roots()) {
            for (Scanned s : scan(root)) {
                if (!seen.add(s.className)) continue;
                if (s.modId != null && mods.putIfAbsent(s.modId, s) == null) LOGGER.info("Found mod {} in {}", s.modId, root);
                if (s.subscriber) subscribers.add(s);
            }
        }

        // Dependencies (Epic Fight) first, the shoulder mod last.
        List<Scanned> order = new ArrayList<>(mods.values());
        order.removeIf(m -> !ids.contains(m.modId));
        // Forge orders construction by the dependencies declared in mods.toml, while this stable
        // sort only moves efshoulder last and keeps scan order for the rest.
        order.sort((a, b) -> Boolean.compare(a.modId.equals("efshoulder"), b.modId.equals("efshoulder")));
        ModLoadingContext context = ModLoadingContext.get();
        for (Scanned m : order) {
            LOGGER.info("Constructing mod {}", m.modId);
            context.setActiveModId(m.modId);
            try {
                Class<?> type = Class.forName(m.className, true, classLoader());
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                constructor.newInstance();
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException("Cannot construct mod " + m.modId, e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + m.modId, e);
            } finally {
                context.setActiveModId(null);
            }
        }

        for (Scanned s : subscribers) {
            // The side is always taken as the client, so a subscriber limited to DEDICATED_SERVER
            // is never registered. A subscriber whose modid is empty or not loaded is skipped too.
            if (!ids.contains(s.subscriberModId) || !s.dists.contains("CLIENT")) continue;
            IEventBus bus = s.bus.equals("MOD") ? MOD_BUS : MinecraftForge.EVENT_BUS;
            try {
                bus.register(Class.forName(s.className, false, classLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        for (ModConfig config : context.getConfigs()) {
            // Every config type, SERVER included, is read from gameDir/config right after the mods
            // are constructed, whereas Forge keeps SERVER configs per world and loads them when a
            // world starts.
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            config.getSpec().load(file);
            CONFIG_FILES.put(config, file);
            LOGGER.info("Loaded config {}", file);
            MOD_BUS.post(new ModConfigEvent.Loading(config));
        }

        MOD_BUS.post(new RegisterKeyMappingsEvent());
    }

    /** Re-reads every registered config file, correcting it as on load, and posts Reloading for each. */
    public static synchronized void reloadConfigs() {
        // Nothing watches the files, so a change on disk is seen only when this is called, while
        // Forge reloads a config by itself when its file changes.
        for (Map.Entry<ModConfig, Path> e : CONFIG_FILES.entrySet()) {
            e.getKey().getSpec().load(e.getValue());
            MOD_BUS.post(new ModConfigEvent.Reloading(e.getKey()));
        }
    }

    /** Every class-path root holding a META-INF/mods.toml, plus the stand-ins' own root. */
    private static Set<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemResources("META-INF/mods.toml");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    String s = url.getPath();
                    roots.add(Path.of(new URI(s.substring(0, s.indexOf("!/")))).toAbsolutePath().normalize());
                } else {
                    roots.add(Path.of(url.toURI()).getParent().getParent().toAbsolutePath().normalize());
                }
            }
            roots.add(Path.of(StandinLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .toAbsolutePath().normalize());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** Reads the annotations of every class under the root (a directory or a jar) without loading any. */
    private static List<Scanned> scan(Path root) {
        List<Scanned> found = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                List<Path> files;
                try (Stream<Path> walk = Files.walk(root)) {
                    files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
                }
                for (Path p : files) {
                    String name = root.relativize(p).toString().replace('\\', '/');
                    if (!name.startsWith(MIXIN_PACKAGE)) scanClass(Files.readAllBytes(p), found);
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : jar.stream().toList()) {
                        String name = entry.getName();
                        if (!name.endsWith(".class") || name.startsWith(MIXIN_PACKAGE)) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            scanClass(in.readAllBytes(), found);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static void scanClass(byte[] bytes, List<Scanned> found) {
        Scanned s = new Scanned();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                s.className = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD_DESC)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("value")) s.modId = (String) value;
                        }
                    };
                }
                if (descriptor.equals(SUBSCRIBER_DESC)) {
                    s.subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("modid")) s.subscriberModId = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            if (name.equals("bus")) s.bus = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            if (!name.equals("value")) return null;
                            List<String> dists = new ArrayList<>();
                            s.dists = dists;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String name, String descriptor, String value) {
                                    dists.add(value);
                                }
                            };
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (s.modId != null || s.subscriber) found.add(s);
    }

    private static ClassLoader classLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : StandinLoader.class.getClassLoader();
    }
}
