/*
 * Tests WaypointActions against providers registered in the shared WorldFinderWaypoints registry.
 * availableProviders orders and filters descriptors for a request, and create turns every provider
 * outcome into a CreationResult, including thrown exceptions and a registration closed during the
 * call. Each test collects its registrations, and closeAll releases them after it so the next test
 * starts with an empty registry.
 */
package fr.belvalia.worldfinder.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointProviderDescriptor;
import fr.belvalia.worldfinder.api.waypoint.WaypointRegistration;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;
import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WaypointActionsTest {
    private static final WaypointRequest REQUEST = new WaypointRequest("Home", WorldDimension.OVERWORLD, 10, 64, -20, 0xff00ff00);
    private final List<WaypointRegistration> registrations = new ArrayList<>();

    /**
     * Registers a provider whose check and creation are the given predicates and returns its
     * descriptor, the last one because the registry lists providers in registration order.
     */
    private WaypointProviderDescriptor register(String id, Predicate<WaypointRequest> canCreate, Predicate<WaypointRequest> create) {
        registrations.add(WorldFinderWaypoints.registerOwned(new WaypointProvider() {
            public String id() {
                return id;
            }

            public String displayName() {
                return id;
            }

            public boolean canCreateWaypoint(WaypointRequest request) {
                return canCreate.test(request);
            }

            public boolean createWaypoint(WaypointRequest request) {
                return create.test(request);
            }
        }));
        return WorldFinderWaypoints.descriptors().getLast();
    }

    /**
     * Used as either predicate to show that an exception thrown by a provider is turned into a
     * result instead of reaching the test.
     */
    private static boolean fail(WaypointRequest request) {
        throw new IllegalStateException("provider bug");
    }

    @AfterEach
    void closeAll() {
        // Handles that a test closed itself are closed a second time here.
        registrations.forEach(WaypointRegistration::close);
    }

    @Test
    void mapsComeFirstInPublishedOrderAndBrokenOrRefusingProvidersAreLeftOut() {
        register("addon:map", r -> true, r -> true);
        register("ftbchunks:client", r -> true, r -> true);
        register("addon:broken", WaypointActionsTest::fail, r -> true);
        register("xaerominimap:client", r -> true, r -> true);
        register("addon:refuses", r -> false, r -> true);
        register("journeymap:client", r -> true, r -> true);
        register("addon:other", r -> true, r -> true);

        // Registered out of order, the journeymap, xaerominimap and ftbchunks providers still come
        // first in that fixed order, followed by the other providers in registration order. A
        // check that throws and one that returns false both leave their provider out.
        List<String> ids = WaypointActions.availableProviders(WorldFinderWaypoints.descriptors(), REQUEST).stream()
                .map(WaypointProviderDescriptor::id).toList();
        assertEquals(List.of("journeymap:client", "xaerominimap:client", "ftbchunks:client", "addon:map", "addon:other"), ids);
    }

    @Test
    void providerFaultsBecomeResults() {
        // CREATED needs true from both calls. FAILED comes from createWaypoint returning false or
        // throwing, and UNSUPPORTED from the check throwing or refusing.
        assertEquals(WaypointActions.CreationResult.CREATED, WaypointActions.create(register("t:ok", r -> true, r -> true), REQUEST));
        assertEquals(WaypointActions.CreationResult.FAILED, WaypointActions.create(register("t:false", r -> true, r -> false), REQUEST));
        assertEquals(WaypointActions.CreationResult.FAILED, WaypointActions.create(register("t:throws", r -> true, WaypointActionsTest::fail), REQUEST));
        assertEquals(WaypointActions.CreationResult.UNSUPPORTED, WaypointActions.create(register("t:check", WaypointActionsTest::fail, r -> true), REQUEST));
        assertEquals(WaypointActions.CreationResult.UNSUPPORTED, WaypointActions.create(register("t:no", r -> false, r -> true), REQUEST));
        WaypointProviderDescriptor closed = register("t:closed", r -> true, r -> true);
        registrations.getLast().close();
        // A descriptor whose registration is closed gives INACTIVE before any provider code runs.
        assertEquals(WaypointActions.CreationResult.INACTIVE, WaypointActions.create(closed, REQUEST));
        // Closed while its own check runs: createWaypoint is never reached.
        boolean[] created = {false};
        WaypointProviderDescriptor racing = register("t:race", r -> {
            registrations.getLast().close();
            return true;
        }, r -> created[0] = true);
        assertEquals(WaypointActions.CreationResult.INACTIVE, WaypointActions.create(racing, REQUEST));
        assertFalse(created[0]);
    }
}
