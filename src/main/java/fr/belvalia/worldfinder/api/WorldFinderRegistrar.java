/*
 * Facade through which an add-on hands over its biome search targets, structure search targets and
 * worldgen resolvers, one item per call.
 */
package fr.belvalia.worldfinder.api;

import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.world.WorldgenResolver;

/**
 * Registration facade handed to add-ons in {@link WorldFinderAddon#register(WorldFinderRegistrar)}.
 */
public interface WorldFinderRegistrar {
	void registerBiome(BiomeSearchTarget target);

	void registerStructure(StructureSearchTarget target);

	void registerResolver(WorldgenResolver resolver);
}
