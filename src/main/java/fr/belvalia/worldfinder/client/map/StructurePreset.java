package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * One entry of the structure filter list. Vanilla presets carry the placement data the offline
 * finder scans; add-on presets carry none, so only their resolvers produce markers.
 *
 * @param id marker id; vanilla ids are bare paths such as {@code village}
 * @param sources the structure sets this preset reports, empty for add-on presets
 * @param color ARGB colour handed to waypoints made from its markers
 */
public record StructurePreset(String id, String label, WorldDimension dimension, List<Source> sources, int color) {

    private static final Placement VILLAGES = Placement.spread("villages", 34, 8, 10387312, true,
            "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga");
    private static final Placement PILLAGER_OUTPOSTS = new Placement("pillager_outposts",
            members("pillager_outpost"), 32, 8, 165745296, Spread.LINEAR, 0.2F, Reduction.LEGACY_TYPE_1, true);
    private static final Placement MANSIONS = new Placement("woodland_mansions", members("mansion"),
            80, 20, 10387319, Spread.TRIANGULAR, 1.0F, Reduction.DEFAULT, false);
    private static final Placement DESERT_PYRAMIDS = Placement.spread("desert_pyramids", 32, 8, 14357617, false,
            "desert_pyramid");
    private static final Placement JUNGLE_TEMPLES = Placement.spread("jungle_temples", 32, 8, 14357619, false,
            "jungle_pyramid");
    private static final Placement SWAMP_HUTS = Placement.spread("swamp_huts", 32, 8, 14357620, false, "swamp_hut");
    private static final Placement IGLOOS = Placement.spread("igloos", 32, 8, 14357618, false, "igloo");
    private static final Placement MONUMENTS = new Placement("ocean_monuments", members("monument"),
            32, 5, 10387313, Spread.TRIANGULAR, 1.0F, Reduction.DEFAULT, false);
    private static final Placement SHIPWRECKS = Placement.spread("shipwrecks", 24, 4, 165745295, false,
            "shipwreck", "shipwreck_beached");
    private static final Placement OCEAN_RUINS = Placement.spread("ocean_ruins", 20, 8, 14357621, false,
            "ocean_ruin_cold", "ocean_ruin_warm");
    private static final Placement RUINED_PORTALS = Placement.spread("ruined_portals", 40, 15, 34222645, false,
            "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle", "ruined_portal_swamp",
            "ruined_portal_mountain", "ruined_portal_ocean", "ruined_portal_nether");
    private static final Placement BURIED_TREASURES = new Placement("buried_treasures", members("buried_treasure"),
            1, 0, 0, Spread.LINEAR, 0.01F, Reduction.LEGACY_TYPE_2, false);
    private static final Placement MINESHAFTS = new Placement("mineshafts", members("mineshaft", "mineshaft_mesa"),
            1, 0, 0, Spread.LINEAR, 0.004F, Reduction.LEGACY_TYPE_3, false);
    private static final Placement ANCIENT_CITIES = Placement.spread("ancient_cities", 24, 8, 20083232, true,
            "ancient_city");
    private static final Placement TRAIL_RUINS = Placement.spread("trail_ruins", 34, 8, 83469867, true,
            "trail_ruins");
    private static final Placement TRIAL_CHAMBERS = Placement.spread("trial_chambers", 34, 12, 94251327, true,
            "trial_chambers");
    private static final Placement STRONGHOLDS = Placement.special("strongholds", Spread.RINGS, "stronghold");
    /** Fortresses and bastions share one set; each chunk picks one of them, 2 against 3. */
    private static final Placement NETHER_COMPLEXES = new Placement("nether_complexes",
            List.of(new Member("fortress", 2), new Member("bastion_remnant", 3)),
            27, 4, 30084232, Spread.LINEAR, 1.0F, Reduction.DEFAULT, true);
    private static final Placement NETHER_FOSSILS = Placement.spread("nether_fossils", 2, 1, 14357921, false,
            "nether_fossil");
    private static final Placement END_CITIES = new Placement("end_cities", members("end_city"),
            20, 11, 10387313, Spread.TRIANGULAR, 1.0F, Reduction.DEFAULT, false);
    private static final Placement END_GATEWAYS = Placement.special("end_gateways", Spread.END_GATEWAYS);

    private static final Set<String> OVERWORLD_PORTALS = Set.of("ruined_portal", "ruined_portal_desert",
            "ruined_portal_jungle", "ruined_portal_swamp", "ruined_portal_mountain", "ruined_portal_ocean");

