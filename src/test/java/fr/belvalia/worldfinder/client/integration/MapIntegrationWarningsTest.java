/*
 * Tests the warnings about optional map-mod waypoint integrations. Integrations whose class cannot
 * load, or whose backend throws, are disabled and named together in one toast once the client is
 * usable. Providers announced with expectProvider that never register get a single toast after
 * forty ticks that occur after loading has finished. Toasts are observed by comparing the client's
 * toast list before and after calling MapIntegrationWarnings.clientTick.
 */
package fr.belvalia.worldfinder.client.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointRegistration;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;
import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_310;
import net.minecraft.class_368;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class MapIntegrationWarningsTest {
    /**
     * One fixed request; its fields matter only in that it is passed to the Xaero provider.
     */
    private static final WaypointRequest REQUEST = new WaypointRequest("Home", WorldDimension.OVERWORLD, 10, 64, -20, 0);

    /** The toasts added by ticking the client the given number of times. */
    private static List<class_368> tick(class_310 client, int times) {
        // Recording the size first lets the helper return only the toasts added by these ticks.
        int before = client.method_1566().toasts().size();
        for (int i = 0; i < times; i++) {
            MapIntegrationWarnings.clientTick(client);
        }
        List<class_368> toasts = client.method_1566().toasts();
        return toasts.subList(before, toasts.size());
    }

    private static WaypointProvider provider(String id) {
        // The stub accepts every request and uses its id as its display name.
        return new WaypointProvider() {
            public String id() {
                return id;
            }

            public String displayName() {
                return id;
            }

            public boolean createWaypoint(WaypointRequest request) {
                return true;
            }
        };
    }

    @Test
    void failingMapModsAreDisabledAndShareOneToast() {
        // The test drives this client's loading state and reads back its toast list.
        class_310 client = new Minecraft(320, 240);
        // An existing provider keeps its id; a provider class that cannot load is reported; a
        // failing mod query counts as not installed (no JourneyMap expectation).
        try (WaypointRegistration existing = WorldFinderWaypoints.registerOwned(provider("xaerominimap:client"))) {
            // Any class whose name ends in FtbChunksWaypointProvider fails to load, so that
            // integration is reported; every other class loads through the parent.
            ClassLoader noFtbChunks = new ClassLoader(getClass().getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    if (name.endsWith("FtbChunksWaypointProvider")) {
                        throw new ClassNotFoundException(name);
                    }
                    return super.loadClass(name, resolve);
                }
            };
            // Every mod reports as installed except journeymap, whose query throws.
            OptionalMapModWaypointIntegrations.initialize(id -> {
                if (id.equals("journeymap")) {
                    throw new IllegalStateException("mod list unavailable");
                }
                return true;
            }, noFtbChunks);
            // The provider already registered under the Xaero id stays active after
            // initialization.
            assertTrue(existing.active());
            assertTrue(WorldFinderWaypoints.provider("ftbchunks:client").isEmpty());
        }
        AtomicInteger calls = new AtomicInteger();
        // The backend's availability check throws NoClassDefFoundError, and each backend call is
        // counted.
        var xaero = new WorldFinderXaeroWaypointProvider(new WorldFinderXaeroWaypointProvider.Backend() {
            public boolean available(WaypointRequest request) {
                calls.incrementAndGet();
                throw new NoClassDefFoundError("xaero/hud/minimap/BuiltInHudModules");
            }

            public boolean create(WaypointRequest request) {
                calls.incrementAndGet();
                return true;
            }
        });
        // After that first error the provider answers false for both calls and never reaches the
        // backend again, so calls stays at 1 and create is never run.
        assertFalse(xaero.canCreateWaypoint(REQUEST));
        assertFalse(xaero.createWaypoint(REQUEST));
        assertEquals(1, calls.get());

        // While setLoading has a non-null first argument, three ticks add no toast.
        client.setLoading(new Object(), true);
        assertEquals(List.of(), tick(client, 3));
        client.setLoading(null, true);
        // One tick after that, a single toast names both failed integrations together.
        List<class_368> toasts = tick(client, 1);
        assertEquals(1, toasts.size());
        assertTrue(toasts.getFirst().toString().endsWith(": FTB Chunks, Xaero's Map"), toasts::toString);
        // Sixty more ticks add nothing, so the warning is shown only once.
        assertEquals(List.of(), tick(client, 60));
    }

    @Test
    void expectedProvidersGetAGracePeriodOfFortyUsableTicks() {
        class_310 client = new Minecraft(320, 240);
        MapIntegrationWarnings.expectProvider("test:late", "Late Map");
        MapIntegrationWarnings.expectProvider("test:quick", "Quick Map");
        // Twenty ticks stay inside the grace period.
        assertEquals(List.of(), tick(client, 20));
        // Quick Map registers within the window; it is left out of the later toast even though its
        // registration has since been closed.
        try (WaypointRegistration quick = WorldFinderWaypoints.registerOwned(provider("test:quick"))) {
            assertEquals(List.of(), tick(client, 1));
        }
        // Ticks before loading has finished do not count.
        client.setLoading(null, false);
        assertEquals(List.of(), tick(client, 30));
        client.setLoading(null, true);
        // Usable ticks so far: 20 + 1 + 18 = 39, the thirty paused ticks excluded, so the next
        // tick is the fortieth and raises the toast.
        assertEquals(List.of(), tick(client, 18));
        List<class_368> toasts = tick(client, 1);
        assertEquals(1, toasts.size());
        assertTrue(toasts.getFirst().toString().endsWith("Late Map"), toasts::toString);
    }
}
