package fr.belvalia.worldfinder.api.world;

/**
 * Capabilities a worldgen resolver can provide.
 */
public enum WorldgenCapability {
	/**
	 * Point biome lookups.
	 */
	POINT_BIOMES,
	/**
	 * Region biome map generation.
	 */
	REGION_BIOMES,
	/**
	 * Terrain-aware coverage predicates.
	 */
	TERRAIN_COVERAGE,
	/**
	 * Structure footprints and marker coordinates.
	 */
	STRUCTURES
}
