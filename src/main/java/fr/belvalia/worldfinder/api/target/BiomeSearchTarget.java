package fr.belvalia.worldfinder.api.target;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Objects;

/**
 * A biome offered in the biome filter list, with its map color.
 *
 * @param id namespaced biome id, also the id resolvers return
 * @param argbColor map color, ARGB
 */
public record BiomeSearchTarget(String id, String displayName, WorldDimension dimension, Layer layer, int argbColor) {
	/**
	 * Where the biome lies in the column.
	 */
	public enum Layer {
		SURFACE,
		UNDERGROUND
	}

	public BiomeSearchTarget {
		NamespacedId.requireValid(id);
		Objects.requireNonNull(displayName, "displayName");
		Objects.requireNonNull(dimension, "dimension");
		Objects.requireNonNull(layer, "layer");
	}
}
