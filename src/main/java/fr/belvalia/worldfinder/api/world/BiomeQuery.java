package fr.belvalia.worldfinder.api.world;

import java.util.Objects;

/**
 * One biome lookup at a block position; with {@link BiomeSamplingMode#SURFACE} the column's
 * surface replaces {@code blockY}.
 */
public record BiomeQuery(WorldgenContext context, int blockX, int blockY, int blockZ, BiomeSamplingMode samplingMode) {
	public BiomeQuery {
		Objects.requireNonNull(context, "context");
		Objects.requireNonNull(samplingMode, "samplingMode");
	}
}
