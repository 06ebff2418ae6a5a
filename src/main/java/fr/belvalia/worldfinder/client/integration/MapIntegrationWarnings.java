/*
 * Turns integration failures into one client toast. reportUnavailable feeds a shared queue, and
 * expectProvider records providers that ought to register. clientTick, once the client is ready,
 * checks those expectations and shows every pending warning in a single toast as a comma-separated
 * list. Expected providers that register within the grace window are dropped without a warning;
 * those still missing after it are reported the same way as failures.
 */
package fr.belvalia.worldfinder.client.integration;

import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;
import fr.belvalia.worldfinder.client.MinecraftClientUiCompat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

public final class MapIntegrationWarnings {
    /**
     * Counts only ticks on which clientTick got past its readiness guard while expectations were
     * still pending, so 40 such ticks, not 40 raw client ticks.
     */
    private static final int PROVIDER_STARTUP_GRACE_TICKS = 40;
    private static final long TOAST_DURATION_MILLIS = 10_000L;
    private static final MapIntegrationWarningQueue WARNINGS = new MapIntegrationWarningQueue();
    private static final Map<String, String> EXPECTED_PROVIDERS = new LinkedHashMap<>();
    /**
     * Never reset, so the grace window runs only once per run.
     */
    private static int eligibleClientTicks;

    private MapIntegrationWarnings() {
    }

    public static synchronized void expectProvider(String providerId, String displayName) {
        EXPECTED_PROVIDERS.put(Objects.requireNonNull(providerId, "providerId"),
            Objects.requireNonNull(displayName, "displayName"));
    }

    public static void reportUnavailable(String integrationId, String displayName) {
        WARNINGS.report(integrationId, displayName);
    }

    public static void clientTick(class_310 minecraft) {
        // While there is no client, method_53466 is false or a loading overlay is up, nothing is
        // drained, so warnings wait for a later tick.
        if (minecraft == null || !minecraft.method_53466() || MinecraftClientUiCompat.hasLoadingOverlay(minecraft)) {
            return;
        }
        inspectExpectedProviders();
        var warnings = WARNINGS.drain();
        if (warnings.isEmpty()) {
            return;
        }

        // E.g. warnings for JourneyMap and FTB Chunks give "JourneyMap, FTB Chunks" as the body
        // argument.
        var integrations = warnings.stream()
                .map(MapIntegrationWarningQueue.Warning::displayName)
                .collect(Collectors.joining(", "));
        var toast = new class_370(
                new class_370.class_9037(TOAST_DURATION_MILLIS),
                class_2561.method_43471("worldfinder.warning.map_integration.title"),
                class_2561.method_43469("worldfinder.warning.map_integration.body", integrations));
        MinecraftToastCompat.add(minecraft, toast);
    }

    private static synchronized void inspectExpectedProviders() {
        if (EXPECTED_PROVIDERS.isEmpty()) {
            return;
        }
        eligibleClientTicks++;
        // Pruning runs before the grace check, so a provider that registers on the 39th eligible
        // tick is never reported.
        EXPECTED_PROVIDERS.entrySet().removeIf(
            entry -> WorldFinderWaypoints.provider(entry.getKey()).isPresent());
        if (eligibleClientTicks < PROVIDER_STARTUP_GRACE_TICKS) {
            return;
        }
        // Providers still missing after the grace period are reported as unavailable.
        EXPECTED_PROVIDERS.forEach(WARNINGS::report);
        EXPECTED_PROVIDERS.clear();
    }
}
