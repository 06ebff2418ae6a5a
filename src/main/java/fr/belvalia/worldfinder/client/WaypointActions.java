/*
 * Filters waypoint providers and drives them for the client, checking that each descriptor is
 * still registered before asking its provider anything. availableProviders keeps the descriptors
 * that pass canCreate and ranks them by a fixed id table. create repeats the same checks step by
 * step and reports which one stopped it. Provider throwables become a refusal or failure result;
 * only the fatal ones that WaypointShareAvailability.rethrowFatal rethrows escape.
 */
package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.waypoint.WaypointProviderDescriptor;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Client-side helper that prevents stale providers from being advertised or used. */
final class WaypointActions {
    private WaypointActions() {}

    /** Result of a creation request after re-checking provider freshness. */
    enum CreationResult {
        CREATED,
        INACTIVE,
        UNSUPPORTED,
        FAILED
    }

    /** Returns only currently registered providers that can accept the request. */
    static List<WaypointProviderDescriptor> availableProviders(
            Iterable<WaypointProviderDescriptor> descriptors,
            WaypointRequest request) {
        Objects.requireNonNull(descriptors, "descriptors");
        Objects.requireNonNull(request, "request");
        ArrayList<WaypointProviderDescriptor> available = new ArrayList<>();
        for (WaypointProviderDescriptor descriptor : descriptors) {
            if (canCreate(descriptor, request)) {
                available.add(descriptor);
            }
        }
        // List.sort is stable, so providers with the same rank, such as two unknown ids that both
        // map to 3, keep the order in which the descriptors were iterated.
        available.sort((left, right) -> Integer.compare(
                publishedProviderOrder(left.id()),
                publishedProviderOrder(right.id())));
        // The caller gets an unmodifiable snapshot that later registration changes do not alter.
        return List.copyOf(available);
    }

    /** Stable provider order used by the GUI: maps first, then FTB Chunks. */
    private static int publishedProviderOrder(String providerId) {
        return switch (providerId) {
            case "journeymap:client" -> 0;
            case "xaerominimap:client" -> 1;
            case "ftbchunks:client" -> 2;
            default -> 3;
        };
    }

    static boolean canCreate(WaypointProviderDescriptor descriptor, WaypointRequest request) {
        Objects.requireNonNull(descriptor, "descriptor");
        Objects.requireNonNull(request, "request");
        // Activity is checked first, so the provider of an inactive descriptor is never called.
        if (!WorldFinderWaypoints.isActive(descriptor)) {
            return false;
        }
        try {
            return descriptor.provider().canCreateWaypoint(request);
        } catch (Throwable failure) {
            // A non-fatal provider error counts as "cannot create". An InterruptedException has
            // the thread's interrupt flag set again before false is returned.
            WaypointShareAvailability.rethrowFatal(failure);
            return false;
        }
    }

    static CreationResult create(WaypointProviderDescriptor descriptor, WaypointRequest request) {
        Objects.requireNonNull(descriptor, "descriptor");
        Objects.requireNonNull(request, "request");
        if (!WorldFinderWaypoints.isActive(descriptor)) {
            return CreationResult.INACTIVE;
        }
        boolean supported;
        try {
            supported = descriptor.provider().canCreateWaypoint(request);
        } catch (Throwable failure) {
            WaypointShareAvailability.rethrowFatal(failure);
            // A throwing capability check is reported the same way as a plain refusal.
            return CreationResult.UNSUPPORTED;
        }
        if (!supported) {
            return CreationResult.UNSUPPORTED;
        }
        // Checked again because the provider call above runs first, and the descriptor may stop
        // being active in between.
        if (!WorldFinderWaypoints.isActive(descriptor)) {
            return CreationResult.INACTIVE;
        }
        try {
            return descriptor.provider().createWaypoint(request)
                    ? CreationResult.CREATED
                    : CreationResult.FAILED;
        } catch (Throwable failure) {
            WaypointShareAvailability.rethrowFatal(failure);
            // A thrown error and a false return from createWaypoint both map to FAILED.
            return CreationResult.FAILED;
        }
    }
}
