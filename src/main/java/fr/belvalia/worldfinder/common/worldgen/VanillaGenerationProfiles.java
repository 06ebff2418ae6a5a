/*
 * Maps each supported vanilla version string to a generation profile built once when the class
 * loads, and require looks a version up or throws UnsupportedWorldgenProfileException. Every
 * profile shares one semantics id between the version and its structure behaviour, derives a
 * separate id for each dimension's biomes, and uses the CAVES_AND_CLIFFS Overworld revision.
 */
package fr.belvalia.worldfinder.common.worldgen;

import java.util.Map;

/**
 * The vanilla versions whose generation the samplers implement. Semantics ids are
 * {@code worldfinder:vanilla/<version>}, with {@code /<dimension>} appended for a dimension's biomes.
 */
public final class VanillaGenerationProfiles {
    /**
     * Lookups are exact string matches, so a version such as "1.21" that is not a key here has no
     * profile.
     */
    private static final Map<String, VanillaGenerationProfile> PROFILES = Map.of(
            "1.21.1", profile("1.21.1"),
            "1.21.11", profile("1.21.11"));

    private VanillaGenerationProfiles() {
    }

    /** Throws {@link UnsupportedWorldgenProfileException} for a version no sampler implements. */
    public static VanillaGenerationProfile require(String minecraftVersion) {
        VanillaGenerationProfile profile = PROFILES.get(minecraftVersion);
        if (profile == null) {
            throw new UnsupportedWorldgenProfileException(
                    "No vanilla generation profile for Minecraft " + minecraftVersion);
        }
        return profile;
    }

    private static VanillaGenerationProfile profile(String minecraftVersion) {
        // For "1.21.1" the version id is worldfinder:vanilla/1.21.1, and the Overworld biome id is
        // worldfinder:vanilla/1.21.1/overworld.
        String semantics = "worldfinder:vanilla/" + minecraftVersion;
        GenerationSemanticsId semanticsId = new GenerationSemanticsId(semantics);
        return new VanillaGenerationProfile(
                minecraftVersion,
                semanticsId,
                new BiomeGenerationProfile(
                        new GenerationSemanticsId(semantics + "/overworld"),
                        new GenerationSemanticsId(semantics + "/the_nether"),
                        new GenerationSemanticsId(semantics + "/the_end"),
                        VanillaOverworldRevision.CAVES_AND_CLIFFS),
                new StructureBehaviorProfile(semanticsId));
    }
}
