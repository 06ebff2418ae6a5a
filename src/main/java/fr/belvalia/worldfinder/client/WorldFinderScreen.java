package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.waypoint.WaypointProviderDescriptor;
import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.map.AddonAwareBiomeTileGenerator;
import fr.belvalia.worldfinder.client.map.AsyncUnifiedStructureScanner;
import fr.belvalia.worldfinder.client.map.BiomeFilterSelection;
import fr.belvalia.worldfinder.client.map.BiomePreset;
import fr.belvalia.worldfinder.client.map.BiomeRenderLevelPlanner;
import fr.belvalia.worldfinder.client.map.BiomeTileTextureCache;
import fr.belvalia.worldfinder.client.map.OfflineVanillaBiomeSampler;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.client.map.StructureScanKey;
import fr.belvalia.worldfinder.client.map.StructureTemplateEpoch;
import fr.belvalia.worldfinder.client.map.WorldFinderWorkerBudget;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.common.map.AsyncBiomeTileCache;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;
import fr.belvalia.worldfinder.common.map.MapViewport;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaOverworldRevision;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_4185;

public final class WorldFinderScreen extends MinecraftScreenCompat {
    private static final int PAGE_BACKGROUND = -653784302;
    private static final int PANEL_BACKGROUND = -451931108;
    private static final int MAP_BACKGROUND = -16314344;
    private static final int BORDER = -9605779;
    private static final int BORDER_DARK = -14670804;
    private static final int GRID = 624657142;
    private static final int SLIME_CHUNK_FILL = 1614399562;
    private static final int SLIME_CHUNK_BORDER = -1334973578;
    private static final int TEXT = -2039584;
    private static final int MAP_HEADER_TEXT = -16777216;
    private static final int MUTED = -6250336;
    private static final int ACCENT = -9066520;

    private static final class_2561 OVERWORLD_LABEL = class_2561.method_43470("Overworld");

    private static final class_2561 NETHER_LABEL = class_2561.method_43470("The Nether");

    private static final class_2561 END_LABEL = class_2561.method_43470("The End");

    private static final float STRUCTURE_MARKER_DEPTH = 200.0f;
    /**
     * The overlay depth is above the structure marker depth, so overlays draw in front of markers.
     */
    private static final float OVERLAY_DEPTH = 400.0f;

    private static final int STRUCTURE_CLUSTER_RADIUS_PIXELS = 6;

    /**
     * At 16 blocks per pixel a 16-block chunk shrinks to a single pixel.
     */
    private static final double STRUCTURE_DECLUTTER_MIN_BLOCKS_PER_PIXEL = 16.0;

    private static final int STRUCTURE_DECLUTTER_DISTANCE_PIXELS = 20;

    private static final int STRUCTURE_CLUSTER_MAX_ROWS = 8;

    private static final int CONTEXT_MENU_MAX_ROWS = 8;

    private static final int WAYPOINT_SUBMENU_MAX_ROWS = 8;

    private static final int CONTEXT_SUBMENU_GAP = 4;

    private static final int MAX_VISIBLE_STRUCTURE_MARKERS = 16_384;
    /**
     * A 33 ms interval gives roughly 30 structure polls per second.
     */
    private static final long STRUCTURE_POLL_INTERVAL_NANOS =
            TimeUnit.MILLISECONDS.toNanos(33L);

    private static final int BIOME_ROW_HEIGHT = 12;

    private static final int BIOME_LIST_BOTTOM_PADDING = 4;

    private static final int STRUCTURE_ROW_HEIGHT = 14;

    private static final int BIOME_TILE_SIZE = 96;
    /**
     * Captured once per class load. The profile, vertical profile, tile cache, structure scanner
     * and marker sampler below all come from this same runtime instance.
     */
    private static final MinecraftGenerationRuntime WORLDGEN_RUNTIME =
            MinecraftGenerationRuntime.current();
    private static final WorldgenProfile VANILLA_PROFILE =
            WORLDGEN_RUNTIME.worldgenProfile();
    /**
     * Resolved once at class load. If the runtime reports no known overworld revision, orElseThrow
     * fails. If it reports one that is not a VanillaOverworldRevision, the cast fails. Either way
     * the static initializer throws and this screen class cannot be loaded at all.
     */
    private static final OverworldBiomeVerticalProfile OVERWORLD_VERTICAL_PROFILE =
            ((VanillaOverworldRevision) WORLDGEN_RUNTIME.biomeProfile().knownOverworldRevision()
                    .orElseThrow()).verticalProfile();

