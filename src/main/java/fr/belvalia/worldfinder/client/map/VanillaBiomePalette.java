/*
 * Maps biome id strings to opaque ARGB map colors. A fixed table covers known ids, and any other
 * id gets a color derived from its string hash, so the same id always yields the same color from
 * run to run.
 */
package fr.belvalia.worldfinder.client.map;

import java.util.Map;

/** Map colors for vanilla biome ids, with a hash-derived fallback for unknown ids. */
public final class VanillaBiomePalette {
    /**
     * Immutable table built at class load. Map.ofEntries fails class initialization on a duplicate
     * key, and every value carries a 0xFF alpha byte, so all table colors are fully opaque.
     */
    private static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("minecraft:badlands", 0xFFC85A36), Map.entry("minecraft:bamboo_jungle", 0xFF3F7F28),
            Map.entry("minecraft:beach", 0xFFE5D28A), Map.entry("minecraft:birch_forest", 0xFF6B9D4D),
            Map.entry("minecraft:cherry_grove", 0xFFE5A9B5), Map.entry("minecraft:cold_ocean", 0xFF345B8C),
            Map.entry("minecraft:dark_forest", 0xFF284B2A), Map.entry("minecraft:deep_cold_ocean", 0xFF243F68),
            Map.entry("minecraft:deep_dark", 0xFF0D2A2E), Map.entry("minecraft:deep_frozen_ocean", 0xFF39587D),
            Map.entry("minecraft:deep_lukewarm_ocean", 0xFF275989), Map.entry("minecraft:deep_ocean", 0xFF1E3D6B),
            Map.entry("minecraft:desert", 0xFFDCCB85), Map.entry("minecraft:dripstone_caves", 0xFF8B6651),
            Map.entry("minecraft:eroded_badlands", 0xFFD66A3A), Map.entry("minecraft:flower_forest", 0xFF5C9B4A),
            Map.entry("minecraft:forest", 0xFF3F7D3A), Map.entry("minecraft:frozen_ocean", 0xFF6F91AE),
            Map.entry("minecraft:frozen_peaks", 0xFFD9E1E3), Map.entry("minecraft:frozen_river", 0xFF7FA9D1),
            Map.entry("minecraft:grove", 0xFF799787), Map.entry("minecraft:ice_spikes", 0xFFB9DCE3),
            Map.entry("minecraft:jagged_peaks", 0xFFB8BEC1), Map.entry("minecraft:jungle", 0xFF2E6B28),
            Map.entry("minecraft:lukewarm_ocean", 0xFF2F79A5), Map.entry("minecraft:lush_caves", 0xFF4F8D45),
            Map.entry("minecraft:mangrove_swamp", 0xFF3F6543), Map.entry("minecraft:meadow", 0xFF79A95F),
            Map.entry("minecraft:mushroom_fields", 0xFF8C5B84), Map.entry("minecraft:ocean", 0xFF3569A4),
            Map.entry("minecraft:old_growth_birch_forest", 0xFF7FA85B), Map.entry("minecraft:old_growth_pine_taiga", 0xFF486B43),
            Map.entry("minecraft:old_growth_spruce_taiga", 0xFF3B5E48), Map.entry("minecraft:pale_garden", 0xFF8FA48C),
            Map.entry("minecraft:plains", 0xFF7FAE54), Map.entry("minecraft:river", 0xFF3F75B5),
            Map.entry("minecraft:savanna", 0xFFB5A45C), Map.entry("minecraft:savanna_plateau", 0xFFA18F50),
            Map.entry("minecraft:snowy_beach", 0xFFDDE0CE), Map.entry("minecraft:snowy_plains", 0xFFE5EBEA),
            Map.entry("minecraft:snowy_slopes", 0xFFD0D9D9), Map.entry("minecraft:snowy_taiga", 0xFF6F8F83),
            Map.entry("minecraft:sparse_jungle", 0xFF4F7D37), Map.entry("minecraft:stony_peaks", 0xFF9A9A8C),
            Map.entry("minecraft:stony_shore", 0xFF8D8D80), Map.entry("minecraft:sunflower_plains", 0xFFA9C95D),
            Map.entry("minecraft:sulfur_caves", 0xFFC7B84C),
            Map.entry("minecraft:swamp", 0xFF4D6138), Map.entry("minecraft:taiga", 0xFF3B6A55),
            Map.entry("minecraft:warm_ocean", 0xFF2E91B2), Map.entry("minecraft:windswept_forest", 0xFF54704B),
            Map.entry("minecraft:windswept_gravelly_hills", 0xFF777773), Map.entry("minecraft:windswept_hills", 0xFF6F766D),
            Map.entry("minecraft:windswept_savanna", 0xFFC4AF64), Map.entry("minecraft:wooded_badlands", 0xFF9B683E),
            Map.entry("minecraft:basalt_deltas", 0xFF3E3638), Map.entry("minecraft:crimson_forest", 0xFF7B2431),
            Map.entry("minecraft:nether_wastes", 0xFF863B35), Map.entry("minecraft:soul_sand_valley", 0xFF5B493E),
            Map.entry("minecraft:warped_forest", 0xFF24736A), Map.entry("minecraft:the_end", 0xFFDED99C),
            Map.entry("minecraft:end_highlands", 0xFFC8C487), Map.entry("minecraft:end_midlands", 0xFFB5B176),
            Map.entry("minecraft:small_end_islands", 0xFF8B875B), Map.entry("minecraft:end_barrens", 0xFF77744F));

    /**
     * No instances; all access is through the static methods.
     */
    private VanillaBiomePalette() {
    }

    /**
     * Looks the id up in the table first. Otherwise each channel comes from a different shift of
     * String.hashCode, keeping red in 55..174, green in 70..199 and blue in 55..164 so fallback
     * colors avoid near-black and near-white. For a hash of 0x12345678: red is 55+96=151, green is
     * 70+36=106 and blue is 55+40=95, giving 0xFF976A5F. A null id throws NullPointerException
     * from the immutable map lookup.
     */
    public static int color(String biomeId) {
        Integer explicit = COLORS.get(biomeId);
        if (explicit != null) return explicit;
        int hash = biomeId.hashCode();
        // floorMod keeps red non-negative when the hash is negative; the unsigned shifts below
        // already give non-negative values.
        int red = 55 + Math.floorMod(hash, 120);
        int green = 70 + Math.floorMod(hash >>> 8, 130);
        int blue = 55 + Math.floorMod(hash >>> 16, 110);
        // Channels sit at bits 16, 8 and 0 under a full alpha byte, and each is below 256, so they
        // never overlap.
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Tells whether color would use the table rather than the hash fallback.
     */
    static boolean hasExplicitColor(String biomeId) {
        return COLORS.containsKey(biomeId);
    }
}
