package fr.belvalia.worldfinder.api.target;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Objects;

/**
 * A structure offered in the structure filter list; its markers come from worldgen resolvers.
 *
 * @param id namespaced structure id, also the id of the resolvers' structure queries
 */
public record StructureSearchTarget(String id, String displayName, WorldDimension dimension) {
	public StructureSearchTarget {
		NamespacedId.requireValid(id);
		Objects.requireNonNull(displayName, "displayName");
		Objects.requireNonNull(dimension, "dimension");
	}
}
