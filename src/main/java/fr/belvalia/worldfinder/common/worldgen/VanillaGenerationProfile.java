package fr.belvalia.worldfinder.common.worldgen;

import java.util.Objects;

/** Everything the offline samplers need to know about one vanilla Minecraft version's generation. */
public record VanillaGenerationProfile(
        String minecraftVersion,
        GenerationSemanticsId semanticsId,
        BiomeGenerationProfile biomes,
        StructureBehaviorProfile structures
) {
    public VanillaGenerationProfile {
        Objects.requireNonNull(minecraftVersion, "minecraftVersion");
        Objects.requireNonNull(semanticsId, "semanticsId");
        Objects.requireNonNull(biomes, "biomes");
        Objects.requireNonNull(structures, "structures");
    }
}
