package fr.belvalia.worldfinder.common.map;

import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;

import java.util.Objects;

/**
 * Which height the biome map shows: each column's surface, or one fixed Y level.
 *
 * @param y the fixed level; 0 and unused for the surface
 */
public record BiomeVerticalSelection(BiomeSamplingMode samplingMode, int y) {
	public BiomeVerticalSelection {
		Objects.requireNonNull(samplingMode, "samplingMode");
		if (samplingMode == BiomeSamplingMode.SURFACE) {
			y = 0;
		}
	}

	public static BiomeVerticalSelection surface() {
		return new BiomeVerticalSelection(BiomeSamplingMode.SURFACE, 0);
	}

	public static BiomeVerticalSelection fixedY(int y) {
		return new BiomeVerticalSelection(BiomeSamplingMode.FIXED_Y, y);
	}

	public boolean isFixedY() {
		return samplingMode == BiomeSamplingMode.FIXED_Y;
	}

	/** The Y a query uses: the fixed level, or for the surface the given nominal surface Y. */
	public int queryY(int nominalSurfaceY) {
		return isFixedY() ? y : nominalSurfaceY;
	}
}
