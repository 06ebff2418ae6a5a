package fr.belvalia.worldfinder.client.integration;

import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.client.MinecraftIdentifierCompat;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_5321;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.thirdparty.ThirdPartyWaypointManager;
import xaero.hud.minimap.waypoint.thirdparty.ThirdPartyWaypoints;
import xaero.hud.minimap.world.MinimapWorld;
import xaero.hud.minimap.world.MinimapWorldManager;
import xaero.hud.minimap.world.container.MinimapWorldContainer;

/** Creates temporary waypoints through Xaero's third-party waypoint API. */
public final class WorldFinderXaeroWaypointProvider implements WaypointProvider {

    /** Logger shared by the Xaero bridge for optional-compatibility failures. */
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/Xaero");

    /** Final integration-facing backend responsible for interacting with Xaero APIs. */
    private final Backend backend;

    /** Ensures repeated crashing requests emit only one warning per client run. */
    private final AtomicBoolean failureLogged = new AtomicBoolean();

    /** Stops further calls into Xaero after the first non-fatal exception. */
    private final AtomicBoolean disabled = new AtomicBoolean();

    /** Creates the Xaero provider with production runtime bindings. */
    public WorldFinderXaeroWaypointProvider() {
        this(new XaeroBackend());
    }

    /** Creates the provider with an injected backend. */
    WorldFinderXaeroWaypointProvider(Backend backend) {
        this.backend = Objects.requireNonNull(backend, "backend");
    }

    /** Returns the stable bridge identifier used in missing-integration diagnostics. */
    @Override
    public String id() {
        return "xaerominimap:client";
    }

    /** Returns the human-facing integration name shown in user notifications. */
    @Override
    public String displayName() {
        return "Xaero's Map";
    }

    /** Delegates availability checks while converting failures into a disabled bridge. */
    @Override
    public boolean canCreateWaypoint(WaypointRequest request) {
        Objects.requireNonNull(request, "request");
        if (disabled.get()) {
            return false;
        }
        // Catching Throwable also turns linkage errors from a missing or changed Xaero API into a
        // disabled bridge rather than a crash, because they are not VirtualMachineErrors.
        try {
            return backend.available(request);
        } catch (Throwable failure) {
            return failed("checking waypoint availability", failure);
        }
    }

    /** Delegates creation while ensuring Xaero failures cannot propagate into callers. */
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

    /** Handles non-fatal bridge failures by disabling the integration. */
    private boolean failed(String operation, Throwable failure) {
        // Fatal errors and interrupts leave here before the bridge is disabled, so they reach the
        // caller without disabling Xaero or logging the one-time warning.
        rethrowFatal(failure);
        disabled.set(true);
        // compareAndSet lets only one thread log and notify, even when several calls fail at once;
        // later failures still keep the bridge disabled but stay silent.
        if (failureLogged.compareAndSet(false, true)) {
            LOGGER.warn("Xaero failed while {}; this integration is disabled for this client run", operation, failure);
            MapIntegrationWarnings.reportUnavailable(id(), displayName());
        }
        return false;
    }

    /** Rethrows JVM-fatal conditions instead of treating them as ordinary bridge failures. */
    private static void rethrowFatal(Throwable failure) {
        if (failure instanceof VirtualMachineError virtualMachineError) {
            throw virtualMachineError;
        }
        if (failure instanceof ThreadDeath threadDeath) {
            throw threadDeath;
        }
        // InterruptedException is checked, so it can only arrive here if the backend throws it
        // undeclared; the interrupt flag is restored before wrapping so callers can still see it.
        if (failure instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Xaero waypoint integration was interrupted", failure);
        }
    }

    /** Integration contract for probing and mutating Xaero state. */
    interface Backend {
        /** Returns whether Xaero currently has an active registry suitable for this request. */
        boolean available(WaypointRequest request);

        /** Adds one temporary waypoint and reports whether it was added. */
        boolean create(WaypointRequest request);
    }

    /** Production backend that reads Xaero's manager state on each call. */
    private static final class XaeroBackend implements Backend {
        @Override
        public boolean available(WaypointRequest request) {
            // The dimension check runs first and is cheap; the registry lookup walks several Xaero
            // objects, and any missing link yields null and so false.
            return isCurrentDimension(request) && waypoints() != null;
        }

        @Override
        public boolean create(WaypointRequest request) {
            if (!isCurrentDimension(request)) {
                return false;
            }
            ThirdPartyWaypoints waypoints = waypoints();
            if (waypoints == null) {
                return false;
            }
            Waypoint waypoint = new Waypoint(
                    request.blockX(),
                    request.blockY(),
                    request.blockZ(),
                    request.name(),
                    initials(request.name()),
                    nearestColor(request.color())
            );
            // The request carries an exact block Y, so Y is included on the marker rather than
            // being treated as absent.
            waypoint.setTemporary(true);
            waypoint.setYIncluded(true);
            // Identical dimension, coordinates and name always give the same key, so repeated
            // requests for one spot reuse one identifier.
            waypoints.add(waypointId(request), waypoint);
            return true;
        }

