/*
 * Provides FTB Chunks waypoints for WorldFinder. The public constructor uses FtbChunksBackend,
 * which talks to the FTB Chunks client API, while the package constructor accepts any Backend.
 * canCreateWaypoint and createWaypoint both return false once the provider is disabled, and send
 * any non-fatal throwable to failed. failed disables the provider for the rest of the run and logs
 * and reports only the first failure. A backend that returns false is not a failure: it only means
 * no manager or waypoint was available this time.
 */
package fr.belvalia.worldfinder.client.integration;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.WaypointManager;

import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WorldFinderFtbChunksWaypointProvider implements WaypointProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/FTB Chunks");

    private final Backend backend;
    /**
     * Makes only the first failure log and report, even when failures race across threads.
     */
    private final AtomicBoolean failureLogged = new AtomicBoolean();
    /**
     * Shared by both entry points; once set it is never cleared on this instance.
     */
    private final AtomicBoolean disabled = new AtomicBoolean();

    public WorldFinderFtbChunksWaypointProvider() {
        this(new FtbChunksBackend());
    }

    WorldFinderFtbChunksWaypointProvider(Backend backend) {
        this.backend = Objects.requireNonNull(backend, "backend");
    }

    @Override
    public String id() {
        return "ftbchunks:client";
    }

    @Override
    public String displayName() {
        return "FTB Chunks";
    }

    @Override
    public boolean canCreateWaypoint(WaypointRequest request) {
        Objects.requireNonNull(request, "request");
        if (disabled.get()) {
            return false;
        }
        try {
            return backend.available(request);
        } catch (Throwable failure) {
            // Even the availability probe disables the provider when it throws, not only waypoint
            // creation.
            return failed("checking waypoint availability", failure);
        }
    }

    @Override
    public boolean createWaypoint(WaypointRequest request) {
        Objects.requireNonNull(request, "request");
        if (disabled.get()) {
            return false;
        }
        try {
            return backend.create(request);
        } catch (Throwable failure) {
            return failed("creating a waypoint", failure);
        }
    }

    private boolean failed(String operation, Throwable failure) {
        rethrowFatal(failure);
        // Disabling comes before the logging check, so every failing call leaves the provider
        // disabled.
        disabled.set(true);
        if (failureLogged.compareAndSet(false, true)) {
            LOGGER.warn("FTB Chunks failed while {}; this integration is disabled for this client run", operation, failure);
            MapIntegrationWarnings.reportUnavailable(id(), displayName());
        }
        return false;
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
            throw new IllegalStateException("FTB Chunks waypoint integration was interrupted", failure);
        }
    }

    interface Backend {
        boolean available(WaypointRequest request);

        boolean create(WaypointRequest request);
    }

    private static final class FtbChunksBackend implements Backend {
        @Override
        public boolean available(WaypointRequest request) {
            // True only when the client API exists and has a waypoint manager for the requested
            // dimension.
            return manager(request).isPresent();
        }

        @Override
        public boolean create(WaypointRequest request) {
            var manager = manager(request);
            if (manager.isEmpty()) {
                return false;
            }
            // orElseThrow cannot throw here, because the empty case has already returned.
            var waypoint = manager.orElseThrow().addWaypointAt(
                new class_2338(request.blockX(), request.blockY(), request.blockZ()),
                request.name());
            // A null waypoint returns false without disabling the provider, so the next request
            // tries again.
            if (waypoint == null) {
                return false;
            }
            // Keeps only the RGB bits, e.g. 0xFF00AAFF becomes 0x0000AAFF.
            waypoint.setColor(request.color() & 0x00ff_ffff);
            return true;
        }

        private static Optional<WaypointManager> manager(WaypointRequest request) {
            var clientApi = FTBChunksAPI.clientApi();
            // A null client API gives an empty result, so availability reads false without being
            // treated as a failure.
            if (clientApi == null) {
                return Optional.empty();
            }
            return clientApi.getWaypointManager(dimensionKey(request));
        }

        /**
         * Maps each request dimension to the matching class_1937 key constant; a null dimension
         * throws, and the caller turns that into a disabling failure.
         */
        private static class_5321<class_1937> dimensionKey(WaypointRequest request) {
            return switch (request.dimension()) {
                case OVERWORLD -> class_1937.field_25179;
                case NETHER -> class_1937.field_25180;
                case END -> class_1937.field_25181;
            };
        }
    }
}
