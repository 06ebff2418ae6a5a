package fr.belvalia.worldfinder.api.waypoint;

/**
 * Handle allowing an add-on to unregister its provider.
 */
public interface WaypointRegistration extends AutoCloseable {
	String providerId();

	boolean active();

	/**
	 * Redeclared without a checked exception, so callers need no catch block.
	 */
	@Override
	void close();
}
