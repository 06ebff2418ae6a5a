/*
 * Connects JourneyMap's client API to the WorldFinder waypoint registry. initialize registers an
 * anonymous provider whose createWaypoint builds a waypoint through the supplied WaypointCreator,
 * masks the request colour to RGB and adds it to the API under the "worldfinder" mod id. A
 * non-fatal failure during setup, or during any waypoint creation, disables the integration and
 * reports it to MapIntegrationWarnings, which later shows it as a toast. The disabled and logged
 * flags are shared by initializeProvider and the provider's callbacks, and each initialize resets
 * them.
 */
package fr.belvalia.worldfinder.client.integration;

import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointRegistration;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.common.waypoint.Waypoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class JourneyMapWaypointIntegration {
    private static final String MOD_ID = "worldfinder";
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/JourneyMap");

    /**
     * Lets only the first creation failure since the last initialize be logged and reported;
     * compareAndSet keeps that true when failures race on several threads.
     */
    private final AtomicBoolean waypointFailureLogged = new AtomicBoolean();
    /**
     * Once set, canCreateWaypoint answers false, so callers stop offering JourneyMap until
     * initialize runs again.
     */
    private final AtomicBoolean disabled = new AtomicBoolean();
    /**
     * Handle from registerOwned, kept so that a repeated initialize can close the previous
     * provider before it registers a new one.
     */
    private WaypointRegistration registration;

    void initialize(IClientAPI api, WaypointCreator waypointCreator) {
        try {
            initializeProvider(Objects.requireNonNull(api, "api"),
                Objects.requireNonNull(waypointCreator, "waypointCreator"));
        } catch (Throwable failure) {
            // Fatal errors propagate; any other failure is treated as an incompatible JourneyMap
            // API.
            rethrowFatal(failure);
            // If close succeeded but registerOwned then threw, the field would still hold the
            // closed handle; clearing it keeps the next initialize from calling close on it again.
            registration = null;
            MapIntegrationWarnings.reportUnavailable("journeymap:client", "JourneyMap");
            LOGGER.warn(
                "JourneyMap is installed, but its waypoint API could not initialize; this integration is disabled for this client run",
                failure);
        }
    }

    private void initializeProvider(IClientAPI api, WaypointCreator waypointCreator) {
        if (registration != null) {
            registration.close();
        }
        // A new registration starts enabled, with failure logging armed again.
        waypointFailureLogged.set(false);
        disabled.set(false);
        registration = WorldFinderWaypoints.registerOwned(new WaypointProvider() {
            @Override
            public String id() {
                return "journeymap:client";
            }

            @Override
            public String displayName() {
                return "JourneyMap";
            }

            @Override
            public boolean canCreateWaypoint(WaypointRequest request) {
                Objects.requireNonNull(request, "request");
                // Only the disabled flag is consulted; JourneyMap is not asked whether this
                // request's dimension can take a waypoint.
                return !disabled.get();
            }

            @Override
            public boolean createWaypoint(WaypointRequest request) {
                Objects.requireNonNull(request, "request");
                try {
                    // A null result from the creator fails requireNonNull, so it takes the same
                    // disable-and-report path as an exception.
                    Waypoint waypoint = Objects.requireNonNull(waypointCreator.create(request), "JourneyMap waypoint");
                    // Drops the alpha byte and keeps the 24 RGB bits, e.g. 0x80FF8800 becomes
                    // 0x00FF8800.
                    waypoint.setColor(request.color() & 0x00ff_ffff);
                    api.addWaypoint(MOD_ID, waypoint);
                    return true;
                } catch (Throwable failure) {
                    rethrowFatal(failure);
                    // The flag is set before the logging check, so every failing call disables the
                    // provider, not only the one that logs.
                    disabled.set(true);
                    if (waypointFailureLogged.compareAndSet(false, true)) {
                        LOGGER.warn(
                            "JourneyMap rejected a WorldFinder waypoint; this integration is disabled for this client run",
                            failure);
                        MapIntegrationWarnings.reportUnavailable(id(), displayName());
                    }
                    return false;
                }
            }
        });
    }

    /**
     * Maps each dimension constant to its vanilla id; the switch has no default, so a null
     * dimension throws NullPointerException.
     */
    static String dimensionId(WaypointRequest request) {
        return switch (request.dimension()) {
            case OVERWORLD -> "minecraft:overworld";
            case NETHER -> "minecraft:the_nether";
            case END -> "minecraft:the_end";
        };
    }

    /**
     * Builds the JourneyMap waypoint for one request; the plugin supplies a factory lambda, and
     * createWaypoint treats any throw or null as a failure.
     */
    @FunctionalInterface
    interface WaypointCreator {
        Waypoint create(WaypointRequest request);
    }

    /**
     * Lets VirtualMachineError and ThreadDeath escape; an InterruptedException restores the
     * thread's interrupt flag and is rethrown wrapped. Any other throwable returns normally so the
     * caller can disable the integration.
     */
    private static void rethrowFatal(Throwable failure) {
        if (failure instanceof VirtualMachineError virtualMachineError) {
            throw virtualMachineError;
        }
        if (failure instanceof ThreadDeath threadDeath) {
            throw threadDeath;
        }
        if (failure instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("JourneyMap waypoint integration was interrupted", failure);
        }
    }
}
