package fr.belvalia.worldfinder.api;

/**
 * Extension point implemented by WorldFinder add-ons.
 */
public interface WorldFinderAddon {
	/**
	 * Stable identifier of the add-on.
	 */
	String id();

	/**
	 * Human-readable name; defaults to {@link #id()}.
	 */
	default String displayName() {
		// Add-ons that do not override this show their id as the name.
		return id();
	}

	/**
	 * Registers the add-on's targets and resolvers.
	 */
	void register(WorldFinderRegistrar registrar);
}