        /** Resolves Xaero's current third-party waypoint registry from the active minimap session. */
        private static ThirdPartyWaypoints waypoints() {
            MinimapSession session = BuiltInHudModules.MINIMAP.getCurrentSession();
            if (session == null) {
                return null;
            }
            MinimapWorldManager worldManager = session.getWorldManager();
            if (worldManager == null) {
                return null;
            }
            MinimapWorld world = worldManager.getCurrentWorld();
            if (world == null) {
                return null;
            }
            MinimapWorldContainer container = world.getContainer();
            if (container == null) {
                return null;
            }
            ThirdPartyWaypointManager manager = container.getThirdPartyWaypointManager();
            // Every waypoint from this bridge is stored under the single registry key
            // worldfinder:waypoints.
            return manager == null
                    ? null
                    : manager.get(MinecraftIdentifierCompat.fromNamespaceAndPath("worldfinder", "waypoints"));
        }

        /** Verifies that the client is currently in the dimension requested by the waypoint. */
        private static boolean isCurrentDimension(WaypointRequest request) {
            class_310 minecraft = class_310.method_1551();
            // With no world loaded, no dimension can match, so both availability and creation
            // report false.
            if (minecraft.field_1687 == null) {
                return false;
            }
            return minecraft.field_1687.method_27983().equals(dimensionKey(request));
        }

        /** Converts the public dimension enum to Minecraft's dimension registry key. */
        private static class_5321<class_1937> dimensionKey(WaypointRequest request) {
            return switch (request.dimension()) {
                case OVERWORLD -> class_1937.field_25179;
                case NETHER -> class_1937.field_25180;
                case END -> class_1937.field_25181;
            };
        }

        /** Finds Xaero's closest RGB color to the requested waypoint color. */
        private static WaypointColor nearestColor(int argb) {
            // Alpha is dropped, and only RGB takes part in the distance.
            int rgb = argb & 0x00FFFFFF;
            int red = rgb >>> 16;
            int green = (rgb >>> 8) & 0xFF;
            int blue = rgb & 0xFF;
            // AQUA is only a starting value: any real distance is below Long.MAX_VALUE, so the
            // first candidate always replaces it.
            WaypointColor best = WaypointColor.AQUA;
            long bestDistance = Long.MAX_VALUE;
            for (WaypointColor candidate : WaypointColor.values()) {
                int color = candidate.getHex();
                long deltaRed = red - ((color >>> 16) & 0xFF);
                long deltaGreen = green - ((color >>> 8) & 0xFF);
                long deltaBlue = blue - (color & 0xFF);
                // Squared Euclidean distance in RGB; for example, 0x00FF00 against 0x55FF55 gives
                // 85² + 0 + 85² = 14450.
                long distance = deltaRed * deltaRed + deltaGreen * deltaGreen + deltaBlue * deltaBlue;
                // Strict less-than means that on a tie the candidate declared earlier wins.
                if (distance < bestDistance) {
                    best = candidate;
                    bestDistance = distance;
                }
            }
            return best;
        }

        /** Builds the deduplicated temporary-waypoint identifier. */
        private static String waypointId(WaypointRequest request) {
            // For example, OVERWORLD at 10, 64, -20 gives "overworld:10:64:-20:" plus the name
            // hash in hex. A negative hash prints unsigned, so -1 becomes "ffffffff". Different
            // names with the same hash at one spot share an identifier.
            return request.dimension().name().toLowerCase(Locale.ROOT)
                    + ':'
                    + request.blockX()
                    + ':'
                    + request.blockY()
                    + ':'
                    + request.blockZ()
                    + ':'
                    + Integer.toUnsignedString(request.name().hashCode(), 16);
        }

        /** Derives the short marker label from the user-facing waypoint name. */
        private static String initials(String name) {
            // Strips a trailing parenthesised pair of integers, so "Dark Forest (120, -45)"
            // becomes "Dark Forest" and yields "DF".
            String cleaned = name.replaceFirst("\\s*\\(-?\\d+\\s*,\\s*-?\\d+\\)\\s*$", "").trim();
            if (cleaned.isEmpty()) {
                // A name that is only the coordinate suffix, such as "(1, 2)", falls back to "WF".
                return "WF";
            }
            StringBuilder initials = new StringBuilder(2);
            // Parts split on whitespace, underscores and hyphens, so "dark_forest" also gives
            // "DF". Parts with no letter or digit add nothing, and at most two initials are kept,
            // so "Ancient City Ruins" gives "AC".
            for (String part : cleaned.split("[\\s_-]+")) {
                for (int index = 0; index < part.length(); index++) {
                    char character = part.charAt(index);
                    if (Character.isLetterOrDigit(character)) {
                        initials.append(Character.toUpperCase(character));
                        break;
                    }
                }
                if (initials.length() == 2) {
                    break;
                }
            }
            return initials.isEmpty() ? "WF" : initials.toString();
        }
    }
}
