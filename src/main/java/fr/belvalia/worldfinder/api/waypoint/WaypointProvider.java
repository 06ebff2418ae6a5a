package fr.belvalia.worldfinder.api.waypoint;

/**
 * Provider for creating or sharing a waypoint from a WorldFinder result row.
 */
public interface WaypointProvider {
	/**
	 * Stable identifier, ideally namespaced like {@code example-mod:voxelmap}.
	 */
	String id();

	/**
	 * Text shown in the context menu.
	 */
	String displayName();

	/**
	 * Returns whether creating a waypoint from this request is valid.
	 */
	default boolean canCreateWaypoint(WaypointRequest request) {
		// Every request is accepted unless a provider overrides this check.
		return true;
	}

	/**
	 * Creates the provider's waypoint representation.
	 */
	boolean createWaypoint(WaypointRequest request);

	/**
	 * Reports whether {@link #shareWaypoint(WaypointRequest)} should be available.
	 * Returns `false` by default.
	 */
	default boolean hasShareRecipients() {
		return false;
	}

	/**
	 * Shares the waypoint represented by the request with configured recipients.
	 */
	default boolean shareWaypoint(WaypointRequest request) {
		// Reports failure by default, so a provider that enables sharing must also override this.
		return false;
	}
}
