package fr.belvalia.worldfinder.api.world;

import java.util.List;
import java.util.Set;

/**
 * Answers biome and structure queries for worlds the built-in generation cannot reproduce.
 * Resolvers are asked in registration order; the first handled result wins. A resolver is asked
 * only for the {@link #capabilities()} it declares.
 */
public interface WorldgenResolver {
	/**
	 * Stable identifier, used in diagnostics.
	 */
	String id();

	Set<WorldgenCapability> capabilities();

	/**
	 * Resolves the biome id at one position ({@link WorldgenCapability#POINT_BIOMES}).
	 */
	default ResolverResult<String> resolveBiome(BiomeQuery query) {
		return ResolverResult.unhandled();
	}

	/**
	 * Resolves a whole grid of biomes at once ({@link WorldgenCapability#REGION_BIOMES}).
	 */
	default ResolverResult<BiomeRegion> resolveBiomeRegion(BiomeRegionQuery query) {
		return ResolverResult.unhandled();
	}

	/**
	 * Finds the structures of the query's target ({@link WorldgenCapability#STRUCTURES}).
	 */
	default ResolverResult<List<StructureResult>> resolveStructures(StructureQuery query) {
		return ResolverResult.unhandled();
	}
}
