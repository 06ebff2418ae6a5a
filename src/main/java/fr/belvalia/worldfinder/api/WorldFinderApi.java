package fr.belvalia.worldfinder.api;

/**
 * Version information for the WorldFinder extension API.
 */
public final class WorldFinderApi {
	private static final int CURRENT_API_VERSION = 2;
	/**
	 * Current extension API version.
	 *
	 * @deprecated use {@link #apiVersion()} instead
	 */
	@Deprecated(forRemoval = false)
	public static final int API_VERSION = CURRENT_API_VERSION;

	private WorldFinderApi() {
	}

	/**
	 * Read at runtime, unlike the constant, which the Java compiler inlines into callers.
	 */
	public static int apiVersion() {
		return CURRENT_API_VERSION;
	}
}
