package fr.belvalia.worldfinder.api.world;

/**
 * The vanilla dimensions the map can show.
 */
public enum WorldDimension {
	OVERWORLD,
	NETHER,
	END
}
