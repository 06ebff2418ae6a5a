package fr.belvalia.worldfinder.common.map;

import fr.belvalia.worldfinder.api.world.CancellationToken;

/** Produces the samples of a biome tile; runs on background workers. */
public interface BiomeTileGenerator {
	BiomeTile generate(BiomeTileKey key);

	/** Throws {@link java.util.concurrent.CancellationException} once the token is cancelled. */
	BiomeTile generate(BiomeTileKey key, CancellationToken cancellationToken);
}