    private static final int NON_OVERWORLD_SAMPLE_Y = 64;

    private static final int BIOME_CACHE_ENTRIES = 1024;

    private static final int BIOME_TEXTURE_ENTRIES = 800;

    /**
     * The processor count is read only once, at class load. The worker budget does not follow
     * later changes in available processors.
     */
    private static final int BIOME_WORKER_COUNT = WorldFinderWorkerBudget.biomeWorkers(
            Runtime.getRuntime().availableProcessors());

    /**
     * Default number of biome tile requests per frame. The End uses its own, larger allowance of
     * 12.
     */
    private static final int BIOME_REQUESTS_PER_FRAME = 8;
    private static final int MIN_TARGET_BIOME_REQUESTS_PER_FRAME = 2;
    private static final int END_BIOME_REQUESTS_PER_FRAME = 12;
    /**
     * Static, so the sequence continues across all screen instances rather than restarting per
     * screen.
     */
    private static final AtomicLong RESOLVER_SESSION_SEQUENCE = new AtomicLong();

    /**
     * Set.of rejects duplicate entries, so a repeated id here also fails class loading.
     */
    private static final Set<String> DEFAULT_DISABLED_STRUCTURES = Set.of(
            "mineshaft",
            "buried_treasure",
            "nether_fossil"
    );

    private static final int PLAYER_HEAD_SIZE = 16;
    private static final int PLAYER_DIRECTION_ARROW_SIZE = 16;
    private static final int PLAYER_DIRECTION_GAP = 3;
    /**
     * Head half-width plus the gap plus the arrow length: 16 / 2 + 3 + 16 = 27 pixels.
     */
    private static final int PLAYER_MARKER_RADIUS =
            PLAYER_HEAD_SIZE / 2 + PLAYER_DIRECTION_GAP + PLAYER_DIRECTION_ARROW_SIZE;
    private static final double MAP_SCROLL_PAN_PIXELS = 48.0;
    /**
     * At 4 blocks per pixel a 16-block chunk spans 4 pixels on the map.
     */
    private static final double SLIME_CHUNK_MAX_BLOCKS_PER_PIXEL = 4.0;
    private static final int SLIME_CACHE_MARGIN_CHUNKS = 16;

    private static final class_1799 WORLD_SPAWN_ICON = new class_1799(class_1802.field_8251);

    private static final class_1799 DEFAULT_STRUCTURE_ICON = new class_1799(class_1802.field_8251);

    private static final class_1799 IGLOO_ICON = new class_1799(class_1802.field_8543);

    private static final class_1799 IGLOO_BASEMENT_DETAIL_ICON = new class_1799(class_1802.field_8463);

    /**
     * Map.ofEntries throws on a duplicate key or a null value, so a repeated structure id fails
     * class loading. Both igloo ids share the single IGLOO_ICON instance.
     */
    private static final Map<String, class_1799> STRUCTURE_ITEM_ICONS = Map.ofEntries(
            Map.entry("stronghold", new class_1799(class_1802.field_8449)),
            Map.entry("trial_chambers", new class_1799(class_1802.field_47315)),
            Map.entry("ancient_city", new class_1799(class_1802.field_37525)),
            Map.entry("mineshaft", new class_1799(class_1802.field_8045)),
            Map.entry("desert_pyramid", new class_1799(class_1802.field_8552)),
            Map.entry("jungle_pyramid", new class_1799(class_1802.field_20392)),
            Map.entry("igloo", IGLOO_ICON),
            Map.entry("igloo_basement", IGLOO_ICON),
            Map.entry("shipwreck", new class_1799(class_1802.field_8533)),
            Map.entry("buried_treasure", new class_1799(class_1802.field_8106)),
            Map.entry("pillager_outpost", new class_1799(class_1802.field_8399)),
            Map.entry("mansion", new class_1799(class_1802.field_8288)),
            Map.entry("trail_ruins", new class_1799(class_1802.field_42716)),
            Map.entry("fortress", new class_1799(class_1802.field_8729)),
            Map.entry("nether_fossil", new class_1799(class_1802.field_8606)),
            Map.entry("bastion", new class_1799(class_1802.field_23837)),
            Map.entry("bastion_housing", new class_1799(class_1802.field_23837)),
            Map.entry("bastion_hoglin_stable", new class_1799(class_1802.field_8261)),
            Map.entry("bastion_treasure", new class_1799(class_1802.field_8494)),
            Map.entry("bastion_bridge", new class_1799(class_1802.field_23847)),
            Map.entry("end_city", new class_1799(class_1802.field_20393)),
            Map.entry("end_city_without_ship", new class_1799(class_1802.field_20393)),
            Map.entry("end_city_ship", new class_1799(class_1802.field_8833)),
            Map.entry("end_gateway", new class_1799(class_1802.field_8301))
    );