    /** The vanilla catalog, Overworld first, then the Nether and the End. */
    public static final List<StructurePreset> ALL = List.of(
            vanilla("village", "Village", WorldDimension.OVERWORLD, VILLAGES, Detail.ANY, 0xFFD9A441),
            vanilla("pillager_outpost", "Pillager Outpost", WorldDimension.OVERWORLD, PILLAGER_OUTPOSTS,
                    Detail.ANY, 0xFF6F6A5A),
            vanilla("mansion", "Woodland Mansion", WorldDimension.OVERWORLD, MANSIONS, Detail.ANY, 0xFF7B5130),
            vanilla("desert_pyramid", "Desert Pyramid", WorldDimension.OVERWORLD, DESERT_PYRAMIDS, Detail.ANY,
                    0xFFE3CF7E),
            vanilla("jungle_pyramid", "Jungle Temple", WorldDimension.OVERWORLD, JUNGLE_TEMPLES, Detail.ANY,
                    0xFF4F8A3B),
            vanilla("swamp_hut", "Swamp Hut", WorldDimension.OVERWORLD, SWAMP_HUTS, Detail.ANY, 0xFF5C6B3C),
            vanilla("igloo", "Igloo", WorldDimension.OVERWORLD, IGLOOS, Detail.ANY, 0xFFE6F2FF),
            vanilla("igloo_basement", "Igloo with Basement", WorldDimension.OVERWORLD, IGLOOS,
                    Detail.IGLOO_BASEMENT, 0xFFA9C4E2),
            vanilla("monument", "Ocean Monument", WorldDimension.OVERWORLD, MONUMENTS, Detail.ANY, 0xFF3FA7A0),
            vanilla("shipwreck", "Shipwreck", WorldDimension.OVERWORLD, SHIPWRECKS, Detail.ANY, 0xFF8B5A2B),
            vanilla("ocean_ruins", "Ocean Ruins", WorldDimension.OVERWORLD, OCEAN_RUINS, Detail.ANY, 0xFF4F7FB0),
            new StructurePreset("ruined_portal", "Ruined Portal", WorldDimension.OVERWORLD,
                    List.of(new Source(RUINED_PORTALS, OVERWORLD_PORTALS, Detail.ANY)), 0xFF8E44AD),
            vanilla("buried_treasure", "Buried Treasure", WorldDimension.OVERWORLD, BURIED_TREASURES, Detail.ANY,
                    0xFFD4AF37),
            vanilla("mineshaft", "Mineshaft", WorldDimension.OVERWORLD, MINESHAFTS, Detail.ANY, 0xFF9C7A4C),
            vanilla("ancient_city", "Ancient City", WorldDimension.OVERWORLD, ANCIENT_CITIES, Detail.ANY,
                    0xFF1F4A5A),
            vanilla("trail_ruins", "Trail Ruins", WorldDimension.OVERWORLD, TRAIL_RUINS, Detail.ANY, 0xFFB5734A),
            vanilla("trial_chambers", "Trial Chambers", WorldDimension.OVERWORLD, TRIAL_CHAMBERS, Detail.ANY,
                    0xFFC87533),
            vanilla("stronghold", "Stronghold", WorldDimension.OVERWORLD, STRONGHOLDS, Detail.ANY, 0xFF7A7A7A),
            vanilla("fortress", "Nether Fortress", WorldDimension.NETHER, NETHER_COMPLEXES, Detail.ANY, 0xFF8A2323),
            new StructurePreset("fortress_blaze_spawner", "Blaze Spawner", WorldDimension.NETHER,
                    List.of(new Source(NETHER_COMPLEXES, Set.of("fortress"), Detail.BLAZE_SPAWNERS)), 0xFFFFB000),
            bastion("bastion", "Bastion Remnant", Detail.ANY, 0xFF3C3C44),
            bastion("bastion_housing", "Bastion (Housing)", Detail.BASTION_VARIANT, 0xFF5A5A66),
            bastion("bastion_hoglin_stable", "Bastion (Hoglin Stable)", Detail.BASTION_VARIANT, 0xFF9A5A3C),
            bastion("bastion_treasure", "Bastion (Treasure)", Detail.BASTION_VARIANT, 0xFFE8C440),
            bastion("bastion_bridge", "Bastion (Bridge)", Detail.BASTION_VARIANT, 0xFF6E6E78),
            vanilla("nether_fossil", "Nether Fossil", WorldDimension.NETHER, NETHER_FOSSILS, Detail.ANY, 0xFFE8E2D0),
            new StructurePreset("nether_portal", "Nether Ruined Portal", WorldDimension.NETHER,
                    List.of(new Source(RUINED_PORTALS, Set.of("ruined_portal_nether"), Detail.ANY)), 0xFFA15BC4),
            vanilla("end_city", "End City", WorldDimension.END, END_CITIES, Detail.ANY, 0xFFCBA0D8),
            vanilla("end_city_ship", "End City with Ship", WorldDimension.END, END_CITIES, Detail.END_CITY_SHIP,
                    0xFFE3C4EE),
            vanilla("end_city_without_ship", "End City without Ship", WorldDimension.END, END_CITIES,
                    Detail.END_CITY_WITHOUT_SHIP, 0xFFA98AB4),
            vanilla("end_gateway", "End Gateway", WorldDimension.END, END_GATEWAYS, Detail.ANY, 0xFF2A1F4A)
    );

