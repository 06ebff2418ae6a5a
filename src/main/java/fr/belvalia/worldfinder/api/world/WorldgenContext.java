package fr.belvalia.worldfinder.api.world;

import java.util.Map;
import java.util.Objects;

/**
 * The world a resolver query is about.
 *
 * @param integratedServer whether the world runs on this client's integrated server
 * @param attributes free-form session attributes, such as the loader and connection
 */
public record WorldgenContext(long seed, WorldDimension dimension, WorldgenProfile profile, boolean integratedServer,
		Map<String, String> attributes) {
	public WorldgenContext {
		Objects.requireNonNull(dimension, "dimension");
		Objects.requireNonNull(profile, "profile");
		attributes = Map.copyOf(attributes);
	}
}