    private static final String VILLAGER_TEXTURE =
            "minecraft:textures/entity/villager/villager.png";

    private static final String DROWNED_TEXTURE =
            "minecraft:textures/entity/zombie/drowned.png";

    private static final String DROWNED_OUTER_LAYER_TEXTURE =
            "minecraft:textures/entity/zombie/drowned_outer_layer.png";

    private static final String WITCH_TEXTURE =
            "minecraft:textures/entity/witch.png";

    private static final String WITCH_NESTED_TEXTURE =
            "minecraft:textures/entity/witch/witch.png";

    private static final String ELDER_GUARDIAN_TEXTURE =
            "minecraft:textures/entity/guardian_elder.png";

    private static final String ELDER_GUARDIAN_NESTED_TEXTURE =
            "minecraft:textures/entity/guardian/guardian_elder.png";

    private static final String BLAZE_TEXTURE =
            "minecraft:textures/entity/blaze.png";

    private static final String NETHER_PORTAL_TEXTURE =
            "minecraft:textures/block/nether_portal.png";

    private static final String PLAYER_DIRECTION_ARROW_TEXTURE =
            "worldfinder:textures/gui/directional_arrow.png";

    private record BiomeTileViewContext(long seed, WorldDimension dimension, BiomeSamplingMode samplingMode,
                                        int sampleY, int sampleStep, int minTileX, int maxTileX, int minTileZ,
                                        int maxTileZ, int centerTileX, int centerTileZ,
                                        WorldgenProfile worldgenProfile, boolean integratedServer,
                                        Map<String, String> resolverAttributes) {
        /**
         * The map is copied so a stored context keeps the attributes it was built with, even if
         * the caller's map changes later. Record equality then compares stable contents.
         * Map.copyOf rejects a null map, null keys and null values.
         */
        private BiomeTileViewContext {
            resolverAttributes = Map.copyOf(resolverAttributes);
        }
    }

    /**
     * Comes from a static counter, so each screen instance in this JVM gets a distinct id. The
     * first instance gets "1" because the counter is incremented before it is read. Unsigned
     * formatting keeps the text free of a minus sign.
     */
    private final String resolverSessionId =
            Long.toUnsignedString(RESOLVER_SESSION_SEQUENCE.incrementAndGet());
    private final WaypointShareAvailability waypointShareAvailability =
            new WaypointShareAvailability();

    /**
     * These caches are static, so they are shared by every screen instance and keep their contents
     * when the screen is closed and reopened.
     */
    private static final AsyncBiomeTileCache BIOME_TILE_CACHE = new AsyncBiomeTileCache(BIOME_CACHE_ENTRIES,
            BIOME_WORKER_COUNT, new AddonAwareBiomeTileGenerator(WORLDGEN_RUNTIME.biomeTileGenerator()));
    private static final AsyncUnifiedStructureScanner STRUCTURE_SCANNER = new AsyncUnifiedStructureScanner(
            WORLDGEN_RUNTIME.semanticsId(), WORLDGEN_RUNTIME.nativeContract(), WORLDGEN_RUNTIME.structureFinder());
    private static final BiomeTileTextureCache BIOME_TEXTURE_CACHE = new BiomeTileTextureCache(BIOME_TEXTURE_ENTRIES);
    private static final OfflineVanillaBiomeSampler MARKER_HEIGHTS = WORLDGEN_RUNTIME.biomeSampler();
    private static final WorldFinderSeedSessionState<Boolean> SEED_SESSION_STATE = new WorldFinderSeedSessionState<>();
    private static final WorldFinderVerticalSessionState VERTICAL_SESSION_STATE = new WorldFinderVerticalSessionState();

