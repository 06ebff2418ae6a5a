package fr.belvalia.worldfinder.common.map;

/** The biome found at one sampled block. */
public record BiomeSample(String biomeId) {
}
