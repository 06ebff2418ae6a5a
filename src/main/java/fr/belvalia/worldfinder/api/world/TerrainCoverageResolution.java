/*
 * Names four terrain coverage resolutions; only the constants are declared, with no behaviour.
 */
package fr.belvalia.worldfinder.api.world;

public enum TerrainCoverageResolution {
	UNKNOWN,
	SAMPLE_POINT,
	CHUNK_CENTER,
	END_ISLAND_TOPOLOGY
}
