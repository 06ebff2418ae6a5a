package fr.belvalia.worldfinder.common.map;

import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;

import java.util.Map;
import java.util.Objects;

/**
 * Identity of one square biome tile: tileSize × tileSize samples, sampleStep blocks apart, so tile
 * (tileX, tileZ) covers sampleStep × tileSize blocks per side. Every input that changes the samples
 * is part of the key.
 */
public record BiomeTileKey(
		long seed,
		WorldDimension dimension,
		int sampleY,
		BiomeSamplingMode samplingMode,
		int sampleStep,
		int tileX,
		int tileZ,
		int tileSize,
		WorldgenProfile worldgenProfile,
		boolean integratedServer,
		Map<String, String> resolverAttributes
) {
	public BiomeTileKey {
		Objects.requireNonNull(dimension, "dimension");
		Objects.requireNonNull(samplingMode, "samplingMode");
		Objects.requireNonNull(worldgenProfile, "worldgenProfile");
		if (sampleStep <= 0 || tileSize <= 0) {
			throw new IllegalArgumentException("Biome tile step and size must be positive");
		}
		// A snapshot, so a later change to the caller's map cannot change the key's equality.
		resolverAttributes = Map.copyOf(resolverAttributes);
	}

	/** Block X of the tile's first sample: tile -1 at step 4 and size 96 starts at -384. */
	public int originBlockX() {
		return origin(tileX);
	}

	public int originBlockZ() {
		return origin(tileZ);
	}

	private int origin(int tile) {
		// Computed in long and saturated, so tiles beyond the int block range do not wrap around.
		return Math.clamp((long) tile * sampleStep * tileSize, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}
}