    private record BiomeRenderRequestContext(BiomeTileViewContext view, BiomeFilterSelection biomeFilter,
                                             int previewSampleStep, boolean requestPreview) {
    }

    private record BiomeFilterListContext(WorldDimension dimension, String query) {
    }

    private record StructureSelectionContext(WorldDimension dimension, long revision,
                                             boolean exactInspectionAvailable) {
    }

    private record StructureSelection(List<StructurePreset> presets,
                                      List<StructureSearchTarget> addonTargets) {
        /**
         * Both lists are copied so the selection cannot change after construction. List.copyOf
         * rejects a null list and null elements.
         */
        private StructureSelection {
            presets = List.copyOf(presets);
            addonTargets = List.copyOf(addonTargets);
        }
    }

    private record StructureViewContext(StructureScanKey visibleKey, double blocksPerPixel, int mapLeft, int mapTop,
                                        int mapWidth, int mapHeight, long selectionRevision,
                                        boolean templateInspectionAvailable) {
    }

    private record StructureRenderContext(StructureViewContext view,
                                          StructureRevisionVector scanRevisions) {
    }
    private record SlimeChunk(int x, int z) {}
    private record SlimeChunkCacheArea(long seed, int minChunkX, int maxChunkX, int minChunkZ,
                                       int maxChunkZ) {
        /**
         * Bounds are inclusive. This returns true only when the whole requested range lies inside
         * the cached area. The seed is not checked here, so callers must compare it separately.
         */
        private boolean contains(int minimumX, int maximumX, int minimumZ, int maximumZ) {
            return minimumX >= minChunkX && maximumX <= maxChunkX
                    && minimumZ >= minChunkZ && maximumZ <= maxChunkZ;
        }
    }
    private record ScaleBarContext(double blocksPerPixel, int mapLeft, int mapTop, int mapWidth, int mapHeight) {}
    private record ScaleBarLayout(int left, int right, int y, class_2561 label) {}
    private record RenderedStructureMarker(StructureMarker marker) {
    }

    private record RenderedStructureCluster(List<StructureMarker> markers, double centerX, double centerZ,
                                            int displaySize, class_2561 countLabel) {
        /**
         * Copied so a rendered cluster keeps the markers it was built from. A null marker is
         * rejected.
         */
        private RenderedStructureCluster {
            markers = List.copyOf(markers);
        }
    }

    private record LocationContextMenu(MapTarget target, int anchorX, int anchorY,
                                       List<WaypointProviderDescriptor> waypointProviders,
                                       boolean chatAction, boolean teleportAction,
                                       Set<String> sharingProviderIds) {
        /**
         * Provider list and sharing ids are copied when the menu opens. Later changes to the
         * source collections do not reach an open menu.
         */
        private LocationContextMenu {
            waypointProviders = List.copyOf(waypointProviders);
            sharingProviderIds = Set.copyOf(sharingProviderIds);
        }
    }

    private record StructureClusterMenu(List<StructureMarker> markers, int anchorX, int anchorY) {
        /**
         * Copied so the menu's rows stay fixed while it is open.
         */
        private StructureClusterMenu {
            markers = List.copyOf(markers);
        }
    }

    private final String loaderName;

    private final Map<String, StructurePreset> structurePresetsById;

    private final Map<WorldDimension, List<StructurePreset>> structurePresetsByDimension;

    private final Map<WorldDimension, List<StructurePreset>> vanillaStructurePresetsByDimension;

    private final Map<WorldDimension, List<StructureSearchTarget>> addonStructureTargetsByDimension;

    private final Map<String, BiomePreset> biomePresetsById;

    private final Map<String, String> readableBiomeNames = new HashMap<>();

    private final Map<WorldDimension, List<BiomePreset>> biomePresetsByDimension;
    private Map<String, String> addonAttributes;

    private final boolean hasWorldgenResolvers;

    private final Set<String> enabledStructures = new HashSet<>();

    private final Set<String> requestedStructureScans = new HashSet<>();

