package fr.belvalia.worldfinder.api.world;

import java.util.Objects;

/**
 * A grid of {@code width} x {@code height} biome samples, {@code sampleStep} blocks apart, starting
 * at the origin block.
 */
public record BiomeRegionQuery(WorldgenContext context, int originBlockX, int originBlockZ, int width, int height,
		int sampleStep, int sampleY, BiomeSamplingMode samplingMode, CancellationToken cancellationToken) {
	public BiomeRegionQuery {
		Objects.requireNonNull(context, "context");
		Objects.requireNonNull(samplingMode, "samplingMode");
		Objects.requireNonNull(cancellationToken, "cancellationToken");
	}
}
