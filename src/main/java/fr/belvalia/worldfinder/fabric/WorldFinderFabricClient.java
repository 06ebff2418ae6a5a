/*
 * Fabric client entry point that loads World Finder addons, sets up optional map-mod waypoint
 * integrations, registers the open-map key and wires up tick and chat events. Addons come from
 * Fabric's "worldfinder" entrypoints. Each load failure is reported as an AddonIssue and logged as
 * a warning, while fatal throwables are rethrown. On each end of client tick, structure resources
 * and map warnings advance, a screen requested on an earlier tick opens, the key layout default is
 * applied once, and then key presses queue new open requests.
 */
package fr.belvalia.worldfinder.fabric;

import fr.belvalia.worldfinder.api.WorldFinderAddon;
import fr.belvalia.worldfinder.client.ChatCoordinateLinks;
import fr.belvalia.worldfinder.client.DeferredScreenOpen;
import fr.belvalia.worldfinder.client.MinecraftClientUiCompat;
import fr.belvalia.worldfinder.client.WorldFinderKeyMapping;
import fr.belvalia.worldfinder.client.WorldFinderScreen;
import fr.belvalia.worldfinder.client.integration.MapIntegrationWarnings;
import fr.belvalia.worldfinder.client.integration.OptionalMapModWaypointIntegrations;
import fr.belvalia.worldfinder.client.map.WorldFinderStructureResources;
import fr.belvalia.worldfinder.client.worldgen.CompiledMinecraftTarget;
import fr.belvalia.worldfinder.common.addon.AddonIssue;
import fr.belvalia.worldfinder.common.addon.AddonIssueReporter;
import fr.belvalia.worldfinder.common.addon.WorldFinderAddons;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WorldFinderFabricClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/Fabric");
    /**
     * Set in onInitializeClient before the tick listener is registered, so the listener never sees
     * it as null.
     */
    private static WorldFinderKeyMapping openMap;
    /**
     * Set to true on the first end tick after resolveLayoutDefault runs and never reset here, so
     * the default is resolved only once.
     */
    private static boolean layoutDefaultApplied;
    private static final DeferredScreenOpen SCREEN_OPEN = new DeferredScreenOpen();

    @Override
    public void onInitializeClient() {
        final AddonIssueReporter addonReporter = issue -> LOGGER.warn(issue.message(), issue.failure());
        WorldFinderAddons.initializeWithDiagnostics(discoverAddons(addonReporter), addonReporter);
        OptionalMapModWaypointIntegrations.initialize(
                modId -> FabricLoader.getInstance().isModLoaded(modId),
                getClass().getClassLoader());
        final WorldFinderKeyMapping mapping = new WorldFinderKeyMapping(
            "key.worldfinder.open", "key.category.worldfinder.controls");
        FabricKeyMappingCompat.register(mapping);
        openMap = mapping;

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            WorldFinderStructureResources.clientTick(client);
            MapIntegrationWarnings.clientTick(client);
            // Consume runs before this tick's key presses call request, so a press opens the
            // screen on a following tick, not the current one.
            if (SCREEN_OPEN.consume(MinecraftClientUiCompat.hasScreen(client))) {
                MinecraftClientUiCompat.setScreen(client, new WorldFinderScreen("Fabric"));
            }
            if (!layoutDefaultApplied) {
                openMap.resolveLayoutDefault();
                layoutDefaultApplied = true;
            }
            // Drain every queued key press for this tick
            while (openMap.method_1436()) {
                SCREEN_OPEN.request(MinecraftClientUiCompat.hasScreen(client));
            }
        });

        // Returning true lets every chat message through; the handler only rewrites the text via
        // decorateInPlace.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            ChatCoordinateLinks.decorateInPlace(message);
            return true;
        });

        LOGGER.info("World Finder v2 initialized for Fabric {}", CompiledMinecraftTarget.minecraftVersion());
    }

    private static List<WorldFinderAddon> discoverAddons(AddonIssueReporter reporter) {
        final List<EntrypointContainer<WorldFinderAddon>> containers;
        // If Fabric cannot list the entrypoints, the failure is reported under the id
        // "fabric-entrypoints" and no addons load, unless the failure is fatal.
        try {
            containers = FabricLoader.getInstance().getEntrypointContainers(
                "worldfinder", WorldFinderAddon.class);
        } catch (Throwable failure) {
            reportEntrypointFailure(reporter, "fabric-entrypoints",
                AddonIssue.Operation.SERVICE_DISCOVERY, failure);
            return List.of();
        }
        return instantiateEntrypoints(containers, reporter);
    }

    static List<WorldFinderAddon> instantiateEntrypoints(
            Iterable<? extends EntrypointContainer<WorldFinderAddon>> containers,
            AddonIssueReporter reporter) {
        Objects.requireNonNull(containers, "containers");
        Objects.requireNonNull(reporter, "reporter");
        final List<WorldFinderAddon> addons = new ArrayList<>();
        for (EntrypointContainer<WorldFinderAddon> container : containers) {
            // Computed before the try so the catch block can name the failing provider.
            final String sourceId = entrypointSourceId(container);
            try {
                // A null entrypoint becomes a NullPointerException and is reported like any other
                // instantiation failure. One failing container does not stop the rest: with three
                // containers where the second throws, two addons are returned and one issue is
                // reported.
                addons.add(Objects.requireNonNull(container.getEntrypoint(),
                    "Fabric entrypoint returned null"));
            } catch (Throwable failure) {
                reportEntrypointFailure(reporter, sourceId,
                    AddonIssue.Operation.SERVICE_INSTANTIATION, failure);
            }
        }
        // Returns an unmodifiable copy; nulls never reach it because requireNonNull rejects them
        // above.
        return List.copyOf(addons);
    }

    private static String entrypointSourceId(EntrypointContainer<WorldFinderAddon> container) {
        try {
            // Ids take the form provider mod id, a colon, then the entrypoint definition, e.g.
            // "mymod:com.example.Addon". If building the id throws a non-fatal failure, the
            // generic id below is used instead.
            return container.getProvider().getMetadata().getId() + ":" + container.getDefinition();
        } catch (Throwable failure) {
            rethrowFatal(failure);
            return "fabric-entrypoint";
        }
    }

    private static void reportEntrypointFailure(AddonIssueReporter reporter, String sourceId,
            AddonIssue.Operation operation, Throwable failure) {
        // Fatal throwables escape before the reporter sees them, and a reporter that throws a
        // non-fatal failure is ignored so discovery carries on.
        rethrowFatal(failure);
        try {
            reporter.report(new AddonIssue(sourceId, operation, failure));
        } catch (Throwable reporterFailure) {
            rethrowFatal(reporterFailure);
        }
    }

    // Propagates failures that must never be swallowed by addon error handling
    private static void rethrowFatal(Throwable failure) {
        if (failure instanceof CancellationException cancellationException) {
            throw cancellationException;
        }
        // InterruptedException is checked, so it is wrapped in an unchecked exception after the
        // thread's interrupt flag is restored. Any failure matching none of these checks returns
        // normally.
        if (failure instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(
                "Fabric addon discovery was interrupted", failure);
        }
        if (failure instanceof VirtualMachineError virtualMachineError) {
            throw virtualMachineError;
        }
        if (failure instanceof ThreadDeath threadDeath) {
            throw threadDeath;
        }
    }
}
