package fr.belvalia.worldfinder.api.world;

/**
 * Chooses which Y a column's biome lookup uses: a fixed level or the surface.
 */
public enum BiomeSamplingMode {
	/**
	 * Resolve the biome at a fixed Y level for the column.
	 */
	FIXED_Y,
	/**
	 * Resolve the biome at the column's top terrain position.
	 */
	SURFACE
}