    /**
     * Keeps one viewport per dimension.
     */
    private final Map<WorldDimension, MapViewport> dimensionViewports = new EnumMap<>(WorldDimension.class);
    private class_342 seedInput;
    private class_342 biomeSearchInput;
    private class_4185 biomeToggleButton;
    private class_4185 slimeChunkButton;
    private class_4185 verticalLayerButton;

    private WorldDimension dimension = WorldDimension.OVERWORLD;

    private BiomeVerticalSelection overworldVerticalSelection = BiomeVerticalSelection.surface();

    private MapViewport viewport = new MapViewport(0.0, 0.0, 4.0);

    private boolean showBiomes = true;

    private boolean showStructures = true;

    private boolean showChunkGrid;
    private boolean showSlimeChunks;

    private final Set<String> selectedBiomeFilters = new HashSet<>();

    private BiomeFilterSelection biomeFilterSelection = BiomeFilterSelection.none();

    private boolean draggingMap;

    private Long activeSeed;

    private boolean automaticSeed;

    private boolean unsupportedIntegratedWorldgen;

    private Object seedInputSessionToken;

    private Object structureScanSessionIdentity;

    private List<StructureMarker> visibleMarkers = List.of();

    private Long visibleMarkerSeed;

    private WorldDimension visibleMarkerDimension;

    private Object visibleMarkerSessionIdentity;

    private Object visibleMarkerResourceEpoch;

    private List<RenderedStructureMarker> renderedStructureMarkers = List.of();

    private List<RenderedStructureCluster> renderedStructureClusters = List.of();

    private LocationContextMenu locationContextMenu;

    private int locationContextScroll;

    private boolean waypointSubmenuOpen;

    private int waypointSubmenuScroll;

    private StructureClusterMenu structureClusterMenu;

    private int structureClusterScroll;

    private String actionFeedback;

    private long actionFeedbackUntil;

    private int mapLeft;

    private int mapTop;

    private int mapWidth;

    private int mapHeight;

    private int leftPanelWidth;
    private WorldFinderScreenLayout.Layout screenLayout;

    private int structureScroll;

    private int biomeScroll;

    private final BiomeRenderLevelPlanner biomeRenderLevelPlanner = new BiomeRenderLevelPlanner();

    private StructureTemplateEpoch structureTemplateEpoch = StructureTemplateEpoch.none();

    private int renderedEndTiles;

    private int visibleEndTiles;

    private boolean initializedFromPlayer;

    private BiomeTileViewContext biomeTileViewContext;

    private List<BiomeTileKey> cachedVisibleBiomeTileKeys = List.of();

    private BiomeRenderRequestContext biomeRenderRequestContext;

    private BiomeFilterListContext biomeFilterListContext;

    private List<BiomePreset> cachedFilteredBiomePresets = List.of();

    private long structureSelectionRevision;

    private long structureScanSelectionRevision;

    private StructureSelectionContext structureSelectionContext;

    private StructureSelection cachedStructureSelection;

    private StructureScanKey cachedStructureGridKey;

    private List<StructureScanKey> cachedStructureScanCells = List.of();

    private StructureViewContext structurePollContext;

    private boolean structureScansComplete;

    private boolean structureScansFailed;

    private boolean structureScansSampled;

    private Object structureResourceEpochContext;

    private StructureRenderContext structureRenderContext;

    private long nextStructurePollNanos;
    private SlimeChunkCacheArea slimeChunkCacheArea;
    private List<SlimeChunk> cachedSlimeChunks = List.of();
    private ScaleBarContext scaleBarContext;
    private ScaleBarLayout cachedScaleBarLayout;
    /**
     * Starts at -1.0 so it can never equal a positive scale. The first comparison therefore misses
     * and a label gets built.
     */
    private double scaleLabelBlocksPerPixel = -1.0;
    private class_2561 cachedScaleLabel = class_2561.method_43473();

    /**
     * Returns the shared static cache, not a per-screen one.
     */
    private AsyncBiomeTileCache biomeTiles() {
        return BIOME_TILE_CACHE;
    }

    /**
     * Returns the shared static texture cache.
     */
    private BiomeTileTextureCache biomeTextures() {
        return BIOME_TEXTURE_CACHE;
    }
}
