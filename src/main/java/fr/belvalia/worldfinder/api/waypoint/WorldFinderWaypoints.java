package fr.belvalia.worldfinder.api.waypoint;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Registry of waypoint providers, one per id, listed in registration order.
 */
public final class WorldFinderWaypoints {
	private static final Map<String, WaypointProviderDescriptor> PROVIDERS = new LinkedHashMap<>();

	private WorldFinderWaypoints() {
	}

	/**
	 * Registers a provider until the returned registration is closed.
	 *
	 * @throws IllegalStateException when a provider with the same id is registered
	 */
	public static synchronized WaypointRegistration registerOwned(WaypointProvider provider) {
		Objects.requireNonNull(provider, "provider");
		WaypointProviderDescriptor descriptor = new WaypointProviderDescriptor(
				provider.id(), provider.displayName(), provider);
		if (PROVIDERS.putIfAbsent(descriptor.id(), descriptor) != null) {
			throw new IllegalStateException("Waypoint provider already registered: " + descriptor.id());
		}
		return new WaypointRegistration() {
			@Override
			public String providerId() {
				return descriptor.id();
			}

			@Override
			public boolean active() {
				return isActive(descriptor);
			}

			/**
			 * Removes only this registration's entry, so closing twice, or after the id was
			 * registered again, leaves the newer provider in place.
			 */
			@Override
			public void close() {
				synchronized (WorldFinderWaypoints.class) {
					if (isActive(descriptor)) {
						PROVIDERS.remove(descriptor.id());
					}
				}
			}
		};
	}

	public static synchronized Optional<WaypointProvider> provider(String id) {
		return Optional.ofNullable(PROVIDERS.get(id)).map(WaypointProviderDescriptor::provider);
	}

	/**
	 * Whether a descriptor from {@link #descriptors()} still stands for a live registration; once
	 * closed it stays inactive, even if the same provider registers again.
	 */
	public static synchronized boolean isActive(WaypointProviderDescriptor descriptor) {
		return PROVIDERS.get(descriptor.id()) == descriptor;
	}

	/**
	 * Snapshot of the registered providers in registration order.
	 */
	public static synchronized List<WaypointProviderDescriptor> descriptors() {
		return List.copyOf(PROVIDERS.values());
	}
}