    public StructurePreset {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(label, "label");
        Objects.requireNonNull(dimension, "dimension");
        sources = List.copyOf(sources);
    }

    /**
     * The id add-on resolvers are asked for. Bare vanilla ids get the minecraft namespace; add-on
     * ids are already namespaced.
     */
    public String resolverTargetId() {
        return id.indexOf(':') >= 0 ? id : "minecraft:" + id;
    }

    /**
     * Presets whose structures are placed from templates (jigsaw sets) or whose markers read the
     * generated pieces' templates are offered only while template inspection is available.
     */
    public boolean availableFor(boolean exactInspectionAvailable) {
        return exactInspectionAvailable || sources.stream().noneMatch(Source::needsTemplates);
    }

    private static StructurePreset vanilla(String id, String label, WorldDimension dimension,
                                           Placement placement, Detail detail, int color) {
        Set<String> structures = Set.copyOf(placement.members().stream().map(Member::structure).toList());
        return new StructurePreset(id, label, dimension, List.of(new Source(placement, structures, detail)), color);
    }

    private static StructurePreset bastion(String id, String label, Detail detail, int color) {
        return new StructurePreset(id, label, WorldDimension.NETHER,
                List.of(new Source(NETHER_COMPLEXES, Set.of("bastion_remnant"), detail)), color);
    }

    private static List<Member> members(String... structures) {
        return java.util.Arrays.stream(structures).map(structure -> new Member(structure, 1)).toList();
    }

    /** How a placement chooses its candidate chunks. */
    enum Spread {
        /** One candidate per spacing-sized region, offset by nextInt(spacing - separation). */
        LINEAR,
        /** As LINEAR, with each offset the mean of two draws. */
        TRIANGULAR,
        /** Concentric rings read from the structure set registry. */
        RINGS,
        END_GATEWAYS
    }

    /** Vanilla's frequency reduction methods, applied when the frequency is below 1. */
    enum Reduction { DEFAULT, LEGACY_TYPE_1, LEGACY_TYPE_2, LEGACY_TYPE_3 }

    /** Which of a structure's generated details a preset reports. */
    enum Detail {
        ANY(false, false),
        BLAZE_SPAWNERS(true, false),
        IGLOO_BASEMENT(true, true),
        BASTION_VARIANT(true, true),
        END_CITY_SHIP(true, true),
        END_CITY_WITHOUT_SHIP(true, true);

        private final boolean pieces;
        private final boolean templates;

        Detail(boolean pieces, boolean templates) {
            this.pieces = pieces;
            this.templates = templates;
        }

        boolean pieces() {
            return pieces;
        }

        boolean templates() {
            return templates;
        }
    }

    /** A structure of a set, with its weight in the set's per-chunk choice. Ids are vanilla paths. */
    record Member(String structure, int weight) {
    }

    /**
     * A vanilla structure set and its placement. Jigsaw sets cannot even be positioned without a
     * template manager.
     */
    record Placement(String id, List<Member> members, int spacing, int separation, int salt, Spread spread,
                     float frequency, Reduction reduction, boolean jigsaw) {
        Placement {
            members = List.copyOf(members);
        }

        private static Placement spread(String id, int spacing, int separation, int salt, boolean jigsaw,
                                        String... structures) {
            return new Placement(id, StructurePreset.members(structures), spacing, separation, salt, Spread.LINEAR, 1.0F,
                    Reduction.DEFAULT, jigsaw);
        }

        private static Placement special(String id, Spread spread, String... structures) {
            return new Placement(id, StructurePreset.members(structures), 1, 0, 0, spread, 1.0F, Reduction.DEFAULT, false);
        }

        /** Random-spread sets and per-chunk scans: the kinds bounded by the finder's region limit. */
        boolean regional() {
            return spread != Spread.RINGS;
        }
    }

    /** The members of one placement a preset reports, and which of their details. */
    record Source(Placement placement, Set<String> structures, Detail detail) {
        Source {
            structures = Set.copyOf(structures);
        }

        boolean needsTemplates() {
            return placement.jigsaw() || detail.templates();
        }
    }
}
