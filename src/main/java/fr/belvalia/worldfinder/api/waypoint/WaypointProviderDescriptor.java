package fr.belvalia.worldfinder.api.waypoint;

import java.util.Objects;

/**
 * A registered provider as listed by {@link WorldFinderWaypoints#descriptors()}, with the id and
 * name read once at registration.
 */
public record WaypointProviderDescriptor(String id, String displayName, WaypointProvider provider) {
	public WaypointProviderDescriptor {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(displayName, "displayName");
		Objects.requireNonNull(provider, "provider");
	}
}
