/*
 * Keeps one process-wide source of structure template epochs. A provider is fed from the client
 * tick, and a lazily opened bundled-vanilla set is used when there is no server. close() shuts
 * both down and also runs from a JVM shutdown hook.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.client.worldgen.MinecraftBindings;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;

import java.io.IOException;

import net.minecraft.class_310;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client-owned structure-resource session. */
public final class WorldFinderStructureResources {
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/Structure resources");
    /**
     * Resolved at class initialization, so the first use of this class needs
     * MinecraftGenerationRuntime.current() to succeed.
     */
    private static final MinecraftBindings BINDINGS =
            MinecraftGenerationRuntime.current().bindings();
    private static final ServerStructureTemplateEpochProvider PROVIDER =
            new ServerStructureTemplateEpochProvider(BINDINGS);
    private static VanillaStructureTemplateResources vanillaResources;
    /**
     * Stays true after a failed open and after close, so vanilla() tries to open the bundled
     * templates at most once per process.
     */
    private static boolean vanillaOpenAttempted;

    static {
        try {
            Runtime.getRuntime().addShutdownHook(new Thread(
                    WorldFinderStructureResources::close,
                    "World Finder structure resource shutdown"
            ));
        } catch (IllegalStateException | SecurityException failure) {
            // When registration is refused, for example during JVM shutdown, the hook is skipped
            // and close() must be called directly.
            LOGGER.debug("Could not register the structure-resource shutdown hook", failure);
        }
    }

    private WorldFinderStructureResources() {}

    public static void clientTick(class_310 minecraft) {
        PROVIDER.update(minecraft == null ? null : minecraft.method_1576());
    }

    public static StructureTemplateEpoch update(MinecraftServer server) {
        // A null server falls back to the vanilla epoch.
        return server == null ? vanilla() : PROVIDER.update(server);
    }

    public static synchronized StructureTemplateEpoch vanilla() {
        if (vanillaResources != null) return vanillaResources.epoch();
        if (vanillaOpenAttempted) return StructureTemplateEpoch.none();
        vanillaOpenAttempted = true;
        try {
            vanillaResources = VanillaStructureTemplateResources.open(BINDINGS);
            return vanillaResources.epoch();
        } catch (IOException | RuntimeException failure) {
            LOGGER.error("Could not open Minecraft's bundled vanilla structure templates", failure);
            return StructureTemplateEpoch.none();
        }
    }

    public static synchronized void close() {
        PROVIDER.close();
        if (vanillaResources != null) {
            vanillaResources.close();
        }
        vanillaResources = null;
    }
}
