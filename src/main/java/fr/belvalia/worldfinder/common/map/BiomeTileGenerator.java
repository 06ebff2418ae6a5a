package fr.belvalia.worldfinder.common.map;

import fr.belvalia.worldfinder.api.world.CancellationToken;

/** Produces the samples of a biome tile; runs on background workers. */
public interface BiomeTileGenerator {
	default BiomeTile generate(BiomeTileKey key) {
		return generate(key, CancellationToken.NONE);
	}

	/** Throws {@link java.util.concurrent.CancellationException} once the token is cancelled. */
	BiomeTile generate(BiomeTileKey key, CancellationToken cancellationToken);
}
