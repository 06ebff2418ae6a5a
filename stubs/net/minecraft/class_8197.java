// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList (class_8197): which biome a climate point gives.
package net.minecraft;

import java.util.List;

public final class class_8197 {
    static final List<String> OVERWORLD = List.of("plains", "sunflower_plains", "snowy_plains", "ice_spikes",
            "desert", "swamp", "mangrove_swamp", "forest", "flower_forest", "birch_forest", "dark_forest",
            "pale_garden", "old_growth_birch_forest", "old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga",
            "snowy_taiga", "savanna", "savanna_plateau", "windswept_hills", "windswept_gravelly_hills",
            "windswept_forest", "windswept_savanna", "jungle", "sparse_jungle", "bamboo_jungle", "badlands",
            "eroded_badlands", "wooded_badlands", "meadow", "cherry_grove", "grove", "snowy_slopes", "frozen_peaks",
            "jagged_peaks", "stony_peaks", "river", "frozen_river", "beach", "snowy_beach", "stony_shore",
            "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "ocean", "deep_ocean", "cold_ocean",
            "deep_cold_ocean", "frozen_ocean", "deep_frozen_ocean", "mushroom_fields", "dripstone_caves",
            "lush_caves", "deep_dark");
    static final List<String> NETHER = List.of("nether_wastes", "soul_sand_valley", "crimson_forest",
            "warped_forest", "basalt_deltas");
    /** The Nether's five climate points (temperature, humidity), in NETHER's order. */
    private static final float[][] NETHER_POINTS = {{0.0F, 0.0F}, {0.0F, -0.5F}, {0.4F, 0.0F}, {0.0F, 0.5F}, {-0.5F, 0.0F}};
    private static final String[][] MIDDLE = {
            {"snowy_plains", "snowy_plains", "snowy_plains", "snowy_taiga", "taiga"},
            {"plains", "plains", "forest", "taiga", "old_growth_spruce_taiga"},
            {"flower_forest", "plains", "forest", "birch_forest", "dark_forest"},
            {"savanna", "savanna", "forest", "jungle", "jungle"}};
    private static final String[][] MIDDLE_VARIANT = {
            {"ice_spikes", null, "snowy_taiga", null, null},
            {null, null, null, null, "old_growth_pine_taiga"},
            {"sunflower_plains", null, null, "old_growth_birch_forest", "pale_garden"},
            {null, null, "plains", "sparse_jungle", "bamboo_jungle"}};

    private final boolean nether;

    class_8197(boolean nether) {
        this.nether = nether;
    }

    List<String> biomes() {
        return nether ? NETHER : OVERWORLD;
    }

    /**
     * Minecraft picks the entry whose parameter ranges lie nearest the point across all six
     * climate values and the entries' offsets, while this stub sorts the point through fixed
     * thresholds, so its answers need not match the game's near biome borders.
     */
    String biomeAt(class_6544.class_6553 point) {
        float t = point.temperature() / 10000.0F;
        float h = point.humidity() / 10000.0F;
        return nether ? netherBiome(t, h) : overworldBiome(t, h, point.continentalness() / 10000.0F,
                point.erosion() / 10000.0F, point.depth() / 10000.0F, point.weirdness() / 10000.0F);
    }

    /** The nearest of five climate points, as the Nether's parameter list places them. */
    private static String netherBiome(float t, float h) {
        // This is the squared distance on temperature and humidity alone. Minecraft's lookup also
        // adds each entry's offset, which is nonzero for two Nether biomes, and this stub leaves
        // the offsets out.
        int best = 0;
        for (int i = 1; i < NETHER_POINTS.length; i++) {
            if (distance(NETHER_POINTS[i], t, h) < distance(NETHER_POINTS[best], t, h)) {
                best = i;
            }
        }
        return NETHER.get(best);
    }

    private static float distance(float[] point, float t, float h) {
        return (point[0] - t) * (point[0] - t) + (point[1] - h) * (point[1] - h);
    }

    private static String overworldBiome(float t, float h, float c, float e, float depth, float w) {
        int ti = band(t, -0.45F, -0.15F, 0.2F, 0.55F);
        int hi = band(h, -0.35F, -0.1F, 0.1F, 0.3F);
        if (depth > 0.9F && e < -0.2F) {
            return "deep_dark";
        }
        if (depth > 0.25F && h > 0.5F) {
            return "lush_caves";
        }
        if (depth > 0.25F && c > 0.6F) {
            return "dripstone_caves";
        }
        if (c < -0.95F) {
            return "mushroom_fields";
        }
        if (c < -0.19F) {
            boolean deep = c < -0.45F;
            String ocean = switch (ti) {
                case 0 -> "frozen_ocean";
                case 1 -> "cold_ocean";
                case 2 -> "ocean";
                case 3 -> "lukewarm_ocean";
                default -> "warm_ocean";
            };
            return deep && ti < 4 ? "deep_" + ocean : ocean;
        }
        if (c < -0.11F) {
            return ti == 0 ? "snowy_beach" : e > 0.5F ? "stony_shore" : ti == 4 ? "desert" : "beach";
        }
        if (Math.abs(w) < 0.05F && c < 0.3F) {
            return ti == 0 ? "frozen_river" : "river";
        }
        if (c > 0.3F && e < -0.4F) {
            return ti <= 1 ? (w > 0.0F ? "frozen_peaks" : "jagged_peaks") : ti >= 3 ? "stony_peaks" : "jagged_peaks";
        }
        if (c > 0.2F && e < -0.2F) {
            return ti <= 1 ? (hi >= 2 ? "grove" : "snowy_slopes") : ti == 2 && w > 0.3F ? "cherry_grove" : "meadow";
        }
        if (e > 0.55F && c > 0.1F) {
            return ti >= 3 ? "windswept_savanna" : hi >= 3 ? "windswept_forest"
                    : w > 0.0F ? "windswept_gravelly_hills" : "windswept_hills";
        }
        if (e > 0.45F && c < 0.1F && (ti == 2 || ti == 3)) {
            return ti == 3 ? "mangrove_swamp" : "swamp";
        }
        if (ti == 4) {
            return c <= 0.3F ? "desert" : hi >= 2 ? "wooded_badlands" : w > 0.0F ? "eroded_badlands" : "badlands";
        }
        if (ti == 3 && hi < 2 && c > 0.3F) {
            return "savanna_plateau";
        }
        String variant = w > 0.0F ? MIDDLE_VARIANT[ti][hi] : null;
        return variant != null ? variant : MIDDLE[ti][hi];
    }

    private static int band(float value, float... limits) {
        int index = 0;
        while (index < limits.length && value >= limits[index]) {
            index++;
        }
        return index;
    }
}
