package fr.belvalia.worldfinder.common.map;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Seed map queries, answered asynchronously.
 */
public interface SeedMapService {
	/** Samples the biome at one block coordinate of a seed and dimension. */
	CompletableFuture<Optional<BiomeSample>> biomeAt(long seed, WorldDimension dimension, int blockX, int blockY, int blockZ);

	/**
	 * Locates structures within a viewport.
	 */
	CompletableFuture<List<StructureMarker>> structuresIn(long seed, WorldDimension dimension, MapViewport viewport,
			int maxMarkers, int searchLimit);

	/**
	 * Samples a tile of biome data.
	 */
	CompletableFuture<int[]> biomeTile(long seed, WorldDimension dimension, int tileX, int tileZ, int width, int depth);
}
