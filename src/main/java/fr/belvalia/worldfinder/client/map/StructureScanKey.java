package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.WorldDimension;

/** Stable identity of structures discovered in a native search cell. */
public record StructureScanKey(long seed, WorldDimension dimension,
                               int minChunkX, int maxChunkX,
                               int minChunkZ, int maxChunkZ) {}
