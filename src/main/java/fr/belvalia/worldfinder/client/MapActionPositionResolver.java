/*
 * Chooses the Y for a map action. An exact Y yields one block above it, marked safe. Otherwise a
 * known seed outside the Nether uses the surface supplier plus one. In the End, terrain must also
 * be present. Every other case, including a supplier throwing a RuntimeException, returns
 * fallbackY marked unsafe.
 */
package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

final class MapActionPositionResolver {
	private MapActionPositionResolver() {
	}

	static Result resolve(Integer exactBlockY, WorldDimension dimension,
						  boolean seedAvailable, IntSupplier surfaceY,
						  BooleanSupplier terrainPresent, int fallbackY) {
		Objects.requireNonNull(dimension, "dimension");
		Objects.requireNonNull(surfaceY, "surfaceY");
		Objects.requireNonNull(terrainPresent, "terrainPresent");
		if (exactBlockY != null) {
			return new Result(oneAbove(exactBlockY), true);
		}
		if (seedAvailable && dimension != WorldDimension.NETHER) {
			try {
				if (dimension == WorldDimension.END && !terrainPresent.getAsBoolean()) {
					return new Result(fallbackY, false);
				}
				return new Result(oneAbove(surfaceY.getAsInt()), true);
			} catch (RuntimeException ignored) {
				return new Result(fallbackY, false);
			}
		}
		return new Result(fallbackY, false);
	}

	/**
	 * The long sum keeps Integer.MAX_VALUE at MAX_VALUE instead of wrapping to MIN_VALUE.
	 */
	private static int oneAbove(int blockY) {
		return Math.clamp((long) blockY + 1L, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	record Result(int blockY, boolean safeTerrain) {
	}
}
