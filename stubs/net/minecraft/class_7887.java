// Stand-in for Minecraft's BuiltinRegistries (class_7887): bootstraps the vanilla worldgen registries and biome tags.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class class_7887 {
    static final List<String> END = List.of("the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens");
    private static final String OCEANS = "deep_frozen_ocean deep_cold_ocean deep_ocean deep_lukewarm_ocean frozen_ocean ocean cold_ocean lukewarm_ocean warm_ocean";
    /** Vanilla biome tags: space-separated biome paths, "#" naming another tag. */
    static final Map<String, String> BIOME_TAGS = new LinkedHashMap<>();

    static {
        BIOME_TAGS.put("is_overworld", String.join(" ", class_8197.OVERWORLD));
        BIOME_TAGS.put("is_nether", String.join(" ", class_8197.NETHER));
        BIOME_TAGS.put("is_end", String.join(" ", END));
        BIOME_TAGS.put("is_ocean", OCEANS);
        BIOME_TAGS.put("is_deep_ocean", "deep_frozen_ocean deep_cold_ocean deep_ocean deep_lukewarm_ocean");
        BIOME_TAGS.put("is_beach", "beach snowy_beach");
        BIOME_TAGS.put("is_river", "river frozen_river");
        BIOME_TAGS.put("is_mountain", "meadow frozen_peaks jagged_peaks stony_peaks snowy_slopes cherry_grove");
        BIOME_TAGS.put("is_badlands", "badlands eroded_badlands wooded_badlands");
        BIOME_TAGS.put("is_hill", "windswept_hills windswept_forest windswept_gravelly_hills");
        BIOME_TAGS.put("is_taiga", "taiga snowy_taiga old_growth_pine_taiga old_growth_spruce_taiga");
        BIOME_TAGS.put("is_jungle", "jungle sparse_jungle bamboo_jungle");
        BIOME_TAGS.put("is_forest", "forest flower_forest birch_forest old_growth_birch_forest dark_forest pale_garden grove");
        BIOME_TAGS.put("is_savanna", "savanna savanna_plateau windswept_savanna");
        BIOME_TAGS.put("stronghold_biased_to", "plains sunflower_plains snowy_plains ice_spikes desert #is_forest #is_taiga"
                + " #is_savanna #is_hill #is_jungle #is_badlands #is_mountain jagged_peaks frozen_peaks stony_peaks"
                + " mushroom_fields dripstone_caves lush_caves");
        BIOME_TAGS.put("has_structure/village_plains", "plains meadow");
        BIOME_TAGS.put("has_structure/village_desert", "desert");
        BIOME_TAGS.put("has_structure/village_savanna", "savanna");
        BIOME_TAGS.put("has_structure/village_snowy", "snowy_plains");
        BIOME_TAGS.put("has_structure/village_taiga", "taiga");
        BIOME_TAGS.put("has_structure/pillager_outpost", "desert plains savanna snowy_plains taiga #is_mountain grove");
        BIOME_TAGS.put("has_structure/desert_pyramid", "desert");
        BIOME_TAGS.put("has_structure/jungle_temple", "bamboo_jungle jungle");
        BIOME_TAGS.put("has_structure/igloo", "snowy_taiga snowy_plains snowy_slopes");
        BIOME_TAGS.put("has_structure/swamp_hut", "swamp");
        BIOME_TAGS.put("has_structure/woodland_mansion", "dark_forest pale_garden");
        BIOME_TAGS.put("has_structure/ocean_monument", "#is_deep_ocean");
        BIOME_TAGS.put("has_structure/ocean_ruin_cold", "frozen_ocean cold_ocean ocean deep_frozen_ocean deep_cold_ocean deep_ocean");
        BIOME_TAGS.put("has_structure/ocean_ruin_warm", "lukewarm_ocean warm_ocean deep_lukewarm_ocean");
        BIOME_TAGS.put("has_structure/shipwreck", "#is_ocean");
        BIOME_TAGS.put("has_structure/shipwreck_beached", "#is_beach");
        BIOME_TAGS.put("has_structure/buried_treasure", "#is_beach");
        BIOME_TAGS.put("has_structure/mineshaft", "#is_ocean #is_river #is_beach #is_mountain #is_hill #is_taiga #is_jungle"
                + " #is_forest stony_shore mushroom_fields ice_spikes windswept_savanna desert savanna snowy_plains plains"
                + " sunflower_plains swamp mangrove_swamp savanna_plateau dripstone_caves lush_caves");
        BIOME_TAGS.put("has_structure/mineshaft_mesa", "#is_badlands");
        BIOME_TAGS.put("has_structure/ruined_portal_desert", "desert");
        BIOME_TAGS.put("has_structure/ruined_portal_jungle", "#is_jungle");
        BIOME_TAGS.put("has_structure/ruined_portal_swamp", "swamp mangrove_swamp");
        BIOME_TAGS.put("has_structure/ruined_portal_mountain", "#is_badlands #is_hill savanna_plateau windswept_savanna stony_shore #is_mountain");
        BIOME_TAGS.put("has_structure/ruined_portal_ocean", "#is_ocean");
        BIOME_TAGS.put("has_structure/ruined_portal_standard", "#is_beach #is_river #is_taiga #is_forest mushroom_fields"
                + " ice_spikes dripstone_caves lush_caves savanna snowy_plains plains sunflower_plains");
        BIOME_TAGS.put("has_structure/ruined_portal_nether", "#is_nether");
        BIOME_TAGS.put("has_structure/ancient_city", "deep_dark");
        BIOME_TAGS.put("has_structure/trail_ruins", "taiga snowy_taiga old_growth_pine_taiga old_growth_spruce_taiga old_growth_birch_forest jungle");
        BIOME_TAGS.put("has_structure/trial_chambers", String.join(" ", class_8197.OVERWORLD.stream().filter(id -> !id.equals("deep_dark")).toList()));
        BIOME_TAGS.put("has_structure/stronghold", "#is_overworld");
        BIOME_TAGS.put("has_structure/nether_fortress", "#is_nether");
        BIOME_TAGS.put("has_structure/bastion_remnant", "crimson_forest nether_wastes soul_sand_valley warped_forest");
        BIOME_TAGS.put("has_structure/nether_fossil", "soul_sand_valley");
        BIOME_TAGS.put("has_structure/end_city", "end_highlands end_midlands");
    }

    private class_7887() {
    }

    /** Biome paths of a tag, nested tags resolved. */
    static Set<String> tagMembers(String tag) {
        Set<String> members = new LinkedHashSet<>();
        for (String entry : BIOME_TAGS.get(tag).split(" ")) {
            if (entry.startsWith("#")) {
                members.addAll(tagMembers(entry.substring(1)));
            } else {
                members.add(entry);
            }
        }
        return members;
    }

    /**
     * Fills each registry with only a few entries, unlike Minecraft, which bootstraps every
     * vanilla worldgen entry; here only four End placed features exist, and only three biomes
     * carry any of them.
     */
    public static class_7225.class_7874 method_46817() {
        List<class_2378<?>> registries = new ArrayList<>(List.of(class_7923.field_41175));
        class_2370<class_2874> dimensionTypes = new class_2370<>(class_7924.field_41241, "stable");
        register(dimensionTypes, class_7134.field_37666, new class_2874(-64, 384));
        register(dimensionTypes, class_7134.field_37667, new class_2874(0, 256));
        register(dimensionTypes, class_7134.field_37668, new class_2874(0, 256));
        class_2370<class_5284> settings = new class_2370<>(class_7924.field_41243, "stable");
        register(settings, class_5284.field_26355, new class_5284(new class_5309(-64, 384, 1, 2),
                class_2246.field_10340.method_9564(), class_2246.field_10382.method_9564(), 63));
        register(settings, class_5284.field_26357, new class_5284(new class_5309(0, 128, 1, 2),
                class_2246.field_10515.method_9564(), class_2246.field_10164.method_9564(), 32));
        register(settings, class_5284.field_26358, new class_5284(new class_5309(0, 128, 2, 1),
                class_2246.field_10471.method_9564(), class_2246.field_10124.method_9564(), 0));
        class_2370<class_6796> features = new class_2370<>(class_7924.field_41245, "stable");
        Map<String, class_6880<class_6796>> feature = new HashMap<>();
        for (String id : List.of("end_spike", "end_gateway_return", "chorus_plant", "end_island")) {
            feature.put(id, register(features, key(class_7924.field_41245, id), new class_6796(id)));
        }
        class_2370<class_1959> biomes = new class_2370<>(class_7924.field_41236, "stable");
        List<String> all = new ArrayList<>(class_8197.OVERWORLD);
        all.addAll(class_8197.NETHER);
        all.addAll(END);
        for (String id : all) {
            List<class_6885<class_6796>> steps = new ArrayList<>();
            // Biomes other than these three get no decoration steps here, whereas Minecraft's
            // biomes list features for their generation steps.
            String[] byStep = switch (id) {
                case "the_end" -> new String[]{"", "", "", "", "end_spike"};
                case "end_highlands" -> new String[]{"", "", "", "", "end_gateway_return", "", "", "", "", "chorus_plant"};
                case "small_end_islands" -> new String[]{"end_island"};
                default -> new String[0];
            };
            for (String step : byStep) {
                steps.add(class_6885.method_40242(step.isEmpty() ? List.of() : List.of(feature.get(step))));
            }
            register(biomes, key(class_7924.field_41236, id), new class_1959(new class_5485(steps)));
        }
        class_2370<class_8197> parameterLists = new class_2370<>(class_7924.field_42360, "stable");
        class_6880<class_8197> overworldParameters = register(parameterLists, class_8198.field_42992, new class_8197(false));
        class_6880<class_8197> netherParameters = register(parameterLists, class_8198.field_42991, new class_8197(true));
        class_2370<class_3785> pools = new class_2370<>(class_7924.field_41249, "stable");
        class_2370<class_3195> structures = new class_2370<>(class_7924.field_41246, "stable");
        Map<String, class_6880<class_3195>> structure = new HashMap<>();
        String[] table = {
                "pillager_outpost pillager_outpost jigsaw surface 8 pillager_outpost/base_plates pillager_outpost/base_plate",
                "mineshaft mineshaft plain 30 20", "mineshaft_mesa mineshaft_mesa plain 50 20",
                "mansion woodland_mansion plain surface 30", "jungle_pyramid jungle_temple plain surface 6",
                "desert_pyramid desert_pyramid plain surface 10", "igloo igloo igloo surface 4",
                "shipwreck shipwreck plain surface 5", "shipwreck_beached shipwreck_beached plain surface 5",
                "swamp_hut swamp_hut plain surface 4", "stronghold stronghold plain 30 24",
                "monument ocean_monument plain surface 29", "ocean_ruin_cold ocean_ruin_cold plain surface 6",
                "ocean_ruin_warm ocean_ruin_warm plain surface 6", "fortress nether_fortress fortress 64 9",
                "nether_fossil nether_fossil plain 40 4", "end_city end_city end_city surface 6",
                "buried_treasure buried_treasure plain surface 1",
                "bastion_remnant bastion_remnant jigsaw 33 16 bastion/starts bastion/units/air_base"
                        + " bastion/hoglin_stable/air_base bastion/treasure/big_air_full bastion/bridge/starting_pieces/entrance_base",
                "village_plains village_plains jigsaw surface 12 village/plains/town_centers"
                        + " village/plains/town_centers/plains_fountain_01 village/plains/town_centers/plains_meeting_point_1",
                "village_desert village_desert jigsaw surface 12 village/desert/town_centers village/desert/town_centers/desert_meeting_point_1",
                "village_savanna village_savanna jigsaw surface 12 village/savanna/town_centers village/savanna/town_centers/savanna_meeting_point_1",
                "village_snowy village_snowy jigsaw surface 12 village/snowy/town_centers village/snowy/town_centers/snowy_meeting_point_1",
                "village_taiga village_taiga jigsaw surface 12 village/taiga/town_centers village/taiga/town_centers/taiga_meeting_point_1",
                "ruined_portal ruined_portal_standard plain surface 5", "ruined_portal_desert ruined_portal_desert plain surface 5",
                "ruined_portal_jungle ruined_portal_jungle plain surface 5", "ruined_portal_swamp ruined_portal_swamp plain surface 5",
                "ruined_portal_mountain ruined_portal_mountain plain surface 5", "ruined_portal_ocean ruined_portal_ocean plain surface 5",
                "ruined_portal_nether ruined_portal_nether plain 48 5",
                "ancient_city ancient_city jigsaw -51 30 ancient_city/city_center ancient_city/city_center/city_center_1",
                "trail_ruins trail_ruins jigsaw surface 10 trail_ruins/tower trail_ruins/tower/tower_1",
                "trial_chambers trial_chambers jigsaw -30 16 trial_chambers/chamber/end trial_chambers/chamber/end_1"};
        for (String row : table) {
            String[] cell = row.split(" ");
            class_6862<class_1959> tag = class_6862.method_40092(class_7924.field_41236, class_2960.method_60656("has_structure/" + cell[1]));
            class_6885<class_1959> allowed = class_6885.named(tag, class_1966.holders(biomes, tagMembers("has_structure/" + cell[1])));
            class_6880<class_3785> pool = null;
            if (cell.length > 5) {
                List<class_3784> elements = new ArrayList<>();
                for (int i = 6; i < cell.length; i++) {
                    elements.add(new class_3784(class_2960.method_60656(cell[i])));
                }
                pool = register(pools, key(class_7924.field_41249, cell[5]), new class_3785(elements));
            }
            int y = cell[3].equals("surface") ? Integer.MIN_VALUE : Integer.parseInt(cell[3]);
            class_3195 value = cell[2].equals("end_city") ? new class_3021(allowed)
                    : new class_3195(allowed, cell[2], pool, y, Integer.parseInt(cell[4]));
            structure.put(cell[0], register(structures, key(class_7924.field_41246, cell[0]), value));
        }
        class_2370<class_7059> sets = new class_2370<>(class_7924.field_41248, "stable");
        // Registers only the stronghold set, so the other structures above have no placement here;
        // Minecraft has a structure set for each of them.
        register(sets, key(class_7924.field_41248, "strongholds"), new class_7059(
                List.of(new class_7059.class_7060(structure.get("stronghold"), 1)),
                new class_6871(32, 3, 128, class_6885.named(class_6908.field_37395, class_1966.holders(biomes, tagMembers("stronghold_biased_to"))))));
        class_2370<class_7145> presets = new class_2370<>(class_7924.field_41250, "stable");
        // Registers only the normal preset, while Minecraft also registers presets such as flat,
        // large biomes, amplified, single biome and debug.
        register(presets, class_5317.field_25050, new class_7145(() -> Map.of(
                class_5363.field_25412, new class_5363(dimensionTypes.method_46747(class_7134.field_37666),
                        new class_3754(new class_4766(overworldParameters, biomes), settings.method_46747(class_5284.field_26355))),
                class_5363.field_25413, new class_5363(dimensionTypes.method_46747(class_7134.field_37667),
                        new class_3754(new class_4766(netherParameters, biomes), settings.method_46747(class_5284.field_26357))),
                class_5363.field_25414, new class_5363(dimensionTypes.method_46747(class_7134.field_37668),
                        new class_3754(class_2169.method_46680(biomes), settings.method_46747(class_5284.field_26358))))));
        for (class_2370<?> registry : List.of(dimensionTypes, settings, features, biomes, parameterLists, pools, structures, sets, presets)) {
            registries.add(registry.method_40276());
        }
        return new class_5455.class_6891(registries);
    }

    private static <T> class_6880<T> register(class_2370<T> registry, class_5321<T> key, T value) {
        return registry.method_10272(key, value, class_9248.field_49136);
    }

    static <T> class_5321<T> key(class_5321<? extends class_2378<T>> registry, String path) {
        return class_5321.method_29179(registry, class_2960.method_60656(path));
    }
}
