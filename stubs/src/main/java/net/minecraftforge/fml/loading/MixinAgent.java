// Stand-in for Forge's Mixin bootstrap: a java agent that applies the MixinConfigs of the class path's manifests.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {

    private static final String[] SKIPPED_PREFIXES = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "org/objectweb/", "com/google/",
        "org/apache/logging/", "com/electronwill/", "org/joml/",
        "net/minecraftforge/fml/loading/"
    };

    private MixinAgent() {
    }

    /**
     * Forge starts Mixin through its ModLauncher transformation service, but here a java agent's
     * premain does it, so mixins apply only when the JVM is started with this agent.
     */
    public static void premain(String args, Instrumentation inst) throws IOException {
        MixinBootstrap.init();
        for (String config : findConfigs()) {
            Mixins.addConfiguration(config);
        }
        StandinMixinService.enterDefaultPhase();
        IMixinTransformer transformer = StandinMixinService.getTransformer();
        if (transformer == null) {
            throw new IllegalStateException("Mixin offered no transformer to " + StandinMixinService.class.getName());
        }
        inst.addTransformer(new MixinClassFileTransformer(transformer));
    }

    /** Names listed in the MixinConfigs attribute of every manifest on the system class path. */
    private static Set<String> findConfigs() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        Enumeration<URL> manifests = ClassLoader.getSystemResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            try (InputStream in = manifests.nextElement().openStream()) {
                String value = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (value == null) {
                    continue;
                }
                for (String name : value.split(",")) {
                    if (!name.isBlank()) {
                        configs.add(name.trim());
                    }
                }
            }
        }
        return configs;
    }

    private static final class MixinClassFileTransformer implements ClassFileTransformer {

        private final ThreadLocal<Boolean> active = ThreadLocal.withInitial(() -> Boolean.FALSE);
        private final IMixinTransformer transformer;

        MixinClassFileTransformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            // A class passes through unchanged if it comes from the bootstrap loader, falls under
            // a skipped prefix, or loads while Mixin is already transforming on this thread.
            if (loader == null || className == null || isSkipped(className) || active.get()) {
                return null;
            }
            active.set(Boolean.TRUE);
            try {
                String name = className.replace('/', '.');
                byte[] result = transformer.transformClassBytes(name, name, bytes);
                return result == null || Arrays.equals(result, bytes) ? null : result;
            } catch (Throwable t) {
                System.err.println("[MixinAgent] Mixin failed on " + className);
                t.printStackTrace();
                return null;
            } finally {
                active.set(Boolean.FALSE);
            }
        }

        private static boolean isSkipped(String className) {
            for (String prefix : SKIPPED_PREFIXES) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
