package fr.belvalia.worldfinder.common.map;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Optional;

/** Places the player on the map of a dimension, which may be another one than the player's. */
public final class PlayerPositionProjection {
	/** One Nether block spans eight Overworld blocks. */
	private static final double NETHER_SCALE = 8.0;

	private PlayerPositionProjection() {
	}

	/**
	 * The player's position on the map plane. Overworld and Nether positions are scaled into each
	 * other; the End has no counterpart, so it only shows an End player, and an End player appears on
	 * no other map.
	 */
	public static Optional<Position> project(double blockX, double blockZ, WorldDimension playerDimension,
			WorldDimension mapDimension) {
		if (playerDimension == mapDimension) {
			return Optional.of(new Position(blockX, blockZ));
		}
		if (playerDimension == WorldDimension.OVERWORLD && mapDimension == WorldDimension.NETHER) {
			return Optional.of(new Position(blockX / NETHER_SCALE, blockZ / NETHER_SCALE));
		}
		if (playerDimension == WorldDimension.NETHER && mapDimension == WorldDimension.OVERWORLD) {
			return Optional.of(new Position(blockX * NETHER_SCALE, blockZ * NETHER_SCALE));
		}
		return Optional.empty();
	}

	/** Block coordinates on the map plane, not rounded. */
	public record Position(double blockX, double blockZ) {
	}
}
