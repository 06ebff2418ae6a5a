package fr.belvalia.worldfinder.api.waypoint;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Objects;

/**
 * A waypoint to create or share: name, dimension, block position and color (ARGB).
 */
public record WaypointRequest(String name, WorldDimension dimension, int blockX, int blockY, int blockZ, int color) {
	public WaypointRequest {
		Objects.requireNonNull(name, "name");
		Objects.requireNonNull(dimension, "dimension");
	}
}
