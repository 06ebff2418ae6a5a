/*
 * Sets up map-mod waypoint backends once per run, from a mod-presence predicate and the running
 * Minecraft version. JourneyMap registers through its own plugin, so here it is only recorded as
 * expected, and MapIntegrationWarnings reports it if it never shows up. The Xaero and FTB Chunks
 * providers are loaded by class name through reflection, so their classes are touched only when
 * the mod is present on a supported version. Successful registrations go into REGISTRATIONS; a
 * load or instantiation failure is logged and reported as unavailable.
 */
package fr.belvalia.worldfinder.client.integration;

import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointRegistration;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;
import fr.belvalia.worldfinder.client.worldgen.CompiledMinecraftTarget;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OptionalMapModWaypointIntegrations {
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/Map integrations");
    private static final String XAERO_PROVIDER =
        "fr.belvalia.worldfinder.client.integration.WorldFinderXaeroWaypointProvider";
    private static final String FTB_CHUNKS_PROVIDER =
        "fr.belvalia.worldfinder.client.integration.WorldFinderFtbChunksWaypointProvider";
    private static final String XAERO_INTEGRATION_ID = "xaerominimap:client";
    private static final String FTB_CHUNKS_INTEGRATION_ID = "ftbchunks:client";
    private static final List<WaypointRegistration> REGISTRATIONS = new ArrayList<>();
    /**
     * Read and written only under the class lock; once true, later initialize calls return at
     * once, even with other arguments.
     */
    private static boolean initialized;

    private OptionalMapModWaypointIntegrations() {
    }

    public static synchronized void initialize(Predicate<String> modLoaded, ClassLoader classLoader) {
        Objects.requireNonNull(modLoaded, "modLoaded");
        Objects.requireNonNull(classLoader, "classLoader");
        if (initialized) {
            return;
        }
        // Set before any work, so a fatal error thrown below still leaves initialization marked as
        // done.
        initialized = true;
        var minecraftVersion = CompiledMinecraftTarget.runtimeMinecraftVersion();

        if (CompiledMinecraftTarget.supportsJourneyMapOn(minecraftVersion) && loaded(modLoaded, "journeymap")) {
            MapIntegrationWarnings.expectProvider("journeymap:client", "JourneyMap");
        }

        if (CompiledMinecraftTarget.supportsXaeroOn(minecraftVersion)) {
            // Better PVP also counts as the minimap backend. World Map alone has no waypoint
            // backend, so it only gets an info log and no warning toast.
            var xaeroMinimap = loaded(modLoaded, "xaerominimap") || loaded(modLoaded, "xaerobetterpvp");
            if (xaeroMinimap) {
                register(XAERO_INTEGRATION_ID, "Xaero's Minimap", XAERO_PROVIDER, classLoader);
            } else if (loaded(modLoaded, "xaeroworldmap")) {
                LOGGER.info("Xaero's World Map is installed without Xaero's Minimap/Better PVP; no Xaero waypoint backend is available");
            }
        }
        if (CompiledMinecraftTarget.supportsFtbChunksOn(minecraftVersion) && loaded(modLoaded, "ftbchunks")) {
            register(FTB_CHUNKS_INTEGRATION_ID, "FTB Chunks", FTB_CHUNKS_PROVIDER, classLoader);
        }
    }

    /**
     * A predicate that throws counts as "not loaded", so one broken lookup does not stop the other
     * integrations.
     */
    private static boolean loaded(Predicate<String> modLoaded, String modId) {
        try {
            return modLoaded.test(modId);
        } catch (Throwable failure) {
            rethrowFatal(failure);
            LOGGER.warn("Could not query optional mod {}", modId, failure);
            return false;
        }
    }

    private static void register(
        String integrationId,
        String displayName,
        String providerClassName,
        ClassLoader loader
    ) {
        try {
            // Passing true runs static initialisers now, so linkage errors from a missing or
            // changed map-mod API are raised inside this try.
            var providerClass = Class.forName(providerClassName, true, loader);
            // Needs a no-arg constructor; the FTB Chunks provider's public one builds its real
            // backend.
            var instance = providerClass.getDeclaredConstructor().newInstance();
            if (!(instance instanceof WaypointProvider provider)) {
                throw new IllegalStateException(providerClassName + " is not a WaypointProvider");
            }
            // A provider already registered under the same id is left in place rather than
            // registered a second time.
            if (WorldFinderWaypoints.provider(provider.id()).isPresent()) {
                LOGGER.info("Keeping the already registered waypoint provider {}", provider.id());
                return;
            }
            REGISTRATIONS.add(WorldFinderWaypoints.registerOwned(provider));
            LOGGER.info("Enabled optional waypoint integration: {}", displayName);
        } catch (Throwable failure) {
            // newInstance wraps constructor exceptions in InvocationTargetException; unwrapping
            // means the real cause is checked for fatality, logged and reported. A
            // NoClassDefFoundError is not a VirtualMachineError, so it ends in the warning rather
            // than propagating.
            var cause = failure instanceof InvocationTargetException invocation && invocation.getCause() != null
                ? invocation.getCause()
                : failure;
            rethrowFatal(cause);
            LOGGER.warn("{} is installed, but its waypoint API is not compatible with Minecraft {}",
                displayName,
                CompiledMinecraftTarget.runtimeMinecraftVersion(),
                cause);
            MapIntegrationWarnings.reportUnavailable(integrationId, displayName);
        }
    }

    private static void rethrowFatal(Throwable failure) {
        if (failure instanceof VirtualMachineError virtualMachineError) {
            throw virtualMachineError;
        }
        if (failure instanceof ThreadDeath threadDeath) {
            throw threadDeath;
        }
        if (failure instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Optional map integration initialization was interrupted", failure);
        }
    }
}
