/*
 * Exercises the WorldFinderWaypoints registry through the handles registerOwned returns:
 * descriptors list providers in registration order, closing a handle removes its provider, and a
 * second provider for a registered id throws. The registry is static state shared by the tests, so
 * each test closes every handle it opens; the first test checks that descriptors are empty at its
 * end.
 */
package fr.belvalia.worldfinder.api.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class WorldFinderWaypointsTest {
	/**
	 * A minimal provider whose createWaypoint always reports success; only its id matters to these
	 * tests.
	 */
	private static WaypointProvider provider(String id) {
		return new WaypointProvider() {
			@Override
			public String id() {
				return id;
			}

			@Override
			public String displayName() {
				return "Name of " + id;
			}

			@Override
			public boolean createWaypoint(WaypointRequest request) {
				return true;
			}
		};
	}

	private static List<String> ids() {
		return WorldFinderWaypoints.descriptors().stream().map(WaypointProviderDescriptor::id).toList();
	}

	@Test
	void registersInOrderAndCloseUnregisters() {
		WaypointProvider first = provider("test:first");
		try (WaypointRegistration one = WorldFinderWaypoints.registerOwned(first);
				WaypointRegistration two = WorldFinderWaypoints.registerOwned(provider("test:second"))) {
			assertEquals(List.of("test:first", "test:second"), ids());
			assertSame(first, WorldFinderWaypoints.provider("test:first").orElseThrow());
			// The descriptor is taken before closing so the test can see it turn inactive once its
			// registration is closed.
			WaypointProviderDescriptor descriptor = WorldFinderWaypoints.descriptors().getFirst();
			assertTrue(WorldFinderWaypoints.isActive(descriptor));

			one.close();
			assertFalse(one.active());
			assertFalse(WorldFinderWaypoints.isActive(descriptor));
			assertTrue(WorldFinderWaypoints.provider("test:first").isEmpty());
			assertEquals(List.of("test:second"), ids());
			assertTrue(two.active());
		}
		assertEquals(List.of(), ids());
	}

	@Test
	void oneProviderPerIdAndStaleHandlesStayInactive() {
		WaypointRegistration old = WorldFinderWaypoints.registerOwned(provider("test:dup"));
		WaypointProviderDescriptor stale = WorldFinderWaypoints.descriptors().getFirst();
		assertThrows(IllegalStateException.class, () -> WorldFinderWaypoints.registerOwned(provider("test:dup")));
		old.close();
		// Closing old freed the id, so the same provider object registers again under a new
		// handle, while the stale descriptor must stay inactive.
		try (WaypointRegistration fresh = WorldFinderWaypoints.registerOwned(stale.provider())) {
			// The same provider registered again does not revive the closed registration.
			assertFalse(WorldFinderWaypoints.isActive(stale));
			// Closing the old handle a second time must leave the fresh registration active.
			old.close();
			assertTrue(fresh.active());
			assertTrue(WorldFinderWaypoints.provider("test:dup").isPresent());
		}
	}
}
