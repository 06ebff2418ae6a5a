/*
 * Holds the biome ids that the overlay keeps coloured. Ids are canonicalized to lower case with a
 * default "minecraft:" namespace both when stored and when queried, so "Plains" matches
 * "minecraft:plains". An empty selection means no filter at all.
 */
package fr.belvalia.worldfinder.client.map;

import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/** Immutable set of map-overlay biomes that the panel should paint. */
public record BiomeFilterSelection(Set<String> biomeIds) {
    private static final BiomeFilterSelection NONE = new BiomeFilterSelection(Set.of());

    public BiomeFilterSelection {
        Objects.requireNonNull(biomeIds, "biomeIds");
        if (biomeIds.isEmpty()) {
            biomeIds = Set.of();
        } else {
            // The TreeSet merges ids that share a canonical form, such as "plains" and
            // "MINECRAFT:plains", and keeps the stored ids sorted.
            TreeSet<String> canonicalIds = new TreeSet<>();
            for (String biomeId : biomeIds) {
                Objects.requireNonNull(biomeId, "biomeId");
                if (biomeId.isBlank()) {
                    throw new IllegalArgumentException(
                            "A biome filter identifier cannot be blank"
                    );
                }
                canonicalIds.add(canonicalBiomeId(biomeId));
            }
            biomeIds = Collections.unmodifiableSet(canonicalIds);
        }
    }

    public static BiomeFilterSelection none() {
        return NONE;
    }

    public static BiomeFilterSelection of(Set<String> biomeIds) {
        Objects.requireNonNull(biomeIds, "biomeIds");
        // Empty input reuses the shared instance instead of building a new record.
        return biomeIds.isEmpty() ? NONE : new BiomeFilterSelection(biomeIds);
    }

    public static BiomeFilterSelection of(String biomeId) {
        return new BiomeFilterSelection(Set.of(Objects.requireNonNull(biomeId, "biomeId")));
    }

    public boolean active() {
        return !biomeIds.isEmpty();
    }

    public boolean includes(String biomeId) {
        return biomeId != null
                && !biomeId.isBlank()
                && biomeIds.contains(canonicalBiomeId(biomeId));
    }

    public boolean keepsColor(String biomeId) {
        // When inactive, every biome keeps its color, including null or blank ids.
        return !active() || includes(biomeId);
    }

    /** Lower-cases the identifier and applies the vanilla namespace default. */
    private static String canonicalBiomeId(String biomeId) {
        String normalized = biomeId.toLowerCase(Locale.ROOT);
        // Any colon counts as a namespace, so "mod:x" is kept while "x" becomes "minecraft:x".
        return normalized.indexOf(':') >= 0 ? normalized : "minecraft:" + normalized;
    }
}
