/*
 * Builds the vanilla biome entries of the filter list from fixed path lists. Each path gets the
 * minecraft namespace, a readable label from formatBiomeName and a color from VanillaBiomePalette.
 * The catalog keeps the order of the add calls: Overworld surface, then Overworld caves when the
 * generation profile knows its Overworld revision, then the Nether, then the End. formatBiomeName
 * accepts any id or bare path, so it can label biomes outside this catalog too.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.common.worldgen.BiomeGenerationProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the biome filter list: a namespaced biome id, its readable label, the dimension and
 * layer it lies in, and its opaque ARGB map color.
 */
public record BiomePreset(String id, String label, WorldDimension dimension, BiomeSearchTarget.Layer layer, int color) {
    /**
     * Bare paths; addVanilla adds the minecraft namespace, so each entry must be a valid lowercase
     * path.
     */
    private static final List<String> OVERWORLD_SURFACE = List.of(
            "badlands", "bamboo_jungle", "beach", "birch_forest", "cherry_grove", "cold_ocean", "dark_forest",
            "deep_cold_ocean", "deep_frozen_ocean", "deep_lukewarm_ocean", "deep_ocean", "desert",
            "eroded_badlands", "flower_forest", "forest", "frozen_ocean", "frozen_peaks", "frozen_river", "grove",
            "ice_spikes", "jagged_peaks", "jungle", "lukewarm_ocean", "mangrove_swamp", "meadow",
            "mushroom_fields", "ocean", "old_growth_birch_forest", "old_growth_pine_taiga",
            "old_growth_spruce_taiga", "pale_garden", "plains", "river", "savanna", "savanna_plateau",
            "snowy_beach", "snowy_plains", "snowy_slopes", "snowy_taiga", "sparse_jungle", "stony_peaks",
            "stony_shore", "sunflower_plains", "swamp", "taiga", "warm_ocean", "windswept_forest",
            "windswept_gravelly_hills", "windswept_hills", "windswept_savanna", "wooded_badlands");
    /**
     * Underground-layer biomes, the only entries that depend on the generation profile.
     */
    private static final List<String> OVERWORLD_CAVES = List.of("deep_dark", "dripstone_caves", "lush_caves");
    private static final List<String> NETHER = List.of(
            "basalt_deltas", "crimson_forest", "nether_wastes", "soul_sand_valley", "warped_forest");
    private static final List<String> END = List.of(
            "end_barrens", "end_highlands", "end_midlands", "small_end_islands", "the_end");

    /**
     * The vanilla biomes of each dimension, Overworld first, with palette colors. Cave biomes are
     * listed only when the profile knows its Overworld revision, whose underground layers show them.
     */
    public static List<BiomePreset> vanillaCatalog(BiomeGenerationProfile profile) {
        List<BiomePreset> catalog = new ArrayList<>();
        addVanilla(catalog, OVERWORLD_SURFACE, WorldDimension.OVERWORLD, BiomeSearchTarget.Layer.SURFACE);
        // Without a known revision these three cave biomes are left out.
        if (profile.knownOverworldRevision().isPresent()) {
            addVanilla(catalog, OVERWORLD_CAVES, WorldDimension.OVERWORLD, BiomeSearchTarget.Layer.UNDERGROUND);
        }
        addVanilla(catalog, NETHER, WorldDimension.NETHER, BiomeSearchTarget.Layer.SURFACE);
        addVanilla(catalog, END, WorldDimension.END, BiomeSearchTarget.Layer.SURFACE);
        // Returns an unmodifiable copy, so callers cannot change the catalog through it.
        return List.copyOf(catalog);
    }

    private static void addVanilla(List<BiomePreset> catalog, List<String> paths, WorldDimension dimension,
            BiomeSearchTarget.Layer layer) {
        for (String path : paths) {
            String id = "minecraft:" + path;
            // The label is built from the bare path, while the preset id and the palette lookup
            // use the namespaced id.
            catalog.add(new BiomePreset(id, formatBiomeName(path), dimension, layer, VanillaBiomePalette.color(id)));
        }
    }

    public static String formatBiomeName(String biomeId) {
        // Drops everything up to the first colon; without a colon the whole string is the path, so
        // "minecraft:old_growth_pine_taiga" and "old_growth_pine_taiga" both give "Old Growth Pine
        // Taiga".
        int separator = biomeId.indexOf(':');
        String path = separator >= 0 ? biomeId.substring(separator + 1) : biomeId;
        String[] words = path.split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            // Leading, trailing or doubled underscores leave empty pieces, which are skipped, so
            // "a__b" gives "A B" with one space.
            if (word.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            // Only the first letter is raised; the rest of the word keeps its case.
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }
}
