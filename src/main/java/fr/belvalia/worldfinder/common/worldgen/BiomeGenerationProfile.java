package fr.belvalia.worldfinder.common.worldgen;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Objects;
import java.util.Optional;

/**
 * Biome generation of one vanilla version: the semantics of each dimension's biome source, and the
 * Overworld revision when it is a known one.
 *
 * @param overworldRevision null when the Overworld's shape is not a known revision
 */
public record BiomeGenerationProfile(
        GenerationSemanticsId overworld,
        GenerationSemanticsId nether,
        GenerationSemanticsId end,
        VanillaOverworldRevision overworldRevision
) {
    public BiomeGenerationProfile {
        Objects.requireNonNull(overworld, "overworld");
        Objects.requireNonNull(nether, "nether");
        Objects.requireNonNull(end, "end");
    }

    public GenerationSemanticsId forDimension(WorldDimension dimension) {
        return switch (dimension) {
            case OVERWORLD -> overworld;
            case NETHER -> nether;
            case END -> end;
        };
    }

    public Optional<VanillaOverworldRevision> knownOverworldRevision() {
        return Optional.ofNullable(overworldRevision);
    }
}
