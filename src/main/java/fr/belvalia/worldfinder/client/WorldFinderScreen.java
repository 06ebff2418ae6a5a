/*
 * Draws an interactive seed map with biome tiles, structure markers, slime chunks, a chunk grid
 * and the spawn and player positions, plus a left panel for filtering biomes and structures. Setup
 * rebuilds the widgets, then restores the seed and the overworld vertical layer from static
 * per-session stores keyed by the connection token. Each frame, renderWorldFinderBeforeWidgets
 * draws the panel and map, which polls the shared asynchronous biome tile cache and structure
 * scanner within per-frame budgets. renderWorldFinderAfterWidgets then layers structure icons, the
 * header, feedback, menus and tooltips on top. Clicks go first to the vertical-layer button, then
 * to any open menu, then to the filter lists, then to the map. Closing the screen stores the
 * session state and cancels pending biome and structure work.
 */
package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.waypoint.WaypointProviderDescriptor;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;
import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;
import fr.belvalia.worldfinder.api.world.TerrainCoverageResolution;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.map.AddonAwareBiomeTileGenerator;
import fr.belvalia.worldfinder.client.map.AsyncUnifiedStructureScanner;
import fr.belvalia.worldfinder.client.map.BiomeFilterSelection;
import fr.belvalia.worldfinder.client.map.BiomePreset;
import fr.belvalia.worldfinder.client.map.BiomeRenderLevelPlanner;
import fr.belvalia.worldfinder.client.map.BiomeTileTextureCache;
import fr.belvalia.worldfinder.client.map.BiomeViewportLevelPolicy;
import fr.belvalia.worldfinder.client.map.OfflineVanillaBiomeSampler;
import fr.belvalia.worldfinder.client.map.ResolverAttributePolicy;
import fr.belvalia.worldfinder.client.map.StructureMarkerContinuity;
import fr.belvalia.worldfinder.client.map.StructureMarkerSnapshot;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.client.map.StructureScanGrid;
import fr.belvalia.worldfinder.client.map.StructureScanKey;
import fr.belvalia.worldfinder.client.map.StructureTemplateEpoch;
import fr.belvalia.worldfinder.client.map.WorldFinderStructureResources;
import fr.belvalia.worldfinder.client.map.WorldFinderWorkerBudget;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.client.worldgen.VanillaNormalWorldgenDetector;
import fr.belvalia.worldfinder.common.addon.WorldFinderAddons;
import fr.belvalia.worldfinder.common.map.AsyncBiomeTileCache;
import fr.belvalia.worldfinder.common.map.BiomeMapLevelOfDetail;
import fr.belvalia.worldfinder.common.map.BiomeTile;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;
import fr.belvalia.worldfinder.common.map.MapViewport;
import fr.belvalia.worldfinder.common.map.PlayerDirectionProjection;
import fr.belvalia.worldfinder.common.map.PlayerPositionProjection;
import fr.belvalia.worldfinder.common.map.SlimeChunkCalculator;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.map.StructureMarkerClusterer;
import fr.belvalia.worldfinder.common.ui.BiomeVerticalControl;
import fr.belvalia.worldfinder.common.ui.FilterSelectionPolicy;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaOverworldRevision;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_5285;
import net.minecraft.class_7919;
import net.minecraft.server.MinecraftServer;

public final class WorldFinderScreen extends MinecraftScreenCompat {
    /**
     * Colours are packed 32-bit ARGB values passed straight to fill and drawString. The top byte
     * is alpha, so the page and panel backgrounds let what is behind show through, while the map
     * background is opaque.
     */
    private static final int PAGE_BACKGROUND = 0xD9080B12;
    private static final int PANEL_BACKGROUND = 0xE510141C;
    private static final int MAP_BACKGROUND = 0xFF071018;
    private static final int BORDER = 0xFF6D6D6D;
    private static final int BORDER_DARK = 0xFF20242C;
    private static final int GRID = 0x253B82F6;
    private static final int SLIME_CHUNK_FILL = 0x6039C84A;
    private static final int SLIME_CHUNK_BORDER = 0xB06DEB76;
    private static final int TEXT = 0xFFE0E0E0;
    private static final int MAP_HEADER_TEXT = 0xFF000000;
    private static final int MUTED = 0xFFA0A0A0;
    private static final int ACCENT = 0xFF75A7E8;

    /**
     * Fixed dimension names that mapHeaderLabel turns into plain strings for
     * MapHeaderText.compose.
     */
    private static final class_2561 OVERWORLD_LABEL = class_2561.method_43470("Overworld");

    private static final class_2561 NETHER_LABEL = class_2561.method_43470("The Nether");

    private static final class_2561 END_LABEL = class_2561.method_43470("The End");

    /**
     * Layer depths handed to graphics.beginLayer. Marker icons are drawn at 200, and everything
     * begun by renderWorldFinderAfterWidgets at 400, so the header, feedback, menus and tooltips
     * sit above the icons.
     */
    private static final float STRUCTURE_MARKER_DEPTH = 200.0f;
    private static final float OVERLAY_DEPTH = 400.0f;

    /**
     * Pick radius in screen pixels, turned into blocks by multiplying by blocksPerPixel before
     * clustering. At 4 blocks per pixel, markers within 24 blocks of each other merge into one
     * cluster.
     */
    private static final int STRUCTURE_CLUSTER_RADIUS_PIXELS = 6;

    /**
     * Decluttering runs only at 16 blocks per pixel or more. It then uses
     * STRUCTURE_DECLUTTER_DISTANCE_PIXELS times blocksPerPixel as its distance, for example 20 ×
     * 16 = 320 blocks.
     */
    private static final double STRUCTURE_DECLUTTER_MIN_BLOCKS_PER_PIXEL = 16.0;

    private static final int STRUCTURE_DECLUTTER_DISTANCE_PIXELS = 20;

    /**
     * Upper limits on visible menu rows. Each layout method also caps the row count by what fits
     * on screen and shows a scroll footer when entries exceed the visible rows.
     */
    private static final int STRUCTURE_CLUSTER_MAX_ROWS = 8;

    private static final int CONTEXT_MENU_MAX_ROWS = 8;

    private static final int WAYPOINT_SUBMENU_MAX_ROWS = 8;

    /**
     * Horizontal gap between the context menu and its waypoint submenu, passed to
     * ContextSubmenuGeometry.place by both the parent and submenu layout code so the two agree on
     * placement.
     */
    private static final int CONTEXT_SUBMENU_GAP = 4;

    /**
     * Marker cap passed to StructureMarkerSnapshot.selectVisible together with the viewport
     * centre.
     */
    private static final int MAX_VISIBLE_STRUCTURE_MARKERS = 16_384;
    /**
     * Minimum delay between structure polls while the view is unchanged, about 30 polls per
     * second. updateRenderedStructures compares System.nanoTime against nextStructurePollNanos
     * using this value.
     */
    private static final long STRUCTURE_POLL_INTERVAL_NANOS =
            TimeUnit.MILLISECONDS.toNanos(33L);

    /**
     * Left-panel row heights in pixels. The click handlers divide pointer offsets by these same
     * values, so drawing and hit-testing stay aligned.
     */
    private static final int BIOME_ROW_HEIGHT = 12;

    private static final int BIOME_LIST_BOTTOM_PADDING = 4;

    private static final int STRUCTURE_ROW_HEIGHT = 14;

    /**
     * Samples per tile side. A tile covers sampleStep × 96 blocks per side, so at sample step 4
     * one tile spans 384 blocks.
     */
    private static final int BIOME_TILE_SIZE = 96;
    /**
     * One generation runtime shared by all instances. It supplies the worldgen profile, the biome
     * profile, the tile generator, the structure finder and the height sampler used below.
     */
    private static final MinecraftGenerationRuntime WORLDGEN_RUNTIME =
            MinecraftGenerationRuntime.current();
    private static final WorldgenProfile VANILLA_PROFILE =
            WORLDGEN_RUNTIME.worldgenProfile();
    /**
     * Resolved once when the class loads. orElseThrow makes class initialisation fail when the
     * biome profile reports no known overworld revision, and the cast requires that revision to be
     * a VanillaOverworldRevision.
     */
    private static final OverworldBiomeVerticalProfile OVERWORLD_VERTICAL_PROFILE =
            ((VanillaOverworldRevision) WORLDGEN_RUNTIME.biomeProfile().knownOverworldRevision()
                    .orElseThrow()).verticalProfile();

    /**
     * Fixed sampling height for the Nether and the End, used through biomeVerticalSelection.
     */
    private static final int NON_OVERWORLD_SAMPLE_Y = 64;

    /**
     * Capacity of the shared tile cache and of the texture cache. The texture count is also the
     * budget passed to BiomeViewportLevelPolicy.fitSampleStep.
     */
    private static final int BIOME_CACHE_ENTRIES = 1024;

    private static final int BIOME_TEXTURE_ENTRIES = 800;

    /**
     * Worker thread count derived from the available processor count by WorldFinderWorkerBudget.
     * Fixed when the class loads.
     */
    private static final int BIOME_WORKER_COUNT = WorldFinderWorkerBudget.biomeWorkers(
            Runtime.getRuntime().availableProcessors());

    /**
     * Per-frame tile request budgets. When a preview level is requested, it may use the budget
     * minus MIN_TARGET_BIOME_REQUESTS_PER_FRAME, so the target level keeps at least two requests.
     * In the overworld, for example, the preview gets up to 6 of 8; in the End it gets up to 10 of
     * 12.
     */
    private static final int BIOME_REQUESTS_PER_FRAME = 8;
    private static final int MIN_TARGET_BIOME_REQUESTS_PER_FRAME = 2;
    private static final int END_BIOME_REQUESTS_PER_FRAME = 12;
    /**
     * Static counter giving each screen instance its own resolverSessionId. It is formatted
     * unsigned so the text stays non-negative.
     */
    private static final AtomicLong RESOLVER_SESSION_SEQUENCE = new AtomicLong();

    /**
     * Structure ids left unchecked when the catalog is first built and after
     * resetStructureFilters, through isStructureEnabledByDefault.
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
     * Keeps the whole player marker inside the map: 16 / 2 + 3 + 16 = 27 pixels from the centre.
     * It is both the margin for insideMapMarker and the arrow's top offset in
     * drawPlayerDirectionArrow.
     */
    private static final int PLAYER_MARKER_RADIUS =
            PLAYER_HEAD_SIZE / 2 + PLAYER_DIRECTION_GAP + PLAYER_DIRECTION_ARROW_SIZE;
    /**
     * Pixels panned per unit of scroll when Ctrl or Shift is held over the map.
     */
    private static final double MAP_SCROLL_PAN_PIXELS = 48.0;
    /**
     * Slime chunks are drawn only at 4 blocks per pixel or closer, so a chunk is at least 4 pixels
     * wide and the cached area stays small.
     */
    private static final double SLIME_CHUNK_MAX_BLOCKS_PER_PIXEL = 4.0;
    /**
     * Extra chunks computed on each side of the visible range, so small pans reuse the cached
     * slime list.
     */
    private static final int SLIME_CACHE_MARGIN_CHUNKS = 16;

    private static final class_1799 WORLD_SPAWN_ICON = new class_1799(class_1802.field_8251);

    private static final class_1799 DEFAULT_STRUCTURE_ICON = new class_1799(class_1802.field_8251);

    private static final class_1799 IGLOO_ICON = new class_1799(class_1802.field_8543);

    private static final class_1799 IGLOO_BASEMENT_DETAIL_ICON = new class_1799(class_1802.field_8463);

    /**
     * Item icons for structure ids that drawStructureIcon's switch does not handle. structureIcon
     * falls back to DEFAULT_STRUCTURE_ICON for any other id, including addon structures.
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

    /**
     * Entity and block texture paths used to draw face icons. The witch and elder guardian each
     * come as a pair of paths, and both paths go to graphics.entityTexture.
     */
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

    /**
     * Equality key for the cached visible tile list. If any field differs from the previous frame,
     * visibleBiomeTileKeys rebuilds and re-sorts the keys.
     */
    private record BiomeTileViewContext(long seed, WorldDimension dimension, BiomeSamplingMode samplingMode,
                                        int sampleY, int sampleStep, int minTileX, int maxTileX, int minTileZ,
                                        int maxTileZ, int centerTileX, int centerTileZ,
                                        WorldgenProfile worldgenProfile, boolean integratedServer,
                                        Map<String, String> resolverAttributes) {
        private BiomeTileViewContext {
            // Copies the attributes so that later changes to the caller's map cannot change this
            // record's equality.
            resolverAttributes = Map.copyOf(resolverAttributes);
        }
    }

    /**
     * Unique per screen instance. It prefixes fallback connection ids and is the structure session
     * identity when no other identity has been set.
     */
    private final String resolverSessionId =
            Long.toUnsignedString(RESOLVER_SESSION_SEQUENCE.incrementAndGet());
    private final WaypointShareAvailability waypointShareAvailability =
            new WaypointShareAvailability();

    /**
     * Static, so generated tiles and textures survive when the screen is reopened. Every instance
     * shares them, and method_25432 cancels all of their pending work.
     */
    private static final AsyncBiomeTileCache BIOME_TILE_CACHE = new AsyncBiomeTileCache(BIOME_CACHE_ENTRIES,
            BIOME_WORKER_COUNT, new AddonAwareBiomeTileGenerator(WORLDGEN_RUNTIME.biomeTileGenerator()));
    private static final AsyncUnifiedStructureScanner STRUCTURE_SCANNER = new AsyncUnifiedStructureScanner(
            WorldFinderScreen.WORLDGEN_RUNTIME.semanticsId(),
            WorldFinderScreen.WORLDGEN_RUNTIME.nativeContract(),
            WorldFinderScreen.WORLDGEN_RUNTIME.structureFinder());
    private static final BiomeTileTextureCache BIOME_TEXTURE_CACHE = new BiomeTileTextureCache(BIOME_TEXTURE_ENTRIES);
    /**
     * Height and End-terrain sampler used by locationActionPosition to choose Y values for map
     * actions.
     */
    private static final OfflineVanillaBiomeSampler MARKER_HEIGHTS = WORLDGEN_RUNTIME.biomeSampler();
    /**
     * Per-connection memory of manual seed text and connection identities. Its Boolean slot
     * records that an integrated server was detected as vanilla Normal.
     */
    private static final WorldFinderSeedSessionState<Boolean> SEED_SESSION_STATE = new WorldFinderSeedSessionState<>();
    /**
     * Remembers the overworld vertical layer per connection, world, seed and profile, so switching
     * seeds or reopening the screen restores the layer chosen earlier.
     */
    private static final WorldFinderVerticalSessionState VERTICAL_SESSION_STATE = new WorldFinderVerticalSessionState();

    /**
     * Identity of the current request set. drawBiomeTiles cancels pending tiles outside the active
     * keys only when this changes, not every frame.
     */
    private record BiomeRenderRequestContext(BiomeTileViewContext view, BiomeFilterSelection biomeFilter,
                                             int previewSampleStep, boolean requestPreview) {
    }

    /**
     * Cache key for filteredDimensionBiomePresets: same dimension and same lowercase query reuse
     * the previous list.
     */
    private record BiomeFilterListContext(WorldDimension dimension, String query) {
    }

    /**
     * Cache key for structureSelection. It holds the scan revision rather than the display
     * revision, so toggling visibility alone does not rebuild the scan selection.
     */
    private record StructureSelectionContext(WorldDimension dimension, long revision,
                                             boolean exactInspectionAvailable) {
    }

    /**
     * Structures to scan for the current dimension: vanilla presets and addon targets, each copied
     * immutably.
     */
    private record StructureSelection(List<StructurePreset> presets,
                                      List<StructureSearchTarget> addonTargets) {
        private StructureSelection {
            presets = List.copyOf(presets);
            addonTargets = List.copyOf(addonTargets);
        }
    }

    /**
     * Everything that affects which markers are shown and where. An equal value means the view has
     * not moved, so polling is throttled or skipped.
     */
    private record StructureViewContext(StructureScanKey visibleKey, double blocksPerPixel, int mapLeft, int mapTop,
                                        int mapWidth, int mapHeight, long selectionRevision,
                                        boolean templateInspectionAvailable) {
    }

    /**
     * View plus per-cell scan revisions. When it equals the last rendered context, clustering is
     * skipped because no scan cell has produced new results.
     */
    private record StructureRenderContext(StructureViewContext view,
                                          StructureRevisionVector scanRevisions) {
    }
    private record SlimeChunk(int x, int z) {}
    private record SlimeChunkCacheArea(long seed, int minChunkX, int maxChunkX, int minChunkZ,
                                       int maxChunkZ) {
        /**
         * True when the requested chunk range lies entirely inside the cached range, so
         * ensureSlimeChunkCache can reuse the list.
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

    /**
     * A group of nearby markers drawn as a count box at the given world centre. displaySize is the
     * box side in pixels and countLabel is prebuilt to avoid creating text every frame.
     */
    private record RenderedStructureCluster(List<StructureMarker> markers, double centerX, double centerZ,
                                            int displaySize, class_2561 countLabel) {
        private RenderedStructureCluster {
            markers = List.copyOf(markers);
        }
    }

    /**
     * Snapshot of what the right-click menu may offer, taken when it opens. Providers and sharing
     * ids are copied, and action availability is not re-queried while the menu stays open.
     */
    private record LocationContextMenu(MapTarget target, int anchorX, int anchorY,
                                       List<WaypointProviderDescriptor> waypointProviders,
                                       boolean chatAction, boolean teleportAction,
                                       Set<String> sharingProviderIds) {
        private LocationContextMenu {
            waypointProviders = List.copyOf(waypointProviders);
            sharingProviderIds = Set.copyOf(sharingProviderIds);
        }
    }

    /**
     * List menu opened by clicking a cluster, anchored at the cluster's screen position at the
     * time of the click.
     */
    private record StructureClusterMenu(List<StructureMarker> markers, int anchorX, int anchorY) {
        private StructureClusterMenu {
            markers = List.copyOf(markers);
        }
    }

    /**
     * Loader name passed into resolver attributes for biome tiles.
     */
    private final String loaderName;

    /**
     * Every structure preset, vanilla and addon, by id. Markers whose id is missing here are
     * dropped before clustering and skipped when drawn.
     */
    private final Map<String, StructurePreset> structurePresetsById;

    /**
     * All presets per dimension for the left-panel list. vanillaStructurePresetsByDimension holds
     * only vanilla presets, for building scan selections.
     */
    private final Map<WorldDimension, List<StructurePreset>> structurePresetsByDimension;

    private final Map<WorldDimension, List<StructurePreset>> vanillaStructurePresetsByDimension;

    private final Map<WorldDimension, List<StructureSearchTarget>> addonStructureTargetsByDimension;

    private final Map<String, BiomePreset> biomePresetsById;

    /**
     * Display names by biome id. The constructor seeds it from catalog labels, and
     * readableBiomeName adds formatted names for ids outside the catalog.
     */
    private final Map<String, String> readableBiomeNames = new HashMap<>();

    private final Map<WorldDimension, List<BiomePreset>> biomePresetsByDimension;
    /**
     * Resolver attributes placed in every biome tile key. method_25426 replaces them, which stops
     * old tiles from matching new keys.
     */
    private Map<String, String> addonAttributes;

    /**
     * True when any addon worldgen resolver is registered. It feeds the level planner, tile-step
     * fitting and resolver attribute policy.
     */
    private final boolean hasWorldgenResolvers;

    /**
     * Structures whose markers are displayed. requestedStructureScans is the set actually scanned
     * and is rebuilt through FilterSelectionPolicy.expandStructureScanTargets when this set
     * changes.
     */
    private final Set<String> enabledStructures = new HashSet<>();

    private final Set<String> requestedStructureScans = new HashSet<>();

    /**
     * Last viewport per dimension, so switching dimensions returns to where the map was left.
     */
    private final Map<WorldDimension, MapViewport> dimensionViewports = new EnumMap<>(WorldDimension.class);
    private class_342 seedInput;
    private class_342 biomeSearchInput;
    private class_4185 biomeToggleButton;
    private class_4185 slimeChunkButton;
    private class_4185 verticalLayerButton;

    private WorldDimension dimension = WorldDimension.OVERWORLD;

    /** Vertical layer selection for the overworld biome map. */
    private BiomeVerticalSelection overworldVerticalSelection =
        BiomeVerticalSelection.surface();

    /**
     * Starts centred on the origin at 4 blocks per pixel, until initializeMapFromPlayer moves it
     * to the player.
     */
    private MapViewport viewport = new MapViewport(0.0D, 0.0D, 4.0D);

    private boolean showBiomes = true;

    private boolean showStructures = true;

    private boolean showChunkGrid;
    private boolean showSlimeChunks;

    /**
     * Biome ids the user picked. biomeFilterSelection is the subset available in the current
     * dimension and layer, recomputed by refreshEffectiveBiomeFilter.
     */
    private final Set<String> selectedBiomeFilters = new HashSet<>();

    private BiomeFilterSelection biomeFilterSelection = BiomeFilterSelection.none();

    /**
     * Set by a left click on empty map space and cleared on release. While set, drag events pan
     * the viewport.
     */
    private boolean draggingMap;

    /**
     * Null while the seed text does not parse. Biomes, structures and slime chunks are skipped,
     * and the map shows a prompt instead.
     */
    private Long activeSeed;

    /**
     * True when the seed text came from detection rather than typing. Typing clears it, and only
     * non-automatic text is stored as a manual seed on close.
     */
    private boolean automaticSeed;

    private boolean unsupportedIntegratedWorldgen;

    /**
     * Connection object the seed text belongs to, compared by identity. A different token means a
     * new session, so previous text is not carried over.
     */
    private Object seedInputSessionToken;

    private Object structureScanSessionIdentity;

    /**
     * Last marker snapshot and its source. StructureMarkerContinuity compares the source to decide
     * whether old markers may fill cells whose scans are still incomplete.
     */
    private List<StructureMarker> visibleMarkers = List.of();

    private Long visibleMarkerSeed;

    private WorldDimension visibleMarkerDimension;

    private Object visibleMarkerSessionIdentity;

    private Object visibleMarkerResourceEpoch;

    private List<RenderedStructureMarker> renderedStructureMarkers = List.of();

    private List<RenderedStructureCluster> renderedStructureClusters = List.of();

    /**
     * At most one of the location menu and the cluster menu is meant to be open. Click, scroll and
     * key handlers check the location menu first.
     */
    private LocationContextMenu locationContextMenu;

    private int locationContextScroll;

    private boolean waypointSubmenuOpen;

    private int waypointSubmenuScroll;

    private StructureClusterMenu structureClusterMenu;

    private int structureClusterScroll;

    /**
     * Transient status message shown above the map until actionFeedbackUntil, a currentTimeMillis
     * deadline.
     */
    private String actionFeedback;

    private long actionFeedbackUntil;

    /**
     * Map rectangle in screen pixels, copied from the layout in method_25426 and used for every
     * world and screen conversion.
     */
    private int mapLeft;

    private int mapTop;

    private int mapWidth;

    private int mapHeight;

    private int leftPanelWidth;
    private WorldFinderScreenLayout.Layout screenLayout;

    private int structureScroll;

    private int biomeScroll;

    /**
     * Decides, each frame, whether to request a coarser preview level and whether to draw an
     * earlier cached level while the target level loads.
     */
    private final BiomeRenderLevelPlanner biomeRenderLevelPlanner = new BiomeRenderLevelPlanner();

    private StructureTemplateEpoch structureTemplateEpoch = StructureTemplateEpoch.none();

    /**
     * End progress counters: tiles drawn against tiles visible, shown as "End: n/m" while
     * incomplete.
     */
    private int renderedEndTiles;

    private int visibleEndTiles;

    /**
     * Set once the map has been centred on the player, so later calls to method_25426 do not reset
     * the view.
     */
    private boolean initializedFromPlayer;

    private BiomeTileViewContext biomeTileViewContext;

    private List<BiomeTileKey> cachedVisibleBiomeTileKeys = List.of();

    private BiomeRenderRequestContext biomeRenderRequestContext;

    private BiomeFilterListContext biomeFilterListContext;

    private List<BiomePreset> cachedFilteredBiomePresets = List.of();

    /**
     * Bumped whenever enabledStructures changes. It is part of StructureViewContext, so the next
     * frame re-clusters markers even if the view is unchanged.
     */
    private long structureSelectionRevision;

    /**
     * Bumped only when the scanned set changes. It is part of StructureSelectionContext, forcing a
     * new scan selection.
     */
    private long structureScanSelectionRevision;

    private StructureSelectionContext structureSelectionContext;

    private StructureSelection cachedStructureSelection;

    private StructureScanKey cachedStructureGridKey;

    private List<StructureScanKey> cachedStructureScanCells = List.of();

    private StructureViewContext structurePollContext;

    /**
     * Structure status flags from the last poll, reset when the template epoch changes and by
     * clearRenderedStructures.
     */
    private boolean structureScansComplete;

    private boolean structureScansFailed;

    private boolean structureScansSampled;

    private Object structureResourceEpochContext;

    private StructureRenderContext structureRenderContext;

    /**
     * System.nanoTime deadline for the next poll of an unchanged view. Zero forces an immediate
     * poll.
     */
    private long nextStructurePollNanos;
    private SlimeChunkCacheArea slimeChunkCacheArea;
    private List<SlimeChunk> cachedSlimeChunks = List.of();
    private ScaleBarContext scaleBarContext;
    private ScaleBarLayout cachedScaleBarLayout;
    /**
     * -1 never equals a real zoom, so the first call to scaleLabel builds the label.
     */
    private double scaleLabelBlocksPerPixel = -1.0;
    private class_2561 cachedScaleLabel = class_2561.method_43473();

    private AsyncBiomeTileCache biomeTiles() {
        return BIOME_TILE_CACHE;
    }

    private BiomeTileTextureCache biomeTextures() {
        return BIOME_TEXTURE_CACHE;
    }

    /**
     * Result of checking the integrated server: the world seed when vanilla Normal was confirmed,
     * plus whether the world is integrated at all.
     */
    private record IntegratedSeedDetection(Long seed, boolean integratedWorld, boolean vanillaNormal) {
        private static final IntegratedSeedDetection NOT_INTEGRATED = new IntegratedSeedDetection(null, false, false);
    }

    /**
     * Builds the structure and biome catalogs once per screen instance. Widgets are created later,
     * in method_25426.
     */
    public WorldFinderScreen(String loaderName) {
        super(class_2561.method_43471("worldfinder.screen.title"));
        this.loaderName = Objects.requireNonNull(loaderName, "loaderName");
        hasWorldgenResolvers = !WorldFinderAddons.registry().resolvers().isEmpty();
        // Placeholder attributes until method_25426 computes real ones from the connection.
        addonAttributes = Map.of("loader", loaderName, "connection", "uninitialized-" + resolverSessionId);

        // Vanilla structures first, then addon structures as presets without placement data
        List<StructureSearchTarget> addonStructureTargets = WorldFinderAddons.registry().structures();
        // Addon structures become catalog presets with an empty list and -1 for the last two
        // arguments, so they appear in the panel beside vanilla entries.
        List<StructurePreset> structureCatalog = new ArrayList<>(
                StructurePreset.ALL.size() + addonStructureTargets.size()
        );
        structureCatalog.addAll(StructurePreset.ALL);
        for (StructureSearchTarget target : addonStructureTargets) {
            structureCatalog.add(new StructurePreset(
                    target.id(),
                    target.displayName(),
                    target.dimension(),
                    List.of(),
                    -1
            ));
        }
        List<StructurePreset> structurePresets = List.copyOf(structureCatalog);
        // A LinkedHashMap keeps catalog order. An addon id equal to an earlier id replaces that
        // entry in the map, while the list keeps both presets.
        Map<String, StructurePreset> presetsById = new LinkedHashMap<>();
        structurePresets.forEach(preset -> presetsById.put(preset.id(), preset));
        structurePresetsById = Map.copyOf(presetsById);
        // Three views of the catalog per dimension: all presets for the panel, vanilla presets for
        // scan selection, and addon targets for scanning.
        structurePresetsByDimension = groupByDimension(structurePresets, StructurePreset::dimension);
        vanillaStructurePresetsByDimension = groupByDimension(StructurePreset.ALL, StructurePreset::dimension);
        addonStructureTargetsByDimension = groupByDimension(addonStructureTargets, StructureSearchTarget::dimension);

        // Addon biomes override vanilla entries that share the same id
        Map<String, BiomePreset> biomeCatalog = new LinkedHashMap<>();
        BiomePreset.vanillaCatalog(WORLDGEN_RUNTIME.biomeProfile())
                .forEach(preset -> biomeCatalog.put(preset.id(), preset));
        WorldFinderAddons.registry().biomes()
                .forEach(biome -> biomeCatalog.put(biome.id(), new BiomePreset(
                        biome.id(),
                        biome.displayName(),
                        biome.dimension(),
                        biome.layer(),
                        biome.argbColor()
                )));
        List<BiomePreset> biomePresets = List.copyOf(biomeCatalog.values());
        biomePresetsById = Map.copyOf(biomeCatalog);
        // Seeds display names with every catalog label, after addon overrides, so
        // readableBiomeName only formats ids outside the catalog.
        biomeCatalog.forEach((id, preset) -> readableBiomeNames.put(id, preset.label()));
        biomePresetsByDimension = groupByDimension(biomePresets, BiomePreset::dimension);

        // Enables every preset not in DEFAULT_DISABLED_STRUCTURES. The scan set starts equal to
        // the enabled set.
        for (StructurePreset preset : structurePresets) {
            if (isStructureEnabledByDefault(preset.id())) {
                enabledStructures.add(preset.id());
            }
        }
        requestedStructureScans.addAll(enabledStructures);
    }

    /**
     * Fills every WorldDimension with a list first, so callers can get(dimension) without a null
     * check. Values keep their input order within each dimension, and the result is immutable.
     */
    private static <T> Map<WorldDimension, List<T>> groupByDimension(
            List<T> values,
            Function<T, WorldDimension> dimensionSelector
    ) {
        Map<WorldDimension, List<T>> grouped = new EnumMap<>(WorldDimension.class);
        for (WorldDimension key : WorldDimension.values()) {
            grouped.put(key, new ArrayList<>());
        }
        for (T value : values) {
            grouped.get(dimensionSelector.apply(value)).add(value);
        }
        grouped.replaceAll((ignored, dimensionValues) -> List.copyOf(dimensionValues));
        return Map.copyOf(grouped);
    }

    /**
     * Rebuilds layout and widgets from the current screen size. A repeat call keeps the previous
     * biome search text, and keeps the seed text and its automatic flag only while the connection
     * token is the same object.
     */
    @Override
    protected void method_25426() {
        initializeMapFromPlayer();
        String previousBiomeSearch = biomeSearchInput == null ? "" : biomeSearchInput.method_1882();
        Object currentSeedSessionToken = currentSeedSessionToken();
        // The session matches only when a connection exists and it is the very object recorded
        // last time.
        boolean sameSeedSession = currentSeedSessionToken != null
                && currentSeedSessionToken == seedInputSessionToken;
        String previousSeedText = sameSeedSession && seedInput != null ? seedInput.method_1882() : null;
        boolean previousAutomaticSeed = sameSeedSession && automaticSeed;
        seedInputSessionToken = currentSeedSessionToken;
        // The connection identity feeds structure scan identity. When there is no connection, the
        // id falls back to "disconnected-" plus this instance's session id.
        Object connectionSessionIdentity = SEED_SESSION_STATE
                .connectionSessionIdentity(currentSeedSessionToken)
                .orElse(null);
        String connectionSessionId = SEED_SESSION_STATE
                .connectionSessionId(currentSeedSessionToken)
                .orElse("disconnected-" + resolverSessionId);
        // Recomputed on every call because the connection may have changed. Because these
        // attributes are part of tile keys, any change makes old tiles unused.
        addonAttributes = ResolverAttributePolicy.biomeTileAttributes(
                loaderName,
                connectionSessionId,
                resolverSessionId,
                hasWorldgenResolvers
        );
        structureScanSessionIdentity = ResolverAttributePolicy.structureScanIdentity(
                resolverSessionId,
                connectionSessionIdentity,
                hasWorldgenResolvers
        );
        // Manual seed text typed earlier in this connection, or null.
        String rememberedManualSeed = SEED_SESSION_STATE
                .manualSeed(currentSeedSessionToken)
                .orElse(null);
        IntegratedSeedDetection detectedWorld = detectIntegratedWorldSeed();
        // An integrated world that is not vanilla Normal shows a warning and uses vanilla
        // structure resources in refreshStructureTemplateEpoch.
        unsupportedIntegratedWorldgen = detectedWorld.integratedWorld() && !detectedWorld.vanillaNormal();
        // All widget bounds come from one layout computed from the two screen-size fields. The map
        // rectangle is copied into fields because the drawing and hit-test code read it
        // constantly.
        screenLayout = WorldFinderScreenLayout.calculate(field_22789, field_22790);
        int margin = screenLayout.margin();
        leftPanelWidth = screenLayout.leftPanel().width();

        mapLeft = screenLayout.map().x();
        mapTop = screenLayout.map().y();
        mapWidth = screenLayout.map().width();
        mapHeight = screenLayout.map().height();

        WorldFinderScreenLayout.Rect seedBounds = screenLayout.seed();
        seedInput = new class_342(
                field_22793,
                seedBounds.x(), seedBounds.y(), seedBounds.width(), seedBounds.height(),
                class_2561.method_43471("worldfinder.screen.seed")
        );
        seedInput.method_47404(class_2561.method_43471("worldfinder.screen.seed"));

        seedInput.method_1880(64);
        // SeedInputStateResolver chooses between the previous text, the remembered manual seed and
        // the detected seed, and reports whether the result counts as automatic.
        SeedInputStateResolver.Result seedState = SeedInputStateResolver.resolve(
                previousSeedText,
                previousAutomaticSeed,
                unsupportedIntegratedWorldgen,
                rememberedManualSeed,
                detectedWorld.seed()
        );
        seedInput.method_1852(seedState.text());
        automaticSeed = seedState.automatic();
        // Any edit marks the seed as manual, switches the active seed, which invalidates tiles for
        // the old seed, and stores the text for this session.
        seedInput.method_1863(value -> {
            automaticSeed = false;
            changeActiveSeed(parseSeed(value));
            rememberManualSeedForCurrentSession(value);
        });
        // The active seed is set directly here, not through changeActiveSeed, so no tile
        // invalidation runs. The vertical layer is then restored for that seed.
        activeSeed = parseSeed(seedInput.method_1882());
        restoreOverworldVerticalSelection();
        method_37063(seedInput);

        method_37063(dimensionButton(
                "Overworld",
                WorldDimension.OVERWORLD,
                screenLayout.overworld()
        ));
        method_37063(dimensionButton(
                "Nether",
                WorldDimension.NETHER,
                screenLayout.nether()
        ));
        method_37063(dimensionButton(
                "End",
                WorldDimension.END,
                screenLayout.end()
        ));

        WorldFinderScreenLayout.Rect verticalLayerBounds = screenLayout.verticalLayer();
        // Left clicks reach this button through its own callback. Right clicks are handled
        // earlier, in handleWorldFinderMouseClicked through verticalLayerButtonContains, before
        // widgets see them.
        verticalLayerButton = class_4185.method_46430(
                class_2561.method_43470(overworldVerticalDisplayName()),
                button -> changeOverworldVerticalSelection(BiomeVerticalControl.PointerButton.LEFT)
        ).method_46434(
                verticalLayerBounds.x(), verticalLayerBounds.y(), verticalLayerBounds.width(),
                verticalLayerBounds.height()
        ).method_46431();
        updateVerticalLayerButton();
        method_37063(verticalLayerButton);

        int biomeSearchX = margin + 8;
        // Splits the panel width between the search box and the filter button. With a 200 px
        // panel, the controls get 184 px, the button 44 px and the search box 184 − 44 − 4 = 136
        // px.
        int biomeControlsWidth = Math.max(2, leftPanelWidth - 16);
        int biomeFilterWidth = Math.min(screenLayout.compactHorizontal() ? 32 : 44, Math.max(1, biomeControlsWidth / 2));
        int biomeSearchWidth = Math.max(1, biomeControlsWidth - biomeFilterWidth - 4);
        biomeSearchInput = new class_342(
                field_22793,
                biomeSearchX, mapTop + WorldFinderScreenLayout.BIOME_SEARCH_TOP, biomeSearchWidth, 18,
                class_2561.method_43470("Biome filter")
        );
        biomeSearchInput.method_1880(128);
        biomeSearchInput.method_47404(class_2561.method_43470("Biome..."));
        biomeSearchInput.method_1852(previousBiomeSearch);
        // Any change to the search text sends the biome list back to the top, since the filtered
        // list changes length.
        biomeSearchInput.method_1863(value -> biomeScroll = 0);
        method_37063(biomeSearchInput);

        class_4185 biomeFilterButton = class_4185.method_46430(
                class_2561.method_43470(screenLayout.compactHorizontal() ? "Go" : "Filter"),
                button -> applyTypedBiomeFilter()
        ).method_46434(biomeSearchX + biomeSearchWidth + 4, mapTop + WorldFinderScreenLayout.BIOME_SEARCH_TOP, biomeFilterWidth, 18).method_46431();
        method_37063(biomeFilterButton);

        // Both reset buttons share the same label and width. The biome one sits at the top of the
        // panel; the structure one sits beside the structure header, below the biome section.
        int filterResetWidth = screenLayout.compactHorizontal() ? 18 : 40;
        int filterResetX = screenLayout.leftPanel().right() - 8 - filterResetWidth;
        class_2561 filterResetLabel = class_2561.method_43470(screenLayout.compactHorizontal() ? "R" : "Reset");
        method_37063(class_4185.method_46430(
                filterResetLabel,
                button -> resetBiomeFilter()
        ).method_46434(filterResetX, mapTop + 5, filterResetWidth, 14)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Reset biome filters")))
                .method_46431());
        int structureHeaderY = mapTop + biomeSectionHeight();
        method_37063(class_4185.method_46430(
                filterResetLabel,
                button -> resetStructureFilters()
        ).method_46434(filterResetX, structureHeaderY + 3, filterResetWidth, 14)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Reset structure filters")))
                .method_46431());

        WorldFinderScreenLayout.Rect biomeToggleBounds = screenLayout.biomeToggle();
        // The toggle callbacks flip their flag and relabel themselves. drawMap reads the flags
        // every frame, so no further invalidation is needed.
        biomeToggleButton = class_4185.method_46430(
                biomeButtonText(),
                button -> {
                    showBiomes = !showBiomes;
                    button.method_25355(biomeButtonText());
                }
        ).method_46434(
                biomeToggleBounds.x(), biomeToggleBounds.y(), biomeToggleBounds.width(),
                biomeToggleBounds.height()
        ).method_46431();
        method_37063(biomeToggleButton);

        WorldFinderScreenLayout.Rect structureToggleBounds = screenLayout.structureToggle();
        method_37063(class_4185.method_46430(
                structureButtonText(),
                button -> {
                    showStructures = !showStructures;
                    button.method_25355(structureButtonText());
                }
        ).method_46434(
                structureToggleBounds.x(), structureToggleBounds.y(), structureToggleBounds.width(),
                structureToggleBounds.height()
        ).method_46431());

        WorldFinderScreenLayout.Rect chunkToggleBounds = screenLayout.chunkGridToggle();
        method_37063(class_4185.method_46430(
                chunkGridButtonText(),
                button -> {
                    showChunkGrid = !showChunkGrid;
                    button.method_25355(chunkGridButtonText());
                }
        ).method_46434(
                chunkToggleBounds.x(), chunkToggleBounds.y(), chunkToggleBounds.width(),
                chunkToggleBounds.height()
        ).method_46431());

        WorldFinderScreenLayout.Rect slimeToggleBounds = screenLayout.slimeToggle();
        slimeChunkButton = class_4185.method_46430(
                slimeChunkButtonText(),
                button -> {
                    showSlimeChunks = !showSlimeChunks;
                    button.method_25355(slimeChunkButtonText());
                }
        ).method_46434(
                slimeToggleBounds.x(), slimeToggleBounds.y(), slimeToggleBounds.width(),
                slimeToggleBounds.height()
        ).method_46431();
        // Slime chunks exist only in the overworld, so the button is active only there.
        // dimensionButton updates this when the dimension changes.
        slimeChunkButton.field_22763 = dimension == WorldDimension.OVERWORLD;
        method_37063(slimeChunkButton);

        WorldFinderScreenLayout.Rect centerBounds = screenLayout.center();
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Center"),
                button -> centerOnPlayer()
        ).method_46434(centerBounds.x(), centerBounds.y(), centerBounds.width(), centerBounds.height()).method_46431());
    }

    /**
     * Stores the current viewport for the old dimension, then restores the target's saved viewport
     * or builds an initial one. Biome filters are cleared because presets belong to one dimension,
     * and both menus are closed because their targets refer to the old map.
     */
    private class_4185 dimensionButton(
            String label,
            WorldDimension target,
            WorldFinderScreenLayout.Rect bounds
    ) {
        return class_4185.method_46430(class_2561.method_43470(label), button -> {
            // Clicking the current dimension does nothing, so its scroll, filters and menus are
            // kept.
            if (dimension == target) {
                return;
            }
            dimensionViewports.put(dimension, viewport);
            MapViewport savedViewport = dimensionViewports.get(target);
            viewport = savedViewport != null ? savedViewport : initialViewport(target);
            dimension = target;
            structureScroll = 0;
            biomeScroll = 0;
            selectedBiomeFilters.clear();
            biomeFilterSelection = BiomeFilterSelection.none();
            if (biomeSearchInput != null) {
                biomeSearchInput.method_1852("");
            }
            if (slimeChunkButton != null) {
                slimeChunkButton.field_22763 = target == WorldDimension.OVERWORLD;
            }
            // Recomputed after clearing so the effective filter becomes none, then the vertical
            // button is updated because it is inactive outside the overworld.
            refreshEffectiveBiomeFilter();
            updateVerticalLayerButton();
            structureClusterMenu = null;
            closeLocationContextMenu();
        }).method_46434(bounds.x(), bounds.y(), bounds.width(), bounds.height()).method_46431();
    }

    /**
     * Each label uses a short prefix when the layout is horizontally compact, so it fits the
     * narrower buttons.
     */
    private class_2561 biomeButtonText() {
        return class_2561.method_43470((compactHorizontal() ? "Bio:" : "Biomes: ") + (showBiomes ? "ON" : "OFF"));
    }

    private class_2561 structureButtonText() {
        return class_2561.method_43470((compactHorizontal() ? "Struct:" : "Structures: ") + (showStructures ? "ON" : "OFF"));
    }

    private class_2561 chunkGridButtonText() {
        return class_2561.method_43470((compactHorizontal() ? "Grid:" : "Chunk Grid: ") + (showChunkGrid ? "ON" : "OFF"));
    }

    private class_2561 slimeChunkButtonText() {
        return class_2561.method_43470((compactHorizontal() ? "Slm:" : "Slime Chunks: ") + (showSlimeChunks ? "ON" : "OFF"));
    }

    private boolean compactHorizontal() {
        return screenLayout != null && screenLayout.compactHorizontal();
    }

    /**
     * An equal seed, including null to null, changes nothing. Otherwise the old seed's layer is
     * stored first, then the new seed's layer is restored, then tiles for the old seed and layer
     * are cancelled.
     */
    private void changeActiveSeed(Long nextSeed) {
        if (Objects.equals(activeSeed, nextSeed)) {
            return;
        }
        Long previousSeed = activeSeed;
        BiomeVerticalSelection previousSelection = overworldVerticalSelection;
        rememberOverworldVerticalSelection(previousSeed);
        activeSeed = nextSeed;
        restoreOverworldVerticalSelection();
        invalidateBiomeView(previousSeed, previousSelection);
    }

    /**
     * BiomeVerticalControl.click computes the next layer for the button and dimension. When it
     * changes, the layer is stored for this seed, old tiles are cancelled and the effective filter
     * is recomputed, since some biomes may not exist in the new layer.
     */
    private void changeOverworldVerticalSelection(BiomeVerticalControl.PointerButton button) {
        BiomeVerticalSelection next = BiomeVerticalControl.click(
                OVERWORLD_VERTICAL_PROFILE,
                dimension,
                overworldVerticalSelection,
                button
        );
        if (next.equals(overworldVerticalSelection)) {
            return;
        }
        BiomeVerticalSelection previous = overworldVerticalSelection;
        overworldVerticalSelection = next;
        rememberOverworldVerticalSelection(activeSeed);
        invalidateBiomeView(activeSeed, previous);
        refreshEffectiveBiomeFilter();
        updateVerticalLayerButton();
        // Counts chosen filters that the new layer excludes. With three filters of which one is
        // excluded, the feedback ends in "(1 filter unavailable)".
        long unavailable = selectedBiomeFilters.stream()
                .filter(id -> !isBiomeFilterAvailable(id))
                .count();
        showActionFeedback(unavailable == 0L
                ? "Biome layer: " + overworldVerticalDisplayName()
                : "Biome layer: " + overworldVerticalDisplayName()
                + " (" + unavailable + " filter" + (unavailable == 1L ? "" : "s") + " unavailable)");
    }

    /**
     * Without a seed the layer falls back to surface. Otherwise it is read from
     * VERTICAL_SESSION_STATE under the current connection, world token, seed and both profiles,
     * defaulting to surface.
     */
    private void restoreOverworldVerticalSelection() {
        if (activeSeed == null) {
            overworldVerticalSelection = BiomeVerticalSelection.surface();
        } else {
            overworldVerticalSelection = VERTICAL_SESSION_STATE
                    .selection(
                            currentSeedSessionToken(),
                            currentVerticalWorldToken(),
                            activeSeed,
                            VANILLA_PROFILE,
                            OVERWORLD_VERTICAL_PROFILE
                    )
                    .orElse(BiomeVerticalSelection.surface());
        }
        refreshEffectiveBiomeFilter();
        updateVerticalLayerButton();
    }

    /**
     * Nothing is stored for a null seed, since the store is keyed by seed.
     */
    private void rememberOverworldVerticalSelection(Long seed) {
        if (seed == null) {
            return;
        }
        VERTICAL_SESSION_STATE.remember(
                currentSeedSessionToken(),
                currentVerticalWorldToken(),
                seed,
                VANILLA_PROFILE,
                OVERWORLD_VERTICAL_PROFILE,
                overworldVerticalSelection
        );
    }

    /**
     * Prefers the integrated server object as the world identity and falls back to the connection
     * token, so layers are remembered per world in single player.
     */
    private Object currentVerticalWorldToken() {
        if (field_22787 != null && field_22787.method_1576() != null) {
            return field_22787.method_1576();
        }
        return currentSeedSessionToken();
    }

    /**
     * Label, active state and tooltip all come from BiomeVerticalControl.state, which sees the
     * dimension, so the button disables itself outside the overworld.
     */
    private void updateVerticalLayerButton() {
        if (verticalLayerButton == null) {
            return;
        }
        BiomeVerticalControl.State state = BiomeVerticalControl.state(
                OVERWORLD_VERTICAL_PROFILE,
                dimension,
                overworldVerticalSelection
        );
        verticalLayerButton.method_25355(class_2561.method_43470(state.label()));
        verticalLayerButton.field_22763 = state.active();
        verticalLayerButton.method_47400(class_7919.method_47407(class_2561.method_43470(state.tooltip())));
    }

    /** Ordered revisions of the scanned cells. */
    record StructureRevisionVector(List<Long> cellRevisions) {
        /**
         * Copies the list, so equality of StructureRenderContext depends only on the revisions at
         * the time of the poll.
         */
        StructureRevisionVector {
            cellRevisions = List.copyOf(cellRevisions);
        }
    }

    /**
     * Cancels queued overworld tiles that match the previous seed and layer in every key field,
     * including the current resolver attributes. The view caches are then cleared, so the next
     * frame rebuilds its keys.
     */
    private void invalidateBiomeView(
        Long previousSeed,
        BiomeVerticalSelection previousSelection
    ) {
        if (previousSeed != null) {
            // The Y stored in tile keys comes from queryY with the profile's nominal surface Y,
            // the same way biomeTileKey derives it, so the predicate matches the keys that were
            // requested.
            int previousY = previousSelection.queryY(
                OVERWORLD_VERTICAL_PROFILE.nominalSurfaceY());
            Predicate<BiomeTileKey> obsolete = key ->
                key.seed() == previousSeed.longValue()
                    && key.dimension() == WorldDimension.OVERWORLD
                    && key.samplingMode() == previousSelection.samplingMode()
                    && key.sampleY() == previousY
                    && key.worldgenProfile().equals(VANILLA_PROFILE)
                    && key.resolverAttributes().equals(addonAttributes);
            BIOME_TILE_CACHE.cancelPending(obsolete);
            BIOME_TEXTURE_CACHE.cancelPending(obsolete);
        }
        biomeTileViewContext = null;
        cachedVisibleBiomeTileKeys = List.of();
        biomeRenderRequestContext = null;
    }

    private boolean verticalLayerButtonContains(double mouseX, double mouseY) {
        if (screenLayout == null) {
            return false;
        }
        WorldFinderScreenLayout.Rect bounds = screenLayout.verticalLayer();
        return mouseX >= bounds.x() && mouseX < bounds.right()
            && mouseY >= bounds.y() && mouseY < bounds.bottom();
    }

    /**
     * Runs once per instance. When the player or their dimension is unknown it returns without
     * setting the flag, so a later call to method_25426 retries.
     */
    private void initializeMapFromPlayer() {
        if (initializedFromPlayer) {
            return;
        }
        WorldDimension currentDimension = playerDimension();
        if (currentDimension == null) {
            return;
        }
        PlayerPositionProjection.Position position = playerMapPosition(currentDimension);
        if (position == null) {
            return;
        }
        dimension = currentDimension;
        // Keeps the current zoom and only moves the centre to the player's position projected onto
        // the map.
        viewport = new MapViewport(
            position.blockX(),
            position.blockZ(),
            viewport.blocksPerPixel()
        );
        dimensionViewports.put(currentDimension, viewport);
        initializedFromPlayer = true;
    }

    /**
     * Does nothing when the player cannot be projected onto the displayed dimension.
     */
    private void centerOnPlayer() {
        PlayerPositionProjection.Position playerPosition = playerMapPosition(dimension);
        if (playerPosition == null) {
            return;
        }
        viewport = new MapViewport(
            playerPosition.blockX(),
            playerPosition.blockZ(),
            viewport.blocksPerPixel()
        );
    }

    /**
     * Used when a dimension has no saved viewport. It prefers the player's projected position;
     * otherwise the End starts at the origin and other dimensions keep the current centre
     * coordinates. Zoom is always carried over.
     */
    private MapViewport initialViewport(WorldDimension target) {
        PlayerPositionProjection.Position playerPosition = playerMapPosition(target);
        if (playerPosition != null) {
            return new MapViewport(
                playerPosition.blockX(),
                playerPosition.blockZ(),
                viewport.blocksPerPixel()
            );
        }
        return new MapViewport(
            target == WorldDimension.END ? 0.0 : viewport.centerX(),
            target == WorldDimension.END ? 0.0 : viewport.centerZ(),
            viewport.blocksPerPixel()
        );
    }

    /**
     * Draws the page, the title, the panel background and the whole map before widgets, so buttons
     * and text fields appear above them. The left panel text is clipped to the panel's inside
     * border.
     */
    @Override
    protected void renderWorldFinderBeforeWidgets(
        WorldFinderGuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        // Dim the game world behind the screen.
        graphics.fill(0, 0, this.field_22789, this.field_22790, PAGE_BACKGROUND);
        graphics.drawCenteredString(
            this.field_22793,
            this.field_22785,
            this.field_22789 / 2,
            7,
            TEXT
        );
        int margin = screenLayout.margin();
        int leftTop = mapTop;
        int leftHeight = mapHeight;
        drawPanel(graphics, margin, leftTop, leftPanelWidth, leftHeight);
        drawMap(graphics, mouseX, mouseY);

        graphics.enableScissor(
            margin + 1,
            leftTop + 1,
            margin + leftPanelWidth - 1,
            leftTop + leftHeight - 1
        );
        // The finally block ends the scissor even if panel drawing throws, so later drawing is not
        // left clipped.
        try {
            drawLeftPanel(graphics, margin, leftTop);
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * Icons are drawn after widgets so they appear above them. Then, in a raised layer, the
     * header, feedback and either the open menu or the marker tooltip are drawn, never a tooltip
     * while a menu is open.
     */
    @Override
    protected void renderWorldFinderAfterWidgets(
        WorldFinderGuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        drawRenderedStructureIcons(graphics);
        graphics.beginLayer(OVERLAY_DEPTH);
        try {
            drawMapHeader(graphics, mouseX, mouseY);
            drawActionFeedback(graphics);
            if (locationContextMenu != null) {
                drawLocationContextMenu(graphics, mouseX, mouseY);
            } else if (structureClusterMenu != null) {
                drawStructureClusterMenu(graphics, mouseX, mouseY);
            } else {
                drawStructureTooltip(graphics, mouseX, mouseY);
            }
        } finally {
            graphics.endLayer();
        }
    }

    /**
     * A one-pixel dark frame, an inner fill, and a lighter line along the top edge.
     */
    private void drawPanel(
        WorldFinderGuiGraphics graphics,
        int x,
        int y,
        int panelWidth,
        int panelHeight
    ) {
        graphics.fill(x, y, x + panelWidth, y + panelHeight, BORDER_DARK);
        graphics.fill(
            x + 1,
            y + 1,
            x + panelWidth - 1,
            y + panelHeight - 1,
            PANEL_BACKGROUND
        );
        graphics.fill(
            x + 1,
            y + 1,
            x + panelWidth - 1,
            y + 2,
            BORDER
        );
    }

    /**
     * Draws, in order: the map frame, biome tiles, the structure update, status notes, slime
     * chunks, the grid, the centre crosshair, spawn, the player, the scale and cursor coordinates.
     * Later items paint over earlier ones.
     */
    private void drawMap(WorldFinderGuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(
            mapLeft - 1,
            mapTop - 1,
            mapLeft + mapWidth + 1,
            mapTop + mapHeight + 1,
            BORDER
        );
        graphics.fill(
            mapLeft,
            mapTop,
            mapLeft + mapWidth,
            mapTop + mapHeight,
            MAP_BACKGROUND
        );

        if (showBiomes && activeSeed != null) {
            drawBiomeTiles(graphics);
        }
        // Hiding structures or clearing the seed also cancels this session's pending scans,
        // through clearRenderedStructures.
        if (showStructures && activeSeed != null) {
            updateRenderedStructures();
        } else {
            clearRenderedStructures();
        }
        // Shows End progress only while some visible End tiles are still missing.
        if (dimension == WorldDimension.END && showBiomes && visibleEndTiles > renderedEndTiles) {
            graphics.drawString(
                this.field_22793,
                class_2561.method_43470(
                    "End: " + renderedEndTiles + "/" + visibleEndTiles
                ),
                mapLeft + 6,
                mapTop + 30,
                MUTED,
                false
            );
        }

        // A failure message takes precedence over the sampled note, since both use the same line.
        if (structureScansFailed) {
            graphics.drawString(
                this.field_22793,
                class_2561.method_43470("Structures: partial result (see log)"),
                mapLeft + 6,
                mapTop + 42,
                0xFF_FF_A0_60,
                false
            );
        } else if (structureScansSampled) {
            graphics.drawString(
                this.field_22793,
                class_2561.method_43470("Structures: dense result sampled"),
                mapLeft + 6,
                mapTop + 42,
                0xFF_FF_D0_70,
                false
            );
        }
        int centerX = mapLeft + mapWidth / 2;
        int centerY = mapTop + mapHeight / 2;
        // Slime drawing needs a seed, the overworld and Slime Chunks turned on. When zoomed too
        // far out it shows a hint instead.
        if (showSlimeChunks && activeSeed != null && dimension == WorldDimension.OVERWORLD) {
            if (viewport.blocksPerPixel() <= SLIME_CHUNK_MAX_BLOCKS_PER_PIXEL) {
                drawSlimeChunks(graphics);
            } else {
                // Slime chunks are only drawn at 4 blocks per pixel or closer.
                graphics.drawString(
                    this.field_22793,
                    class_2561.method_43470("Slime chunks: zoom in"),
                    mapLeft + 6,
                    mapTop + 30,
                    0xFF_7E_D8_89,
                    false
                );
            }
        }
        if (showChunkGrid) {
            drawMapGrid(graphics);
        }
        // Two one-pixel bars forming a 7-pixel cross at the map centre, which marks
        // viewport.centerX and centerZ.
        graphics.fill(centerX - 3, centerY, centerX + 4, centerY + 1, ACCENT);
        graphics.fill(centerX, centerY - 3, centerX + 1, centerY + 4, ACCENT);
        drawWorldSpawn(graphics);
        drawPlayerPosition(graphics);

        if (!compactHorizontal()) {
            graphics.drawString(
                this.field_22793,
                scaleLabel(),
                mapLeft + 6,
                mapTop + mapHeight - 14,
                MUTED,
                false
            );
        }
        drawScaleBar(graphics);
        if (activeSeed == null) {
            graphics.drawCenteredString(
                this.field_22793,
                class_2561.method_43470("Enter a valid seed"),
                centerX,
                centerY - 4,
                0xFF_FF_80_80
            );
        }
        if (unsupportedIntegratedWorldgen) {
            String warning = compactHorizontal()
                ? "Vanilla Normal preview"
                : "Unsupported world preset - manual seeds use vanilla Normal";
            graphics.drawCenteredString(
                this.field_22793,
                class_2561.method_43470(
                    this.field_22793.method_27523(warning, Math.max(8, mapWidth - 8))
                ),
                centerX,
                mapTop + 42,
                0xFF_FF_B8_6B
            );
        }
        if (insideMap(mouseX, mouseY)) {
            // Screen to world: block = viewport centre + pixel offset × blocksPerPixel. At 4
            // blocks per pixel with the centre at X 100, a pointer 10 px right of centre reads X
            // 140.
            long blockX = Math.round(
                viewport.centerX() + (mouseX - centerX) * viewport.blocksPerPixel()
            );
            long blockZ = Math.round(
                viewport.centerZ() + (mouseY - centerY) * viewport.blocksPerPixel()
            );
            // The Y is shown only for an overworld layer with a fixed query height, where sampleY
            // is meaningful.
            String coordinates = dimension == WorldDimension.OVERWORLD
                && overworldVerticalSelection.isFixedY()
                ? "X " + blockX + "  Y " + sampleY() + "  Z " + blockZ
                : "X " + blockX + "  Z " + blockZ;
            graphics.drawString(
                this.field_22793,
                class_2561.method_43470(coordinates),
                mapLeft + 6,
                mapTop + 18,
                0xFF_C8_D8_E8,
                false
            );
        }
    }

    /**
     * Polls the structure scanner for every grid cell covering the visible chunks, merges the
     * results, and rebuilds the marker and cluster lists only when the view or a cell's revision
     * changed. Drawing happens later, in drawRenderedStructureIcons.
     */
    private void updateRenderedStructures() {
        // Converts the map rectangle to a chunk range. A 400 px wide map at 4 blocks per pixel
        // centred on 0 spans ±800 blocks, which is chunks -50 to 50.
        double halfBlocksX = mapWidth * viewport.blocksPerPixel() * 0.5;
        double halfBlocksZ = mapHeight * viewport.blocksPerPixel() * 0.5;
        int visibleMinChunkX = floorToInt((viewport.centerX() - halfBlocksX) / 16.0);
        int visibleMaxChunkX = floorToInt((viewport.centerX() + halfBlocksX) / 16.0);
        int visibleMinChunkZ = floorToInt((viewport.centerZ() - halfBlocksZ) / 16.0);
        int visibleMaxChunkZ = floorToInt((viewport.centerZ() + halfBlocksZ) / 16.0);
        StructureScanKey visibleKey = new StructureScanKey(
            activeSeed,
            dimension,
            visibleMinChunkX,
            visibleMaxChunkX,
            visibleMinChunkZ,
            visibleMaxChunkZ
        );

        // The integrated server, when present, feeds the template epoch. The integrated flag is
        // passed to the scanner with every request.
        MinecraftServer integratedServer =
            this.field_22787 == null ? null : this.field_22787.method_1576();
        boolean integrated = this.field_22787 != null && this.field_22787.method_1496();
        StructureTemplateEpoch templateEpoch = refreshStructureTemplateEpoch(integratedServer);
        Object resourceEpoch = templateEpoch.resourceIdentity();
        // Compared by identity. A new resource epoch resets all status flags and caches, so the
        // next steps poll at once and re-render.
        if (structureResourceEpochContext != resourceEpoch) {
            structureResourceEpochContext = resourceEpoch;
            structureScansComplete = false;
            structureScansFailed = false;
            structureScansSampled = false;
            structurePollContext = null;
            structureRenderContext = null;
            nextStructurePollNanos = 0L;
        }
        // An empty selection clears markers and cancels scans, so stale icons from previous
        // filters do not remain.
        StructureSelection selection =
            structureSelection(templateEpoch.templateInspectionAvailable());
        if (selection.presets().isEmpty() && selection.addonTargets().isEmpty()) {
            clearRenderedStructures();
            return;
        }

        List<StructureScanKey> scanCells = structureScanCells(visibleKey);
        Object structureSessionIdentity = structureSessionIdentity();
        StructureViewContext viewContext = new StructureViewContext(
            visibleKey,
            viewport.blocksPerPixel(),
            mapLeft,
            mapTop,
            mapWidth,
            mapHeight,
            structureSelectionRevision,
            templateEpoch.templateInspectionAvailable()
        );
        // Once every cell has settled, an unchanged view needs no further polling.
        boolean unchangedView = viewContext.equals(structurePollContext);
        if (structureScansComplete && unchangedView) {
            return;
        }

        // Throttle polling while the view is unchanged.
        long now = System.nanoTime();
        // Compares by subtraction so the check still works if System.nanoTime wraps. An unchanged
        // view is polled at most once per interval, while a changed view polls at once.
        if (unchangedView && now - nextStructurePollNanos < 0L) {
            return;
        }
        structurePollContext = viewContext;
        nextStructurePollNanos = now + STRUCTURE_POLL_INTERVAL_NANOS;

        List<List<StructureMarker>> markerSnapshots =
            new ArrayList<>(scanCells.size());
        List<StructureScanKey> incompleteCells = new ArrayList<>();
        int markerCount = 0;
        List<Long> scanRevisions = new ArrayList<>(scanCells.size());
        boolean scansSettled = true;
        boolean scansExact = true;
        boolean scansFailed = false;
        boolean scansSampled = false;
        // Passes the full current cell list and selection before requesting snapshots, so the
        // scanner knows which work belongs to this view.
        STRUCTURE_SCANNER.retainPending(
            scanCells,
            selection.presets(),
            selection.addonTargets(),
            VANILLA_PROFILE,
            integrated,
            addonAttributes,
            structureSessionIdentity,
            templateEpoch
        );
        // Takes one snapshot per cell. The view counts as settled and exact only if every cell is;
        // it counts as failed or sampled if any cell is.
        for (StructureScanKey scanCell : scanCells) {
            AsyncUnifiedStructureScanner.Snapshot snapshot = STRUCTURE_SCANNER.requestSnapshot(
                scanCell,
                selection.presets(),
                selection.addonTargets(),
                VANILLA_PROFILE,
                integrated,
                addonAttributes,
                structureSessionIdentity,
                templateEpoch
            );
            markerSnapshots.add(snapshot.markers());
            markerCount += snapshot.markers().size();
            scanRevisions.add(snapshot.revision());
            if (!snapshot.exactComplete()) {
                incompleteCells.add(scanCell);
            }
            scansSettled &= snapshot.settled();
            scansExact &= snapshot.exactComplete();
            scansFailed |= snapshot.failed();
            scansSampled |= snapshot.truncated();
        }
        structureScansComplete = scansSettled;
        structureScansFailed = scansFailed;
        structureScansSampled = scansSampled;
        StructureRenderContext renderContext =
            new StructureRenderContext(viewContext, new StructureRevisionVector(scanRevisions));
        // An equal render context means the same view with the same cell revisions, so the marker
        // lists built last time are still correct.
        if (renderContext.equals(structureRenderContext)) {
            return;
        }

        List<StructureMarker> resolvedMarkers = new ArrayList<>(markerCount);
        for (List<StructureMarker> snapshot : markerSnapshots) {
            resolvedMarkers.addAll(snapshot);
        }
        // While some cells are still inexact, markers from the previous snapshot may be kept
        // through StructureMarkerContinuity.merge, but only when they came from the same seed,
        // dimension, session and resource epoch. This stops markers flickering during a pan.
        if (!scansExact
            && visibleMarkerSeed != null
            && visibleMarkerDimension != null
            && StructureMarkerContinuity.sameSource(
                visibleMarkerSeed,
                visibleMarkerDimension,
                visibleMarkerSessionIdentity,
                visibleMarkerResourceEpoch,
                visibleKey,
                structureSessionIdentity,
                resourceEpoch
            )) {
            Set<String> activeStructureIds = new HashSet<>();
            selection.presets().forEach(preset -> activeStructureIds.add(preset.id()));
            selection.addonTargets().forEach(target -> activeStructureIds.add(target.id()));
            resolvedMarkers = new ArrayList<>(StructureMarkerContinuity.merge(
                resolvedMarkers,
                visibleMarkers,
                activeStructureIds,
                visibleKey,
                incompleteCells
            ));
        }
        // Trims to the visible chunk range and the display filter, and records where the snapshot
        // came from for the next continuity check.
        replaceStructureMarkerSnapshot(
            visibleKey,
            resolvedMarkers,
            structureSessionIdentity,
            resourceEpoch
        );
        // Keeps only markers whose structure id has a preset, since icons and colours come from
        // the preset.
        List<StructureMarker> markersOnMap = new ArrayList<>();
        for (StructureMarker marker : visibleMarkers) {
            if (structurePreset(marker.structureId()) != null) {
                markersOnMap.add(marker);
            }
        }
        List<RenderedStructureMarker> renderedMarkers = new ArrayList<>();
        List<RenderedStructureCluster> renderedClusters = new ArrayList<>();
        // Groups markers within a 6-pixel radius in blocks. When zoomed out to 16 blocks per pixel
        // or more, the groups are further merged at a 20-pixel distance.
        double clusterRadiusBlocks = viewport.blocksPerPixel() * STRUCTURE_CLUSTER_RADIUS_PIXELS;
        List<StructureMarkerClusterer.Cluster> clusters =
            StructureMarkerClusterer.cluster(markersOnMap, clusterRadiusBlocks);
        if (viewport.blocksPerPixel() >= STRUCTURE_DECLUTTER_MIN_BLOCKS_PER_PIXEL) {
            clusters = StructureMarkerClusterer.declutter(
                clusters,
                viewport.blocksPerPixel() * STRUCTURE_DECLUTTER_DISTANCE_PIXELS
            );
        }
        // A group of one becomes a plain icon; larger groups become count boxes sized to their
        // count text.
        for (StructureMarkerClusterer.Cluster cluster : clusters) {
            if (cluster.markers().size() == 1) {
                renderedMarkers.add(new RenderedStructureMarker(cluster.markers().getFirst()));
            } else {
                renderedClusters.add(new RenderedStructureCluster(
                    cluster.markers(),
                    cluster.centerX(),
                    cluster.centerZ(),
                    structureClusterDisplaySize(cluster.markers().size()),
                    class_2561.method_43470(Integer.toString(cluster.markers().size()))
                ));
            }
        }
        renderedStructureMarkers = List.copyOf(renderedMarkers);
        renderedStructureClusters = List.copyOf(renderedClusters);
        structureRenderContext = renderContext;
    }

    /**
     * A menu row. The waypoint branch has no Runnable; clickLocationContextMenu checks
     * waypointSubmenu before calling run, so the null action is never invoked.
     */
    private record MenuAction(String label, Runnable action, boolean waypointSubmenu) {
        private static MenuAction run(String label, Runnable action) {
            return new MenuAction(label, action, false);
        }

        private static MenuAction waypointBranch() {
            return new MenuAction("Waypoint", null, true);
        }
    }

    /**
     * Computed for each draw, click and scroll, so all three agree on rows, scroll position and
     * footer.
     */
    private record ContextMenuLayout(
            int x,
            int y,
            int width,
            int height,
            List<MenuAction> actions,
            int firstIndex,
            int visibleRows,
            boolean hasFooter) {
    }

    /**
     * Recomputes the covering cells only when the visible chunk range or seed changes, so panning
     * within the same chunks reuses the list.
     */
    private List<StructureScanKey> structureScanCells(StructureScanKey visibleKey) {
        if (!visibleKey.equals(this.cachedStructureGridKey)) {
            this.cachedStructureGridKey = visibleKey;
            this.cachedStructureScanCells = StructureScanGrid.cover(
                    visibleKey.seed(),
                    visibleKey.dimension(),
                    visibleKey.minChunkX(),
                    visibleKey.maxChunkX(),
                    visibleKey.minChunkZ(),
                    visibleKey.maxChunkZ());
        }
        return this.cachedStructureScanCells;
    }

    /**
     * Vanilla presets must be available for the current inspection mode and in the scan set; addon
     * targets only need to be in the scan set. The result is cached per dimension, scan revision
     * and inspection mode.
     */
    private StructureSelection structureSelection(boolean exactInspectionAvailable) {
        StructureSelectionContext context = new StructureSelectionContext(
                this.dimension,
                this.structureScanSelectionRevision,
                exactInspectionAvailable);
        if (context.equals(this.structureSelectionContext)) {
            return this.cachedStructureSelection;
        }
        List<StructurePreset> presets = new ArrayList<>();
        for (StructurePreset preset : this.vanillaStructurePresetsByDimension.get(this.dimension)) {
            if (preset.availableFor(exactInspectionAvailable)
                    && this.requestedStructureScans.contains(preset.id())) {
                presets.add(preset);
            }
        }
        List<StructureSearchTarget> addonTargets = new ArrayList<>();
        for (StructureSearchTarget target : this.addonStructureTargetsByDimension.get(this.dimension)) {
            if (this.requestedStructureScans.contains(target.id())) {
                addonTargets.add(target);
            }
        }
        this.structureSelectionContext = context;
        this.cachedStructureSelection = new StructureSelection(presets, addonTargets);
        return this.cachedStructureSelection;
    }

    /**
     * Cancels scans for this session and forgets every marker, status flag and poll deadline, so
     * the next enabled frame starts from nothing.
     */
    private void clearRenderedStructures() {
        STRUCTURE_SCANNER.cancelPending(this.structureSessionIdentity());
        this.renderedStructureMarkers = List.of();
        this.renderedStructureClusters = List.of();
        this.visibleMarkers = List.of();
        this.visibleMarkerSeed = null;
        this.visibleMarkerDimension = null;
        this.visibleMarkerSessionIdentity = null;
        this.visibleMarkerResourceEpoch = null;
        this.structurePollContext = null;
        this.structureScansComplete = false;
        this.structureScansFailed = false;
        this.structureScansSampled = false;
        this.structureRenderContext = null;
        this.nextStructurePollNanos = 0L;
    }

    /**
     * Draws one-pixel lines at multiples of the grid step chosen for the zoom. The first line is
     * the smallest multiple at or past the left edge; with a 16-block step and the edge at -37
     * that is -32.
     */
    private void drawMapGrid(WorldFinderGuiGraphics graphics) {
        double blocksPerPixel = this.viewport.blocksPerPixel();
        int gridBlocks = BiomeMapLevelOfDetail.gridStepBlocks(blocksPerPixel);
        double halfBlocksX = this.mapWidth * blocksPerPixel * 0.5D;
        double halfBlocksZ = this.mapHeight * blocksPerPixel * 0.5D;
        double minWorldX = this.viewport.centerX() - halfBlocksX;
        double maxWorldX = this.viewport.centerX() + halfBlocksX;
        double minWorldZ = this.viewport.centerZ() - halfBlocksZ;
        double maxWorldZ = this.viewport.centerZ() + halfBlocksZ;
        double firstWorldX = Math.ceil(minWorldX / gridBlocks) * gridBlocks;
        double firstWorldZ = Math.ceil(minWorldZ / gridBlocks) * gridBlocks;

        for (double worldX = firstWorldX; worldX <= maxWorldX; worldX += gridBlocks) {
            int screenX = this.worldToScreenX(worldX);
            if (screenX >= this.mapLeft && screenX < this.mapLeft + this.mapWidth) {
                graphics.fill(screenX, this.mapTop, screenX + 1, this.mapTop + this.mapHeight, GRID);
            }
        }
        for (double worldZ = firstWorldZ; worldZ <= maxWorldZ; worldZ += gridBlocks) {
            int screenY = this.worldToScreenY(worldZ);
            if (screenY >= this.mapTop && screenY < this.mapTop + this.mapHeight) {
                graphics.fill(this.mapLeft, screenY, this.mapLeft + this.mapWidth, screenY + 1, GRID);
            }
        }
    }

    /**
     * Draws a translucent fill over each cached slime chunk in the visible range, clipped to the
     * map. The outline is added only when a chunk is at least 8 pixels on both sides.
     */
    private void drawSlimeChunks(WorldFinderGuiGraphics graphics) {
        double blocksPerPixel = this.viewport.blocksPerPixel();
        double halfBlocksX = this.mapWidth * blocksPerPixel * 0.5D;
        double halfBlocksZ = this.mapHeight * blocksPerPixel * 0.5D;
        int minChunkX = floorToInt((this.viewport.centerX() - halfBlocksX) / 16.0D);
        int maxChunkX = floorToInt((this.viewport.centerX() + halfBlocksX) / 16.0D);
        int minChunkZ = floorToInt((this.viewport.centerZ() - halfBlocksZ) / 16.0D);
        int maxChunkZ = floorToInt((this.viewport.centerZ() + halfBlocksZ) / 16.0D);
        this.ensureSlimeChunkCache(minChunkX, maxChunkX, minChunkZ, maxChunkZ);

        graphics.enableScissor(
                this.mapLeft,
                this.mapTop,
                this.mapLeft + this.mapWidth,
                this.mapTop + this.mapHeight);
        for (SlimeChunk chunk : this.cachedSlimeChunks) {
            if (chunk.x() < minChunkX || chunk.x() > maxChunkX
                    || chunk.z() < minChunkZ || chunk.z() > maxChunkZ) {
                continue;
            }
            int left = this.worldToScreenX(chunk.x() * 16.0D);
            int right = this.worldToScreenX((chunk.x() + 1.0D) * 16.0D);
            int top = this.worldToScreenY(chunk.z() * 16.0D);
            int bottom = this.worldToScreenY((chunk.z() + 1.0D) * 16.0D);
            if (right <= this.mapLeft || left >= this.mapLeft + this.mapWidth
                    || bottom <= this.mapTop || top >= this.mapTop + this.mapHeight) {
                continue;
            }
            graphics.fill(left, top, right, bottom, SLIME_CHUNK_FILL);
            if (right - left >= 8 && bottom - top >= 8) {
                graphics.fill(left, top, right, top + 1, SLIME_CHUNK_BORDER);
                graphics.fill(left, bottom - 1, right, bottom, SLIME_CHUNK_BORDER);
                graphics.fill(left, top + 1, left + 1, bottom - 1, SLIME_CHUNK_BORDER);
                graphics.fill(right - 1, top + 1, right, bottom - 1, SLIME_CHUNK_BORDER);
            }
        }
        graphics.disableScissor();
    }

    /**
     * Reuses the cached list when the seed matches and the requested range lies inside the cached
     * one. Otherwise it recomputes with the 16-chunk margin; visible chunks 0 to 10 become -16 to
     * 26, which is 43 × 43 = 1849 checks.
     */
    private void ensureSlimeChunkCache(
            int minChunkX,
            int maxChunkX,
            int minChunkZ,
            int maxChunkZ) {
        if (this.slimeChunkCacheArea != null
                && this.slimeChunkCacheArea.seed() == this.activeSeed
                && this.slimeChunkCacheArea.contains(minChunkX, maxChunkX, minChunkZ, maxChunkZ)) {
            return;
        }

        // Cache a 16-chunk margin around the requested area, clamped to the int range.
        int cacheMinX = (int) Math.max(Integer.MIN_VALUE, minChunkX - (long) SLIME_CACHE_MARGIN_CHUNKS);
        int cacheMaxX = (int) Math.min(Integer.MAX_VALUE, maxChunkX + (long) SLIME_CACHE_MARGIN_CHUNKS);
        int cacheMinZ = (int) Math.max(Integer.MIN_VALUE, minChunkZ - (long) SLIME_CACHE_MARGIN_CHUNKS);
        int cacheMaxZ = (int) Math.min(Integer.MAX_VALUE, maxChunkZ + (long) SLIME_CACHE_MARGIN_CHUNKS);
        List<SlimeChunk> slimeChunks = new ArrayList<>();
        // Long loop counters let the loop end even when a bound equals Integer.MAX_VALUE, where an
        // int counter would overflow and never stop.
        for (long chunkXValue = cacheMinX; chunkXValue <= cacheMaxX; chunkXValue++) {
            int chunkX = (int) chunkXValue;
            for (long chunkZValue = cacheMinZ; chunkZValue <= cacheMaxZ; chunkZValue++) {
                int chunkZ = (int) chunkZValue;
                if (SlimeChunkCalculator.isSlimeChunk(this.activeSeed, chunkX, chunkZ)) {
                    slimeChunks.add(new SlimeChunk(chunkX, chunkZ));
                }
            }
        }
        this.slimeChunkCacheArea = new SlimeChunkCacheArea(
                this.activeSeed,
                cacheMinX,
                cacheMaxX,
                cacheMinZ,
                cacheMaxZ);
        this.cachedSlimeChunks = List.copyOf(slimeChunks);
    }

    /**
     * Keeps markers inside the scanned chunk range, then lets
     * StructureMarkerSnapshot.selectVisible apply the enabled filter and the cap, ordered around
     * the viewport centre.
     */
    private void replaceStructureMarkerSnapshot(
            StructureScanKey scanKey,
            List<StructureMarker> resolvedMarkers,
            Object sessionIdentity,
            Object resourceEpoch) {
        List<StructureMarker> markersInsideViewport = resolvedMarkers.stream()
                .filter(marker -> markerInsideScan(marker, scanKey))
                .toList();
        StructureMarkerSnapshot.Selection selection = StructureMarkerSnapshot.selectVisible(
                markersInsideViewport,
                this.enabledStructures,
                MAX_VISIBLE_STRUCTURE_MARKERS,
                this.viewport.centerX(),
                this.viewport.centerZ());
        this.visibleMarkers = selection.markers();
        this.visibleMarkerSeed = scanKey.seed();
        this.visibleMarkerDimension = scanKey.dimension();
        this.visibleMarkerSessionIdentity = sessionIdentity;
        this.visibleMarkerResourceEpoch = resourceEpoch;
    }

    /**
     * floorDiv keeps negative blocks in the right chunk: block -1 is chunk -1, not 0.
     */
    private static boolean markerInsideScan(StructureMarker marker, StructureScanKey scanKey) {
        int chunkX = Math.floorDiv(marker.position().blockX(), 16);
        int chunkZ = Math.floorDiv(marker.position().blockZ(), 16);
        return chunkX >= scanKey.minChunkX() && chunkX <= scanKey.maxChunkX()
                && chunkZ >= scanKey.minChunkZ() && chunkZ <= scanKey.maxChunkZ();
    }

    /**
     * Marker icons go in one raised, map-clipped layer. Cluster boxes get an extra nested layer so
     * they sit above single icons. Each try/finally ends its own layer, and the outer one also
     * ends the scissor.
     */
    private void drawRenderedStructureIcons(WorldFinderGuiGraphics graphics) {
        if (this.renderedStructureMarkers.isEmpty() && this.renderedStructureClusters.isEmpty()) {
            return;
        }
        graphics.beginLayer(STRUCTURE_MARKER_DEPTH);
        graphics.enableScissor(
                this.mapLeft,
                this.mapTop,
                this.mapLeft + this.mapWidth,
                this.mapTop + this.mapHeight);
        try {
        for (RenderedStructureMarker rendered : this.renderedStructureMarkers) {
            StructurePreset preset = structurePreset(rendered.marker().structureId());
            if (preset == null) {
                continue;
            }
            int screenX = this.worldToScreenX(rendered.marker().position().blockX());
            int screenY = this.worldToScreenY(rendered.marker().position().blockZ());
            if (this.insideMapMarker(screenX, screenY)) {
                // Icons are 16 pixels, so subtracting 8 centres them on the marker.
                // insideMapMarker uses the same 8-pixel margin so an icon is never half cut off at
                // the edge.
                drawStructureIcon(graphics, preset, screenX - 8, screenY - 8);
            }
        }
        graphics.beginLayer(150.0F);
        try {
        for (RenderedStructureCluster cluster : this.renderedStructureClusters) {
            int screenX = this.worldToScreenX(cluster.centerX());
            int screenY = this.worldToScreenY(cluster.centerZ());
            if (!this.insideMapMarker(screenX, screenY)) {
                continue;
            }

            int half = cluster.displaySize() / 2;
            graphics.fill(
                    screenX - half - 1,
                    screenY - half - 1,
                    screenX + half + 1,
                    screenY + half + 1,
                    BORDER);
            graphics.fill(
                    screenX - half,
                    screenY - half,
                    screenX + half,
                    screenY + half,
                    0xFF252932);
            graphics.drawCenteredString(
                    this.field_22793,
                    cluster.countLabel(),
                    screenX,
                    screenY - 4,
                    0xFFFFFFFF);

        }
        } finally {
            graphics.endLayer();
        }
        } finally {
            graphics.endLayer();
            graphics.disableScissor();
        }
    }

    /**
     * A cluster under the pointer takes precedence over single markers. Single markers list label,
     * coordinates, distance and the click actions.
     */
    private void drawStructureTooltip(WorldFinderGuiGraphics graphics, int mouseX, int mouseY) {
        RenderedStructureCluster cluster = this.structureClusterAt(mouseX, mouseY);
        if (cluster != null) {
            this.drawTooltipLines(graphics, mouseX, mouseY, List.of(
                    cluster.markers().size() + " structures",
                    "Left click: show list"));
            return;
        }

        RenderedStructureMarker rendered = this.structureMarkerAt(mouseX, mouseY);
        if (rendered == null) {
            return;
        }

        StructureMarker marker = rendered.marker();
        List<String> lines = new ArrayList<>();
        lines.add(marker.label());
        lines.add("X " + marker.position().blockX() + "  Z " + marker.position().blockZ());
        lines.add(this.distanceLabel(marker));
        lines.add("Left click: center");
        lines.add("Right click: actions");
        this.drawTooltipLines(graphics, mouseX, mouseY, lines);
    }

    /**
     * Sizes the box from the widest line plus 10 and 10 pixels per line plus 6, so 5 lines give 56
     * px. It flips left or up when it would pass within 4 px of the screen edge.
     */
    private void drawTooltipLines(
            WorldFinderGuiGraphics graphics,
            int mouseX,
            int mouseY,
            List<String> lines) {
        int tooltipWidth = lines.stream()
                .mapToInt(this.field_22793::method_1727)
                .max()
                .orElse(0) + 10;
        int tooltipHeight = lines.size() * 10 + 6;
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY + 12;
        if (tooltipX + tooltipWidth > this.field_22789 - 4) {
            tooltipX = mouseX - tooltipWidth - 12;
        }
        if (tooltipY + tooltipHeight > this.field_22790 - 4) {
            tooltipY = mouseY - tooltipHeight - 12;
        }
        graphics.fill(
                tooltipX - 1,
                tooltipY - 1,
                tooltipX + tooltipWidth + 1,
                tooltipY + tooltipHeight + 1,
                0xFF505050);
        graphics.fill(
                tooltipX,
                tooltipY,
                tooltipX + tooltipWidth,
                tooltipY + tooltipHeight,
                0xF0100010);
        for (int index = 0; index < lines.size(); index++) {
            int color = index == 0 ? 0xFFFFFFFF : 0xFFBFBFBF;
            graphics.drawString(
                    this.field_22793,
                    class_2561.method_43470(lines.get(index)),
                    tooltipX + 5,
                    tooltipY + 4 + index * 10,
                    color,
                    false);
        }
    }

    /**
     * Draws the title, a divider and the visible action rows. Rows start 22 px below the top, step
     * 20 px and are 18 px tall. Submenu hover state is updated here on each frame so the submenu
     * opens as the pointer moves.
     */
    private void drawLocationContextMenu(WorldFinderGuiGraphics graphics, int mouseX, int mouseY) {
        ContextMenuLayout layout = this.contextMenuLayout();
        WaypointSubmenuLayout waypointLayout = this.waypointSubmenuLayout(layout);
        this.updateWaypointSubmenuHover(layout, waypointLayout, mouseX, mouseY);
        graphics.fill(
                layout.x() - 1,
                layout.y() - 1,
                layout.x() + layout.width() + 1,
                layout.y() + layout.height() + 1,
                BORDER);
        graphics.fill(
                layout.x(),
                layout.y(),
                layout.x() + layout.width(),
                layout.y() + layout.height(),
                0xF0100010);

        String title = this.field_22793.method_27523(
                this.locationContextMenu.target().label(),
                layout.width() - 10);
        graphics.drawString(
                this.field_22793,
                class_2561.method_43470(title),
                layout.x() + 5,
                layout.y() + 6,
                0xFFFFFFFF,
                false);
        graphics.fill(
                layout.x() + 4,
                layout.y() + 19,
                layout.x() + layout.width() - 4,
                layout.y() + 20,
                0xFF505050);

        for (int row = 0; row < layout.visibleRows(); row++) {
            int actionIndex = layout.firstIndex() + row;
            int rowY = layout.y() + 22 + row * 20;
            MenuAction action = layout.actions().get(actionIndex);
            boolean hovered = mouseX >= layout.x() + 2
                    && mouseX < layout.x() + layout.width() - 2
                    && mouseY >= rowY
                    && mouseY < rowY + 18;
            // The waypoint row stays highlighted while its submenu is open, even if the pointer
            // has moved into the submenu.
            boolean submenuSelected = action.waypointSubmenu() && this.waypointSubmenuOpen;
            graphics.fill(
                    layout.x() + 2,
                    rowY,
                    layout.x() + layout.width() - 2,
                    rowY + 18,
                    hovered || submenuSelected ? 0xFF4A4F59 : 0xFF252932);
            int reservedArrowWidth = action.waypointSubmenu() ? 14 : 0;
            String label = this.field_22793.method_27523(
                    action.label(),
                    layout.width() - 14 - reservedArrowWidth);
            int textColor = hovered || submenuSelected ? 0xFFFFFFA0 : TEXT;
            graphics.drawString(
                    this.field_22793,
                    class_2561.method_43470(label),
                    layout.x() + 7,
                    rowY + 5,
                    textColor,
                    false);
            if (action.waypointSubmenu()) {
                // The arrow points to whichever side ContextSubmenuGeometry placed the submenu.
                String arrow = waypointLayout != null && waypointLayout.side() == ContextSubmenuGeometry.Side.LEFT
                        ? "<" : ">";
                graphics.drawString(
                        this.field_22793,
                        class_2561.method_43470(arrow),
                        layout.x() + layout.width() - 11,
                        rowY + 5,
                        textColor,
                        false);
            }
        }
        // Shows the 1-based visible range. With the first row at index 3, 8 rows and 12 actions it
        // reads "Scroll 4-11/12".
        if (layout.hasFooter()) {
            int lastVisible = layout.firstIndex() + layout.visibleRows();
            String position = (layout.firstIndex() + 1) + "-" + lastVisible
                    + "/" + layout.actions().size();
            graphics.drawCenteredString(
                    this.field_22793,
                    class_2561.method_43470("Scroll " + position),
                    layout.x() + layout.width() / 2,
                    layout.y() + layout.height() - 10,
                    MUTED);
        }
        if (this.waypointSubmenuOpen && waypointLayout != null) {
            this.drawWaypointSubmenu(graphics, waypointLayout, mouseX, mouseY);
        }
    }

    /**
     * A location chosen for menu actions. teleportY is null when no teleport height could be
     * resolved, which hides the teleport action.
     */
    private record MapTarget(
            String label,
            int blockX,
            int blockY,
            int blockZ,
            int color,
            WorldDimension dimension,
            boolean safeTerrain,
            Integer teleportY
    ) {
    }

    private record StructureClusterMenuLayout(
            int x,
            int y,
            int width,
            int height,
            int firstIndex,
            int visibleRows,
            boolean hasFooter
    ) {
    }

    /**
     * Same row geometry as the parent menu, except rows start 2 px below the top because there is
     * no title.
     */
    private void drawWaypointSubmenu(
            WorldFinderGuiGraphics graphics,
            WaypointSubmenuLayout submenu,
            int mouseX,
            int mouseY
    ) {
        graphics.fill(
                submenu.x() - 1,
                submenu.y() - 1,
                submenu.x() + submenu.width() + 1,
                submenu.y() + submenu.height() + 1,
                BORDER
        );
        graphics.fill(
                submenu.x(),
                submenu.y(),
                submenu.x() + submenu.width(),
                submenu.y() + submenu.height(),
                0xf0100010
        );

        for (int row = 0; row < submenu.visibleRows(); row++) {
            int providerIndex = submenu.firstIndex() + row;
            int rowY = submenu.y() + 2 + row * 20;
            boolean hovered = mouseX >= submenu.x() + 2
                    && mouseX < submenu.x() + submenu.width() - 2
                    && mouseY >= rowY
                    && mouseY < rowY + 18;
            graphics.fill(
                    submenu.x() + 2,
                    rowY,
                    submenu.x() + submenu.width() - 2,
                    rowY + 18,
                    hovered ? 0xff4a4f59 : 0xff252932
            );
            String label = field_22793.method_27523(
                    submenu.providers().get(providerIndex).displayName(),
                    submenu.width() - 14
            );
            graphics.drawString(
                    field_22793,
                    class_2561.method_43470(label),
                    submenu.x() + 7,
                    rowY + 5,
                    hovered ? 0xffffffa0 : TEXT,
                    false
            );
        }

        if (submenu.hasFooter()) {
            int lastVisible = submenu.firstIndex() + submenu.visibleRows();
            String position = submenu.firstIndex() + 1 + "-"
                    + lastVisible + "/" + submenu.providers().size();
            graphics.drawCenteredString(
                    field_22793,
                    class_2561.method_43470("Scroll " + position),
                    submenu.x() + submenu.width() / 2,
                    submenu.y() + submenu.height() - 10,
                    MUTED
            );
        }
    }

    /**
     * Lists each clustered marker with its icon and coordinates, using the parent menu's 22-pixel
     * header and 20-pixel row step.
     */
    private void drawStructureClusterMenu(
            WorldFinderGuiGraphics graphics,
            int mouseX,
            int mouseY
    ) {
        StructureClusterMenuLayout layout = structureClusterMenuLayout();
        graphics.fill(
                layout.x() - 1,
                layout.y() - 1,
                layout.x() + layout.width() + 1,
                layout.y() + layout.height() + 1,
                BORDER
        );
        graphics.fill(
                layout.x(),
                layout.y(),
                layout.x() + layout.width(),
                layout.y() + layout.height(),
                0xf0100010
        );
        graphics.drawString(
                field_22793,
                class_2561.method_43470(structureClusterMenu.markers().size() + " structures"),
                layout.x() + 5,
                layout.y() + 6,
                0xffffffff,
                false
        );
        graphics.fill(
                layout.x() + 4,
                layout.y() + 19,
                layout.x() + layout.width() - 4,
                layout.y() + 20,
                0xff505050
        );

        for (int row = 0; row < layout.visibleRows(); row++) {
            int markerIndex = layout.firstIndex() + row;
            StructureMarker marker = structureClusterMenu.markers().get(markerIndex);
            int rowY = layout.y() + 22 + row * 20;
            boolean hovered = mouseX >= layout.x() + 2
                    && mouseX < layout.x() + layout.width() - 2
                    && mouseY >= rowY
                    && mouseY < rowY + 18;

            graphics.fill(
                    layout.x() + 2,
                    rowY,
                    layout.x() + layout.width() - 2,
                    rowY + 18,
                    hovered ? 0xff4a4f59 : 0xff252932
            );
            StructurePreset preset = structurePreset(marker.structureId());
            if (preset != null) {
                drawStructureIcon(graphics, preset, layout.x() + 4, rowY + 1);
            }
            String label = field_22793.method_27523(
                    structureClusterEntryLabel(marker),
                    layout.width() - 30
            );
            graphics.drawString(
                    field_22793,
                    class_2561.method_43470(label),
                    layout.x() + 24,
                    rowY + 5,
                    TEXT,
                    false
            );
        }

        if (layout.hasFooter()) {
            int lastVisible = layout.firstIndex() + layout.visibleRows();
            String position = layout.firstIndex() + 1 + "-"
                    + lastVisible + "/" + structureClusterMenu.markers().size();
            graphics.drawCenteredString(
                    field_22793,
                    class_2561.method_43470("Scroll " + position),
                    layout.x() + layout.width() / 2,
                    layout.y() + layout.height() - 10,
                    MUTED
            );
        }
    }

    /**
     * Rows are limited by the marker count, by 8, and by screen height: (height − 60) / 20, so a
     * 240 px screen allows 9. The scroll position is clamped here, so every caller sees a valid
     * first index.
     */
    private StructureClusterMenuLayout structureClusterMenuLayout() {
        int total = structureClusterMenu.markers().size();
        int rowsAllowedByScreen = Math.max(1, (field_22790 - 36 - 24) / 20);
        int visibleRows = Math.min(total, Math.min(STRUCTURE_CLUSTER_MAX_ROWS, rowsAllowedByScreen));
        structureClusterScroll = Math.clamp(
                structureClusterScroll,
                0,
                Math.max(0, total - visibleRows)
        );
        boolean hasFooter = total > visibleRows;
        int menuHeight = 24 + visibleRows * 20 + (hasFooter ? 12 : 0);
        // Width fits the widest entry plus room for the icon, clamped between 180 and 280, or less
        // on narrow screens. The menu is then kept at least 4 px from every edge.
        int widest = Math.max(
                field_22793.method_1727(total + " structures"),
                structureClusterMenu.markers().stream()
                        .map(WorldFinderScreen::structureClusterEntryLabel)
                        .mapToInt(field_22793::method_1727)
                        .max()
                        .orElse(140)
        );
        int maximumWidth = Math.max(120, field_22789 - 8);
        int minimumWidth = Math.min(180, maximumWidth);
        int menuWidth = Math.clamp(widest + 34, minimumWidth, Math.min(280, maximumWidth));
        int menuX = Math.clamp(
                structureClusterMenu.anchorX(),
                4,
                Math.max(4, field_22789 - menuWidth - 4)
        );
        int menuY = Math.clamp(
                structureClusterMenu.anchorY(),
                4,
                Math.max(4, field_22790 - menuHeight - 4)
        );
        return new StructureClusterMenuLayout(
                menuX,
                menuY,
                menuWidth,
                menuHeight,
                structureClusterScroll,
                visibleRows,
                hasFooter
        );
    }

    /**
     * Static so it can be used as a method reference when measuring entry widths.
     */
    private static String structureClusterEntryLabel(StructureMarker marker) {
        return marker.label()
                + "  X " + marker.position().blockX()
                + " Z " + marker.position().blockZ();
    }

    /**
     * Shown for 1800 ms after showActionFeedback, centred near the top of the map.
     */
    private void drawActionFeedback(WorldFinderGuiGraphics graphics) {
        if (actionFeedback == null || System.currentTimeMillis() >= actionFeedbackUntil) {
            return;
        }
        int feedbackWidth = field_22793.method_1727(actionFeedback) + 12;
        int x = mapLeft + (mapWidth - feedbackWidth) / 2;
        int y = mapTop + 8;
        graphics.fill(x - 1, y - 1, x + feedbackWidth + 1, y + 15, BORDER);
        graphics.fill(x, y, x + feedbackWidth, y + 14, 0xe010141c);
        graphics.drawString(field_22793, class_2561.method_43470(actionFeedback), x + 6, y + 3, 0xffffffff, false);
    }

    /**
     * Width fits the title and labels, with 22 extra on the branch row for its arrow, clamped to
     * 150 to 220 or the screen. When a submenu will exist, menuX is moved so both fit side by
     * side.
     */
    private ContextMenuLayout contextMenuLayout() {
        List<MenuAction> actions = locationContextActions(locationContextMenu);
        int contentWidth = Math.max(
                field_22793.method_1727(locationContextMenu.target().label()),
                actions.stream()
                        .mapToInt(action -> field_22793.method_1727(action.label()) + (action.waypointSubmenu() ? 22 : 10))
                        .max()
                        .orElse(120)
        );
        int maximumMenuWidth = Math.max(1, Math.min(220, field_22789 - 8));
        int menuWidth = Math.clamp(
                contentWidth + 10,
                Math.min(150, maximumMenuWidth),
                maximumMenuWidth
        );
        int rowsAllowedByScreen = Math.max(1, (field_22790 - 36 - 24) / 20);
        int visibleRows = Math.min(actions.size(), Math.min(CONTEXT_MENU_MAX_ROWS, rowsAllowedByScreen));
        locationContextScroll = Math.clamp(
                locationContextScroll,
                0,
                Math.max(0, actions.size() - visibleRows)
        );
        boolean hasFooter = actions.size() > visibleRows;
        int menuHeight = 24 + visibleRows * 20 + (hasFooter ? 12 : 0);
        // The vertical position uses the tallest menu these options could produce.
        int maximumActions = (locationContextMenu.waypointProviders().isEmpty() ? 0 : 1)
                + locationContextMenu.waypointProviders().size()
                + (locationContextMenu.chatAction() ? 1 : 0)
                + (locationContextMenu.teleportAction() ? 1 : 0);
        // For example, two providers plus chat and teleport give 1 + 2 + 1 + 1 = 5 possible rows,
        // so the menu's vertical position does not depend on which actions appear.
        int maximumVisibleRows = Math.min(maximumActions, Math.min(CONTEXT_MENU_MAX_ROWS, rowsAllowedByScreen));
        int maximumMenuHeight =
                24 + maximumVisibleRows * 20 + (maximumActions > maximumVisibleRows ? 12 : 0);
        int menuX = Math.clamp(locationContextMenu.anchorX(), 4, Math.max(4, field_22789 - menuWidth - 4));
        int submenuWidth = waypointSubmenuDesiredWidth(locationContextMenu);
        if (submenuWidth > 0) {
            menuX = ContextSubmenuGeometry.place(field_22789, 4, CONTEXT_SUBMENU_GAP, menuX, menuWidth, submenuWidth).parentX();
        }
        int menuY = Math.clamp(locationContextMenu.anchorY(), 4, Math.max(4, field_22790 - maximumMenuHeight - 4));
        return new ContextMenuLayout(
                menuX,
                menuY,
                menuWidth,
                menuHeight,
                actions,
                locationContextScroll,
                visibleRows,
                hasFooter
        );
    }

    /**
     * Returns null when no provider is active or the waypoint row is scrolled out of view, so
     * callers treat the submenu as closed. Height allows (screen height − 20) / 20 rows, capped at
     * 8.
     */
    private WaypointSubmenuLayout waypointSubmenuLayout(ContextMenuLayout parent) {
        List<WaypointProviderDescriptor> providers = activeWaypointProviders(locationContextMenu);
        if (providers.isEmpty()) {
            return null;
        }

        int waypointActionIndex = -1;
        for (int index = 0; index < parent.actions().size(); index++) {
            if (parent.actions().get(index).waypointSubmenu()) {
                waypointActionIndex = index;
                break;
            }
        }
        int visibleParentRow = waypointActionIndex - parent.firstIndex();
        if (visibleParentRow < 0 || visibleParentRow >= parent.visibleRows()) {
            return null;
        }

        int rowsAllowedByScreen = Math.max(1, (field_22790 - 8 - 12) / 20);
        int visibleRows = Math.min(providers.size(), Math.min(WAYPOINT_SUBMENU_MAX_ROWS, rowsAllowedByScreen));
        waypointSubmenuScroll = Math.clamp(
                waypointSubmenuScroll,
                0,
                Math.max(0, providers.size() - visibleRows)
        );
        boolean hasFooter = providers.size() > visibleRows;
        int submenuHeight = 4 + visibleRows * 20 + (hasFooter ? 12 : 0);
        int desiredWidth = waypointSubmenuDesiredWidth(locationContextMenu);
        // Aligns the submenu with the waypoint row. The row rectangle is kept in the layout so
        // containsOrBridges can treat the gap between the menus as inside.
        int parentRowY = parent.y() + 22 + visibleParentRow * 20;
        ContextSubmenuGeometry.Placement placement = ContextSubmenuGeometry.place(
                field_22789,
                4,
                CONTEXT_SUBMENU_GAP,
                parent.x(),
                parent.width(),
                desiredWidth
        );
        int submenuY = Math.clamp(parentRowY, 4, Math.max(4, field_22790 - submenuHeight - 4));
        return new WaypointSubmenuLayout(
                placement.submenuX(),
                submenuY,
                placement.submenuWidth(),
                submenuHeight,
                providers,
                waypointSubmenuScroll,
                visibleRows,
                hasFooter,
                placement.side(),
                parent.x() + 2,
                parentRowY,
                parent.width() - 4,
                18
        );
    }

    /**
     * Widest provider name plus 14, clamped to 120–220. It returns 0 when there are no active
     * providers, which contextMenuLayout uses to skip submenu placement.
     */
    private int waypointSubmenuDesiredWidth(LocationContextMenu menu) {
        List<WaypointProviderDescriptor> providers = activeWaypointProviders(menu);
        if (providers.isEmpty()) {
            return 0;
        }
        return Math.clamp(
                providers.stream()
                        .map(WaypointProviderDescriptor::displayName)
                        .mapToInt(field_22793::method_1727)
                        .max()
                        .orElse(100) + 14,
                120,
                220
        );
    }

    /**
     * Opens the submenu while the waypoint row is hovered. Once open, it stays open while the
     * pointer is in the submenu, on its row, or crossing the gap between them.
     */
    private void updateWaypointSubmenuHover(
            ContextMenuLayout parent,
            WaypointSubmenuLayout submenu,
            double mouseX,
            double mouseY
    ) {
        int actionIndex = contextMenuActionAt(parent, mouseX, mouseY);
        boolean parentHovered = actionIndex >= 0
                && parent.actions().get(actionIndex).waypointSubmenu();
        waypointSubmenuOpen = submenu != null
                && (parentHovered
                        || waypointSubmenuOpen && submenu.containsOrBridges(mouseX, mouseY));
    }

    /**
     * Builds rows in a fixed order: the waypoint branch, chat, teleport, then one share row per
     * provider that was shareable when the menu opened. The teleport label says "surface" when the
     * teleport height differs from the target's block Y.
     */
    private List<MenuAction> locationContextActions(LocationContextMenu menu) {
        MapTarget target = menu.target();
        List<MenuAction> actions = new ArrayList<>();
        List<WaypointProviderDescriptor> activeProviders = activeWaypointProviders(menu);
        // Called on every layout pass with the currently active providers.
        waypointShareAvailability.retain(activeProviders);
        if (!activeProviders.isEmpty()) {
            actions.add(MenuAction.waypointBranch());
        }
        if (menu.chatAction()) {
            actions.add(MenuAction.run("Chat", () -> shareInChat(target)));
        }
        if (menu.teleportAction()) {
            String label = target.teleportY() == null
                    || target.teleportY() == target.blockY()
                    ? "Teleport"
                    : "Teleport (surface)";
            actions.add(MenuAction.run(label, () -> teleportToTarget(target)));
        }
        for (WaypointProviderDescriptor descriptor : activeProviders) {
            if (!menu.sharingProviderIds().contains(descriptor.id())) {
                continue;
            }
            actions.add(MenuAction.run(
                    "Share waypoint (" + descriptor.displayName() + ")",
                    () -> shareWaypoint(descriptor, target)
            ));
        }
        return List.copyOf(actions);
    }

    /**
     * Providers can become inactive while the menu is open, so this filter is applied each time
     * instead of trusting the snapshot.
     */
    private static List<WaypointProviderDescriptor> activeWaypointProviders(
            LocationContextMenu menu
    ) {
        return menu.waypointProviders().stream()
                .filter(WorldFinderWaypoints::isActive)
                .toList();
    }

    /**
     * Reports each WaypointActions.create outcome to the user. The switch has a message for each
     * of the four results.
     */
    private void createWaypoint(WaypointProviderDescriptor descriptor, MapTarget target) {
        WaypointRequest request = waypointRequest(target);
        String message = switch (WaypointActions.create(descriptor, request)) {
            case CREATED ->
                    "World Finder waypoint added to " + descriptor.displayName();
            case INACTIVE -> "Waypoint integration is no longer available";
            case UNSUPPORTED ->
                    "Waypoint integration does not support this destination";
            case FAILED ->
                    "World Finder could not add waypoint to " + descriptor.displayName();
        };
        showActionFeedback(message);
    }

    /**
     * Checks again that the provider is active and accepts the destination before sharing. Any
     * throwable from the provider is passed to rethrowFatal, and otherwise counts as "not shared".
     */
    private void shareWaypoint(WaypointProviderDescriptor descriptor, MapTarget target) {
        if (!WorldFinderWaypoints.isActive(descriptor)) {
            showActionFeedback("Waypoint integration is no longer available");
            return;
        }
        WaypointRequest request = waypointRequest(target);
        if (!WaypointActions.canCreate(descriptor, request)) {
            showActionFeedback("Waypoint integration does not support this destination");
            return;
        }
        boolean shared;
        try {
            shared = descriptor.provider().shareWaypoint(request);
        } catch (Throwable failure) {
            WaypointShareAvailability.rethrowFatal(failure);
            shared = false;
        }
        showActionFeedback(shared
                ? "Waypoint sharing opened in " + descriptor.displayName()
                : "No compatible waypoint recipient");
    }

    /**
     * Needs a live connection to send the message. Targets without resolved terrain use the
     * unverified format, and the feedback reports that teleport is disabled for them.
     */
    private void shareInChat(MapTarget target) {
        if (field_22787 == null
                || field_22787.field_1724 == null
                || field_22787.field_1724.field_3944 == null) {
            return;
        }
        String location = target.safeTerrain()
                ? ChatCoordinateLinks.format(
                        target.label(),
                        target.dimension(),
                        target.blockX(),
                        target.blockY(),
                        target.blockZ()
                )
                : ChatCoordinateLinks.formatUnverified(
                        target.label(),
                        target.dimension(),
                        target.blockX(),
                        target.blockY(),
                        target.blockZ()
                );
        field_22787.field_1724.field_3944.method_45729(location);
        showActionFeedback(target.safeTerrain()
                ? "Coordinates shared in chat"
                : "Coordinates shared (teleport disabled)");
    }

    /**
     * Teleport needs the teleport command in the client's command tree. A target in another
     * dimension also needs execute, because teleportToTarget wraps it in "execute in".
     */
    private boolean canTeleportTo(WorldDimension targetDimension) {
        if (field_22787 == null
                || field_22787.field_1724 == null
                || field_22787.field_1724.field_3944 == null
                || !commandAvailable("teleport")) {
            return false;
        }
        return playerDimension() == targetDimension || commandAvailable("execute");
    }

    /**
     * Looks the command up as a direct child of the command tree's root, so it reflects what the
     * server sent to this client.
     */
    private boolean commandAvailable(String command) {
        return field_22787 != null
                && field_22787.field_1724 != null
                && field_22787.field_1724.field_3944 != null
                && field_22787.field_1724.field_3944.method_2886().getRoot().getChild(command) != null;
    }

    private void teleportToTarget(MapTarget target) {
        Integer teleportY = target.teleportY();
        if (teleportY == null || !canTeleportTo(target.dimension())
                || field_22787 == null || field_22787.field_1724 == null) {
            return;
        }
        String destination = centeredCoordinate(target.blockX()) + " " + teleportY + " "
                + centeredCoordinate(target.blockZ());
        String command = playerDimension() == target.dimension()
                ? "teleport @s " + destination
                : "execute in " + dimensionId(target.dimension()) + " run teleport @s " + destination;
        field_22787.field_1724.field_3944.method_45730(command);
        showActionFeedback(teleportY == target.blockY()
                ? "Teleport requested"
                : "Safe surface teleport requested");
    }

    /**
     * Resolves the Y for menu actions. Terrain sampling is passed as suppliers, so it only runs
     * when the resolver asks for it, together with a fallback Y.
     */
    private MapActionPositionResolver.Result locationActionPosition(
            WorldDimension targetDimension,
            int blockX,
            int blockZ,
            Integer exactY
    ) {
        Long seed = activeSeed;
        long sampledSeed = seed == null ? 0L : seed;
        return MapActionPositionResolver.resolve(
                exactY,
                targetDimension,
                seed != null,
                () -> MARKER_HEIGHTS.surfaceY(sampledSeed, targetDimension, blockX, blockZ),
                () -> MARKER_HEIGHTS.endHasTerrain(sampledSeed, blockX, blockZ),
                fallbackActionY(targetDimension)
        );
    }

    /**
     * Uses the player's floored Y when they are in the target dimension; otherwise 64 for the
     * Nether and 80 for the others.
     */
    private int fallbackActionY(WorldDimension targetDimension) {
        if (field_22787 != null && field_22787.field_1724 != null
                && playerDimension() == targetDimension) {
            return (int) Math.floor(field_22787.field_1724.method_23318());
        }
        return targetDimension == WorldDimension.NETHER ? 64 : 80;
    }

    /**
     * Uses the marker's own Y when it has one, and the preset colour or opaque white for addon
     * markers without a preset.
     */
    private MapTarget targetForMarker(StructureMarker marker) {
        StructurePreset preset = structurePreset(marker.structureId());
        int color = preset == null ? 0xffffffff : preset.color();
        int blockX = marker.position().blockX();
        int blockZ = marker.position().blockZ();
        WorldDimension targetDimension = dimension;
        MapContextPosition contextPosition = MapContextPosition.resolved(
                locationActionPosition(targetDimension, blockX, blockZ, marker.blockY())
        );
        return new MapTarget(
                marker.label(),
                blockX,
                contextPosition.informationalY(),
                blockZ,
                color,
                targetDimension,
                contextPosition.safeTerrain(),
                contextPosition.teleportY()
        );
    }

    /**
     * Asks WaypointActions which providers accept this destination and records which of them can
     * share. It resets all menu scroll and submenu state, so every new menu opens at the top with
     * the submenu closed.
     */
    private void openLocationContextMenu(MapTarget target, int anchorX, int anchorY) {
        WaypointRequest request = waypointRequest(target);
        List<WaypointProviderDescriptor> waypointProviders = WaypointActions.availableProviders(
                WorldFinderWaypoints.descriptors(),
                request
        );
        waypointShareAvailability.retain(waypointProviders);
        Set<String> sharingProviderIds = waypointProviders.stream()
                .filter(waypointShareAvailability::available)
                .map(WaypointProviderDescriptor::id)
                .collect(Collectors.toUnmodifiableSet());
        // Chat needs only a connection. Teleport also needs a resolved height and the command
        // checks in canTeleportTo.
        boolean chatAction = field_22787 != null
                && field_22787.field_1724 != null
                && field_22787.field_1724.field_3944 != null;
        boolean teleportAction = target.teleportY() != null
                && canTeleportTo(target.dimension());
        locationContextScroll = 0;
        waypointSubmenuScroll = 0;
        waypointSubmenuOpen = false;
        locationContextMenu = new LocationContextMenu(
                target,
                anchorX,
                anchorY,
                waypointProviders,
                chatAction,
                teleportAction,
                sharingProviderIds
        );
    }

    /**
     * Also resets scroll and submenu state, so a later menu never starts partway down or with the
     * submenu open.
     */
    private void closeLocationContextMenu() {
        locationContextMenu = null;
        locationContextScroll = 0;
        waypointSubmenuScroll = 0;
        waypointSubmenuOpen = false;
    }

    private record BiomeMapSample(
        String biomeId,
        TerrainCoverageResolution terrainCoverageResolution,
        int terrainCoverage
    ) {
        /**
         * Void only when coverage is known and zero. An unknown resolution never counts as void,
         * whatever the coverage value.
         */
        private boolean isVoid() {
            return terrainCoverageResolution != TerrainCoverageResolution.UNKNOWN
                && terrainCoverage == 0;
        }

        private String voidLabel() {
            return WorldFinderScreen.voidLabel(terrainCoverageResolution);
        }
    }

    /**
     * Waypoint names get a "WF " prefix. The colour is -1 for plain map locations and the preset
     * colour for markers.
     */
    private static WaypointRequest waypointRequest(MapTarget target) {
        String name = "WF " + target.label();
        return new WaypointRequest(name, target.dimension(), target.blockX(), target.blockY(), target.blockZ(), target.color());
    }

    /**
     * Turns a pointer position into a block position, clamped to the int range, and labels it with
     * the biome under the pointer. It falls back to "Coordinates" while the tile is not ready.
     */
    private MapTarget targetAt(double mouseX, double mouseY) {
        int centerX = mapLeft + mapWidth / 2;
        int centerY = mapTop + mapHeight / 2;
        int blockX = Math.clamp(Math.round(viewport.centerX() + (mouseX - centerX) * viewport.blocksPerPixel()),
            Integer.MIN_VALUE, Integer.MAX_VALUE);
        int blockZ = Math.clamp(Math.round(viewport.centerZ() + (mouseY - centerY) * viewport.blocksPerPixel()),
            Integer.MIN_VALUE, Integer.MAX_VALUE);

        BiomeMapSample sample = biomeSampleAt(blockX, blockZ);
        String label;
        if (sample == null || sample.biomeId().isBlank()) {
            label = "Coordinates";
        } else {
            label = readableBiomeName(sample.biomeId());
            if (sample.isVoid()) {
                label = label + " — " + sample.voidLabel();
            }
        }

        WorldDimension targetDimension = dimension;
        boolean fixedOverworldLayer = targetDimension == WorldDimension.OVERWORLD
            && overworldVerticalSelection.isFixedY();
        MapActionPositionResolver.Result resolvedPosition = locationActionPosition(
            targetDimension, blockX, blockZ, null);
        // In a fixed overworld layer, the layer's Y becomes the displayed height, while terrain
        // resolution still decides whether teleport is offered.
        MapContextPosition contextPosition = fixedOverworldLayer
            ? MapContextPosition.fixedLayer(sampleY(), resolvedPosition)
            : MapContextPosition.resolved(resolvedPosition);

        return new MapTarget(
            label,
            blockX,
            contextPosition.informationalY(),
            blockZ,
            -1,
            targetDimension,
            contextPosition.safeTerrain(),
            contextPosition.teleportY()
        );
    }

    private static String dimensionId(WorldDimension targetDimension) {
        return switch (targetDimension) {
            case OVERWORLD -> "minecraft:overworld";
            case NETHER -> "minecraft:the_nether";
            case END -> "minecraft:the_end";
        };
    }

    /**
     * BigDecimal.toPlainString avoids exponent notation in the command. Adding 0.5 moves to the
     * block centre, so -3 becomes "-2.5".
     */
    private static String centeredCoordinate(int block) {
        return new java.math.BigDecimal(block + 0.5).toPlainString();
    }

    private void showActionFeedback(String message) {
        actionFeedback = message;
        actionFeedbackUntil = System.currentTimeMillis() + 1800L;
    }

    /**
     * Measures from the player when they are in the displayed dimension, otherwise from the map
     * centre. Offsets of 300 and 400 give 500 blocks.
     */
    private String distanceLabel(StructureMarker marker) {
        double originX = viewport.centerX();
        double originZ = viewport.centerZ();
        String origin = "center";
        if (field_22787 != null && field_22787.field_1724 != null && playerDimension() == dimension) {
            originX = field_22787.field_1724.method_23317();
            originZ = field_22787.field_1724.method_23321();
            origin = "player";
        }
        double deltaX = marker.position().blockX() - originX;
        double deltaZ = marker.position().blockZ() - originZ;
        return "Distance from " + origin + ": " + Math.round(Math.hypot(deltaX, deltaZ)) + " blocks";
    }

    /**
     * Returns the closest visible marker within 9 pixels. Squared distances are compared, so no
     * square root is taken.
     */
    private RenderedStructureMarker structureMarkerAt(double mouseX, double mouseY) {
        if (!insideMap(mouseX, mouseY)) {
            return null;
        }
        RenderedStructureMarker best = null;
        double bestDistance = Double.MAX_VALUE;
        for (RenderedStructureMarker marker : renderedStructureMarkers) {
            int screenX = worldToScreenX(marker.marker().position().blockX());
            int screenY = worldToScreenY(marker.marker().position().blockZ());
            if (!insideMapMarker(screenX, screenY)) {
                continue;
            }

            double deltaX = screenX - mouseX;
            double deltaY = screenY - mouseY;
            double distance = deltaX * deltaX + deltaY * deltaY;
            // Squared pick radius of 9 pixels.
            if (distance <= 81.0 && distance < bestDistance) {
                best = marker;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Hit box is the cluster square plus 2 px on each side. The first matching cluster in list
     * order wins.
     */
    private RenderedStructureCluster structureClusterAt(double mouseX, double mouseY) {
        if (!insideMap(mouseX, mouseY)) {
            return null;
        }
        for (RenderedStructureCluster cluster : renderedStructureClusters) {
            int screenX = worldToScreenX(cluster.centerX());
            int screenY = worldToScreenY(cluster.centerZ());
            if (!insideMapMarker(screenX, screenY)) {
                continue;
            }
            int half = cluster.displaySize() / 2 + 2;
            if (mouseX >= screenX - half && mouseX <= screenX + half
                && mouseY >= screenY - half && mouseY <= screenY + half) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * At least 18 px, or the count text width plus 8; a 20 px wide count gives 28.
     */
    private int structureClusterDisplaySize(int markerCount) {
        return Math.max(
            18,
            field_22793.method_1727(Integer.toString(markerCount)) + 8
        );
    }

    /**
     * Drawn only in the overworld and only when a spawn position is known.
     */
    private void drawWorldSpawn(WorldFinderGuiGraphics graphics) {
        if (dimension != WorldDimension.OVERWORLD) {
            return;
        }
        class_2338 spawn = worldSpawnPosition();
        if (spawn == null) {
            return;
        }

        int screenX = worldToScreenX(spawn.method_10263());
        int screenY = worldToScreenY(spawn.method_10260());
        if (!insideMapMarker(screenX, screenY)) {
            return;
        }
        graphics.renderItem(WORLD_SPAWN_ICON, screenX - 8, screenY - 8);
    }

    /**
     * Positions the marker from playerMapPosition, so in another dimension the player appears at
     * their projected coordinates, or not at all when projection fails.
     */
    private void drawPlayerPosition(WorldFinderGuiGraphics graphics) {
        if (field_22787 == null || field_22787.field_1724 == null) {
            return;
        }
        // The player marker follows the displayed player-map layer.
        PlayerPositionProjection.Position playerPosition = playerMapPosition(dimension);
        if (playerPosition == null) {
            return;
        }
        int screenX = worldToScreenX(playerPosition.blockX());
        int screenY = worldToScreenY(playerPosition.blockZ());

        if (!insideMapMarker(screenX, screenY, PLAYER_MARKER_RADIUS)) {
            return;
        }

        drawPlayerDirectionArrow(graphics, screenX, screenY, field_22787.field_1724.method_36454());
        graphics.drawPlayerFace(screenX - PLAYER_HEAD_SIZE / 2, screenY - PLAYER_HEAD_SIZE / 2, PLAYER_HEAD_SIZE);
    }

    /**
     * Translates to the marker centre and rotates by the yaw-derived angle, then draws the 16 px
     * arrow with its top at -27, so it sits beyond the head at any angle.
     */
    private void drawPlayerDirectionArrow(WorldFinderGuiGraphics graphics,
                                          int screenX,
                                          int screenY,
                                          float playerYaw) {
        int arrowLeft = -PLAYER_DIRECTION_ARROW_SIZE / 2;
        int arrowTop = -PLAYER_MARKER_RADIUS;
        graphics.pushTransform();
        graphics.translate(screenX, screenY);
        graphics.rotateDegrees(PlayerDirectionProjection.arrowRotationDegrees(playerYaw));
        graphics.blit(
            PLAYER_DIRECTION_ARROW_TEXTURE,
            arrowLeft,
            arrowTop,
            PLAYER_DIRECTION_ARROW_SIZE,
            PLAYER_DIRECTION_ARROW_SIZE,
            0.0F,
            0.0F,
            40,
            40,
            40,
            40
        );
        graphics.popTransform();
    }

    /**
     * Returns null when the player, their dimension, or a projection onto the requested map
     * dimension is unavailable.
     */
    private PlayerPositionProjection.Position playerMapPosition(WorldDimension mapDimension) {
        if (field_22787 == null || field_22787.field_1724 == null) {
            return null;
        }
        WorldDimension liveDimension = playerDimension();
        if (liveDimension == null) {
            return null;
        }
        return PlayerPositionProjection.project(
            field_22787.field_1724.method_23317(),
            field_22787.field_1724.method_23321(),
            liveDimension,
            mapDimension
        ).orElse(null);
    }

    /**
     * In single player it reads spawn from the integrated server's level. Otherwise it reads the
     * client level, but only when that level's key is the one matched for the overworld.
     */
    private class_2338 worldSpawnPosition() {
        if (field_22787 == null) {
            return null;
        }
        if (field_22787.method_1496() && field_22787.method_1576() != null) {
            return MinecraftLevelCompat.sharedSpawnPosition(
                field_22787.method_1576().method_30002()
            );
        }
        if (field_22787.field_1687 != null
            && field_22787.field_1687.method_27983().equals(class_1937.field_25179)) {
            return MinecraftLevelCompat.sharedSpawnPosition(field_22787.field_1687);
        }
        return null;
    }

    /**
     * Maps the player's level key to a WorldDimension and returns null for any other level.
     */
    private WorldDimension playerDimension() {
        if (field_22787 == null || field_22787.field_1724 == null) {
            return null;
        }
        if (field_22787.field_1724.method_73183().method_27983().equals(class_1937.field_25180)) {
            return WorldDimension.NETHER;
        }
        if (field_22787.field_1724.method_73183().method_27983().equals(class_1937.field_25181)) {
            return WorldDimension.END;
        }
        if (field_22787.field_1724.method_73183().method_27983().equals(class_1937.field_25179)) {
            return WorldDimension.OVERWORLD;
        }
        return null;
    }

    /**
     * Inverse of the screen-to-world conversion in drawMap. Block 140 with centre 100 at 4 blocks
     * per pixel lands 10 px right of the map centre.
     */
    private int worldToScreenX(double blockX) {
        return (int) Math.round(mapLeft + mapWidth * 0.5 + (blockX - viewport.centerX()) / viewport.blocksPerPixel());
    }

    private int worldToScreenY(double blockZ) {
        return (int) Math.round(mapTop + mapHeight * 0.5 + (blockZ - viewport.centerZ()) / viewport.blocksPerPixel());
    }

    /**
     * Uses an 8-pixel margin, half an icon, so icons are only drawn where they fit inside the map.
     */
    private boolean insideMapMarker(int screenX, int screenY) {
        return insideMapMarker(screenX, screenY, 8);
    }

    private boolean insideMapMarker(int screenX, int screenY, int margin) {
        return screenX >= mapLeft + margin
            && screenX < mapLeft + mapWidth - margin
            && screenY >= mapTop + margin
            && screenY < mapTop + mapHeight - margin;
    }

    /**
     * Reads the biome at a block from a ready tile without requesting it, and returns null when
     * there is no seed or the tile has not loaded. At sample step 4 a tile spans 384 blocks, so X
     * −10 is in tile -1 at local sample 374 / 4 = 93.
     */
    private BiomeMapSample biomeSampleAt(long blockX, long blockZ) {
        if (activeSeed == null) {
            return null;
        }

        int sampleStep = tileSampleStep();
        int tileSize = BIOME_TILE_SIZE;
        int tileBlocks = sampleStep * tileSize;
        int clampedBlockX = Math.clamp(blockX, Integer.MIN_VALUE, Integer.MAX_VALUE);
        int clampedBlockZ = Math.clamp(blockZ, Integer.MIN_VALUE, Integer.MAX_VALUE);
        int tileX = Math.floorDiv(clampedBlockX, tileBlocks);
        int tileZ = Math.floorDiv(clampedBlockZ, tileBlocks);
        BiomeTileKey key = biomeTileKey(activeSeed, dimension, sampleStep, tileX, tileZ, tileSize);
        BiomeTile tile = biomeTiles().getReady(key);
        if (tile == null) {
            return null;
        }
        int localX = Math.floorDiv(Math.floorMod(clampedBlockX, tileBlocks), sampleStep);
        int localZ = Math.floorDiv(Math.floorMod(clampedBlockZ, tileBlocks), sampleStep);
        // The min guards the last index, so the local sample can never go past tileSize − 1.
        int sampleX = Math.min(tileSize - 1, localX);
        int sampleZ = Math.min(tileSize - 1, localZ);
        return new BiomeMapSample(
            tile.biomeId(sampleX, sampleZ),
            tile.terrainCoverageResolution(),
            tile.terrainCoverage(sampleX, sampleZ)
        );
    }

    /**
     * Builds the tile key for the current layer. Y, sampling mode, profile, integrated flag and
     * resolver attributes all take part in key equality, so changing any of them addresses
     * different tiles.
     */
    private BiomeTileKey biomeTileKey(long seed, WorldDimension tileDimension, int sampleStep, int tileX, int tileZ, int tileSize) {
        BiomeVerticalSelection verticalSelection = biomeVerticalSelection(tileDimension);
        int sampleY = verticalSelection.queryY(OVERWORLD_VERTICAL_PROFILE.nominalSurfaceY());
        return new BiomeTileKey(
            seed,
            tileDimension,
            sampleY,
            verticalSelection.samplingMode(),
            sampleStep,
            tileX,
            tileZ,
            tileSize,
            VANILLA_PROFILE,
            isIntegratedServer(),
            addonAttributes
        );
    }
    
    /**
     * Only the overworld uses the selectable layer; the other dimensions sample at a fixed Y of
     * 64.
     */
    private BiomeVerticalSelection biomeVerticalSelection(WorldDimension targetDimension) {
        return targetDimension == WorldDimension.OVERWORLD
            ? overworldVerticalSelection
            : BiomeVerticalSelection.fixedY(NON_OVERWORLD_SAMPLE_Y);
    }

    private boolean isIntegratedServer() {
        return field_22787 != null && field_22787.method_1496();
    }

    /**
     * Requests and draws the visible tiles at the target sample step. While that level is
     * incomplete it also draws an earlier cached level and a coarser preview underneath, in the
     * order the planner chooses. New requests are limited per frame.
     */
    private void drawBiomeTiles(WorldFinderGuiGraphics graphics) {
        int sampleStep = tileSampleStep();
        List<BiomeTileKey> visibleKeys = visibleBiomeTileKeys(sampleStep);
        if (dimension == WorldDimension.END) {
            visibleEndTiles = visibleKeys.size();
        }
        AsyncBiomeTileCache tileCache = biomeTiles();
        BiomeTileTextureCache textureCache = biomeTextures();

        BiomeTileTextureCache.TextureEntry[] visibleTextures = biomeTextures(visibleKeys, textureCache);
        boolean targetLevelComplete = texturesComplete(visibleTextures);
        // The planner sees the centre tile key and whether the target level is fully textured. A
        // complete level lets it stop asking for previews.
        BiomeRenderLevelPlanner.Plan levelPlan = biomeRenderLevelPlanner.update(
            visibleKeys.getFirst(), hasWorldgenResolvers, targetLevelComplete);

        int previewStep = levelPlan.previewSampleStep();
        List<BiomeTileKey> previewKeys = levelPlan.requestsPreview()
            ? visibleBiomeTileKeys(previewStep, false) : List.of();
        List<BiomeTileKey> cachedLevelKeys = levelPlan.drawsCachedLevel()
            ? visibleBiomeTileKeys(levelPlan.cachedSampleStep(), false) : List.of();

        Set<BiomeTileKey> activeRequestKeys = new HashSet<>(visibleKeys);
        if (levelPlan.requestsPreview()) {
            activeRequestKeys.addAll(previewKeys);
        }
        BiomeRenderRequestContext requestContext = new BiomeRenderRequestContext(
            biomeTileViewContext, biomeFilterSelection, previewStep, levelPlan.requestsPreview());
        // Pending work outside the active key set is cancelled only when the request context
        // changes, so a steady view does not cancel and requeue every frame.
        if (!requestContext.equals(biomeRenderRequestContext)) {
            tileCache.cancelPending(key -> !activeRequestKeys.contains(key));
            textureCache.retainPending(activeRequestKeys, biomeFilterSelection);
            biomeRenderRequestContext = requestContext;
        }

        int requestLimit = dimension == WorldDimension.END
            ? END_BIOME_REQUESTS_PER_FRAME
            : BIOME_REQUESTS_PER_FRAME;
        int previewRequestLimit = levelPlan.requestsPreview()
            ? Math.max(0, requestLimit - MIN_TARGET_BIOME_REQUESTS_PER_FRAME) : 0;
        // The preview is prepared first with its reduced limit. The target level then gets
        // whatever remains of the frame's budget.
        int requests = levelPlan.requestsPreview()
            ? prepareBiomeTiles(previewKeys, tileCache, textureCache, previewRequestLimit) : 0;
        prepareBiomeTiles(visibleKeys, tileCache, textureCache, requestLimit - requests);
        textureCache.uploadPending(biomeFilterSelection);

        // Textures are read again after uploads, so tiles finished this frame are drawn at once.
        // Completing the level is reported to the planner right away.
        visibleTextures = biomeTextures(visibleKeys, textureCache);
        targetLevelComplete = texturesComplete(visibleTextures);
        if (targetLevelComplete) {
            biomeRenderLevelPlanner.update(visibleKeys.getFirst(), hasWorldgenResolvers, true);
        }

        graphics.enableScissor(mapLeft, mapTop, mapLeft + mapWidth, mapTop + mapHeight);

        // The cached level is drawn either before or after the preview, as the plan says. Target
        // tiles always go last, so they cover any fallback.
        if (!targetLevelComplete && levelPlan.drawsCachedBeforePreview()) {
            drawBiomeTilesByAtlas(graphics, cachedLevelKeys,
                biomeTextures(cachedLevelKeys, textureCache));
        }
        if (!targetLevelComplete && !previewKeys.isEmpty()) {
            drawBiomeTilesByAtlas(graphics, previewKeys,
                biomeTextures(previewKeys, textureCache));
        }
        if (!targetLevelComplete && !cachedLevelKeys.isEmpty() && !levelPlan.drawsCachedBeforePreview()) {
            drawBiomeTilesByAtlas(graphics, cachedLevelKeys,
                biomeTextures(cachedLevelKeys, textureCache));
        }

        int renderedTiles = drawBiomeTilesByAtlas(graphics, visibleKeys, visibleTextures);
        graphics.disableScissor();

        if (dimension == WorldDimension.END) {
            renderedEndTiles = renderedTiles;
        }
    }

    /**
     * One missing texture makes the level incomplete. An empty array counts as complete.
     */
    private static boolean texturesComplete(BiomeTileTextureCache.TextureEntry[] textures) {
        for (BiomeTileTextureCache.TextureEntry texture : textures) {
            if (texture == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips tiles that already have a texture. A missing tile is requested only while under the
     * limit; a future that has already finished normally is used in the same frame. Ready tiles
     * are queued for texture creation with the current filter.
     */
    private int prepareBiomeTiles(List<BiomeTileKey> keys,
                                  AsyncBiomeTileCache tileCache,
                                  BiomeTileTextureCache textureCache,
                                  int requestLimit) {
        int requests = 0;
        for (BiomeTileKey key : keys) {
            if (textureCache.get(key, biomeFilterSelection) != null) {
                continue;
            }

            BiomeTile tile = tileCache.getReady(key);
            if (tile == null && requests < requestLimit) {
                CompletableFuture<BiomeTile> future = tileCache.request(key);
                requests++;
                if (future.isDone() && !future.isCompletedExceptionally() && !future.isCancelled()) {
                    tile = future.getNow(null);
                }
            }

            if (tile != null) {
                textureCache.queue(tile, biomeFilterSelection);
            }
        }
        return requests;
    }

    /**
     * Looks up textures in key order, leaving null where none exists. Callers rely on index i
     * matching key i.
     */
    private BiomeTileTextureCache.TextureEntry[] biomeTextures(List<BiomeTileKey> keys,
                                                               BiomeTileTextureCache textureCache) {
        BiomeTileTextureCache.TextureEntry[] textures = new BiomeTileTextureCache.TextureEntry[keys.size()];
        for (int index = 0; index < keys.size(); index++) {
            textures[index] = textureCache.get(keys.get(index), biomeFilterSelection);
        }
        return textures;
    }

    private List<BiomeTileKey> visibleBiomeTileKeys(int sampleStep) {
        return visibleBiomeTileKeys(sampleStep, true);
    }

    /**
     * Lists every tile key in the visible range, sorted nearest-first from the centre tile so
     * loading spreads outward. Only calls with prioritizeCenter read or store the cache, so
     * preview and cached-level lists do not replace the target list.
     */
    private List<BiomeTileKey> visibleBiomeTileKeys(int sampleStep, boolean prioritizeCenter) {
        int tileBlocks = sampleStep * BIOME_TILE_SIZE;
        double halfWidth = mapWidth * viewport.blocksPerPixel() * 0.5D;
        double halfHeight = mapHeight * viewport.blocksPerPixel() * 0.5D;
        int minTileX = floorToInt((viewport.centerX() - halfWidth) / tileBlocks);
        int maxTileX = floorToInt((viewport.centerX() + halfWidth) / tileBlocks);
        int minTileZ = floorToInt((viewport.centerZ() - halfHeight) / tileBlocks);
        int maxTileZ = floorToInt((viewport.centerZ() + halfHeight) / tileBlocks);
        int centerTileX = floorToInt(viewport.centerX() / tileBlocks);
        int centerTileZ = floorToInt(viewport.centerZ() / tileBlocks);
        BiomeTileViewContext context = new BiomeTileViewContext(
                activeSeed,
                dimension,
                biomeVerticalSelection(dimension).samplingMode(),
                sampleY(),
                sampleStep,
                minTileX,
                maxTileX,
                minTileZ,
                maxTileZ,
                centerTileX,
                centerTileZ,
                VANILLA_PROFILE,
                isIntegratedServer(),
                addonAttributes
        );
        if (prioritizeCenter && context.equals(biomeTileViewContext)) {
            return cachedVisibleBiomeTileKeys;
        }
        long columns = ((long) maxTileX - minTileX) + 1L;
        long rows = ((long) maxTileZ - minTileZ) + 1L;
        // Caps the capacity hint at Integer.MAX_VALUE. Dividing first avoids the overflow that
        // multiplying columns by rows could cause.
        long tileCount = columns > Integer.MAX_VALUE / rows ? Integer.MAX_VALUE : columns * rows;
        List<BiomeTileKey> visibleKeys = new ArrayList<>((int) Math.max(1L, tileCount));
        for (long tileZValue = minTileZ; tileZValue <= maxTileZ; tileZValue++) {
            int tileZ = (int) tileZValue;
            for (long tileXValue = minTileX; tileXValue <= maxTileX; tileXValue++) {
                int tileX = (int) tileXValue;
                visibleKeys.add(biomeTileKey(activeSeed.longValue(), dimension, sampleStep, tileX, tileZ, BIOME_TILE_SIZE));
            }
        }
        visibleKeys.sort(Comparator.comparingLong(key -> tileDistanceSquared(
                key.tileX(),
                key.tileZ(),
                centerTileX,
                centerTileZ
        )));
        if (prioritizeCenter) {
            biomeTileViewContext = context;
            cachedVisibleBiomeTileKeys = List.copyOf(visibleKeys);
            return cachedVisibleBiomeTileKeys;
        }
        return List.copyOf(visibleKeys);
    }

    /**
     * Computed in long, so subtracting far-apart int tile indices cannot overflow.
     */
    private static long tileDistanceSquared(int tileX, int tileZ, int centerTileX, int centerTileZ) {
        long deltaX = (long) tileX - centerTileX;
        long deltaZ = (long) tileZ - centerTileZ;
        return deltaX * deltaX + deltaZ * deltaZ;
    }

    /**
     * Draws tiles grouped by atlas, one pass per distinct texture location, and returns how many
     * tiles were drawn. The list starts with room for four atlases.
     */
    private int drawBiomeTilesByAtlas(WorldFinderGuiGraphics graphics, List<BiomeTileKey> keys, BiomeTileTextureCache.TextureEntry[] textures) {
        List<String> atlasLocations = new ArrayList<>(4);
        int rendered = 0;
        for (BiomeTileTextureCache.TextureEntry texture : textures) {
            if (texture == null || atlasLocations.contains(texture.location())) {
                continue;
            }
            atlasLocations.add(texture.location());
        }
        for (String atlas : atlasLocations) {
            for (int index = 0; index < textures.length; index++) {
                BiomeTileTextureCache.TextureEntry texture = textures[index];
                if (texture != null && texture.location().equals(atlas)) {
                    drawBiomeTile(graphics, keys.get(index), texture);
                    rendered++;
                }
            }
        }
        return rendered;
    }

    /**
     * Rounds both tile edges separately, so neighbouring tiles share edges without gaps. At sample
     * step 4 with 96 samples a tile is 384 blocks, or 96 px at 4 blocks per pixel.
     */
    private void drawBiomeTile(WorldFinderGuiGraphics graphics, BiomeTileKey key, BiomeTileTextureCache.TextureEntry texture) {
        double worldLeft = key.originBlockX() - viewport.centerX();
        double worldTop = key.originBlockZ() - viewport.centerZ();
        double screenLeft = mapLeft + mapWidth * 0.5D + worldLeft / viewport.blocksPerPixel();
        double screenTop = mapTop + mapHeight * 0.5D + worldTop / viewport.blocksPerPixel();
        double screenSize = key.sampleStep() * key.tileSize() / viewport.blocksPerPixel();
        int destinationX = (int) Math.round(screenLeft);
        int destinationY = (int) Math.round(screenTop);
        int destinationRight = (int) Math.round(screenLeft + screenSize);
        int destinationBottom = (int) Math.round(screenTop + screenSize);
        int destinationWidth = Math.max(1, destinationRight - destinationX);
        int destinationHeight = Math.max(1, destinationBottom - destinationY);
        graphics.blit(
                texture.location(),
                destinationX,
                destinationY,
                destinationWidth,
                destinationHeight,
                texture.u(),
                texture.v(),
                key.tileSize(),
                key.tileSize(),
                texture.atlasSize(),
                texture.atlasSize()
        );
    }

    /**
     * Starts from the level-of-detail step for the zoom. BiomeViewportLevelPolicy may change it so
     * the visible tiles fit the texture budget for this map size and dimension.
     */
    private int tileSampleStep() {
        int baseSampleStep = BiomeMapLevelOfDetail.sampleStep(viewport.blocksPerPixel());
        return BiomeViewportLevelPolicy.fitSampleStep(
                dimension,
                baseSampleStep,
                Math.max(1, mapWidth),
                Math.max(1, mapHeight),
                viewport.blocksPerPixel(),
                BIOME_TILE_SIZE,
                BIOME_TEXTURE_ENTRIES,
                hasWorldgenResolvers
        );
    }

    private int sampleY() {
        return biomeVerticalSelection(dimension).queryY(OVERWORLD_VERTICAL_PROFILE.nominalSurfaceY());
    }

    private static int floorToInt(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Row 0 of the biome list is the "All biomes" entry, so the list has presets + 1 rows.
     * Structure rows start 22 px below the structure header, which sits under the biome section.
     */
    private void drawLeftPanel(WorldFinderGuiGraphics graphics, int x, int y) {
        int textX = x + 8;
        graphics.drawString(field_22793, class_2561.method_43471("worldfinder.screen.biomes"), textX, y + 8, TEXT, false);
        List<BiomePreset> biomes = filteredDimensionBiomePresets();
        int totalBiomeRows = biomes.size() + 1;
        int biomeY = y + WorldFinderScreenLayout.BIOME_LIST_TOP;
        int biomeEnd = Math.min(totalBiomeRows, biomeScroll + maxVisibleBiomeRows());
        for (int index = biomeScroll; index < biomeEnd; index++) {
            BiomePreset preset = index == 0 ? null : biomes.get(index - 1);
            drawBiomeEntry(graphics, textX, biomeY, preset,
                    preset == null ? selectedBiomeFilters.isEmpty() : selectedBiomeFilters.contains(preset.id()),
                    preset == null || isBiomePresetAvailable(preset));
            biomeY += BIOME_ROW_HEIGHT;
        }
        int structureHeaderY = y + biomeSectionHeight();
        graphics.fill(textX, structureHeaderY - 2, x + leftPanelWidth - 8, structureHeaderY - 1, BORDER_DARK);
        graphics.drawString(field_22793, class_2561.method_43471("worldfinder.screen.structures"), textX, structureHeaderY + 6, TEXT, false);
        int structureY = structureHeaderY + 22;
        for (StructurePreset preset : visibleStructurePresets()) {
            drawStructureEntry(graphics, textX, structureY, preset, enabledStructures.contains(preset.id()));
            structureY += STRUCTURE_ROW_HEIGHT;
        }
    }

    /**
     * Unavailable presets are drawn grey and never show the active border, even when selected,
     * because the effective filter excludes them.
     */
    private void drawBiomeEntry(WorldFinderGuiGraphics graphics, int x, int y, BiomePreset preset, boolean active, boolean available) {
        int color = preset == null ? 0xFF5F9F55 : preset.color();
        int border = active && available ? 0xFFFFFFFF : BORDER_DARK;
        graphics.fill(x, y + 1, x + 10, y + 11, border);
        graphics.fill(x + 1, y + 2, x + 9, y + 10, available ? color : 0xFF494D55);
        String label = preset == null
                ? "Highlight \u00b7 All biomes"
                : (preset.layer() == BiomeSearchTarget.Layer.UNDERGROUND ? "Underground \u00b7 " : "Surface \u00b7 ") + preset.label();
        String visibleLabel = field_22793.method_27523(label, Math.max(24, leftPanelWidth - 32));
        int textColor = available ? (active ? TEXT : MUTED) : 0xFF666A72;
        graphics.drawString(field_22793, class_2561.method_43470(visibleLabel), x + 14, y + 2, textColor, false);
    }

    /**
     * Shows a small state square, then the structure icon scaled to 0.75 in its own transform, so
     * the scaling does not affect the label.
     */
    private void drawStructureEntry(WorldFinderGuiGraphics graphics, int x, int y, StructurePreset preset, boolean active) {
        graphics.fill(x, y + 4, x + 6, y + 10, active ? 0xFF5F9F55 : 0xFF30343A);
        graphics.pushTransform();
        graphics.translate(x + 9.0F, y + 1.0F);
        graphics.scale(0.75F, 0.75F);
        drawStructureIcon(graphics, preset, 0, 0);
        graphics.popTransform();
        String visibleLabel = field_22793.method_27523(preset.label(), Math.max(24, leftPanelWidth - 40));
        graphics.drawString(field_22793, class_2561.method_43470(visibleLabel), x + 24, y + 3, active ? TEXT : MUTED, false);
    }

    /**
     * Some structures get entity-face or texture icons drawn from sheets; every other id falls
     * back to an item icon.
     */
    private static void drawStructureIcon(WorldFinderGuiGraphics graphics, StructurePreset preset, int x, int y) {
        switch (preset.id()) {
            case "village" -> drawLongNosedFace(graphics, VILLAGER_TEXTURE, x, y, 64);
            case "ocean_ruins" -> drawDrownedFace(graphics, x, y);
            case "swamp_hut" -> drawLongNosedFace(graphics,
                    graphics.entityTexture(WITCH_TEXTURE, WITCH_NESTED_TEXTURE),
                    x, y, 128);
            case "monument" -> drawGuardianFace(graphics, x, y);
            case "fortress_blaze_spawner" -> drawEntityFace(graphics, BLAZE_TEXTURE, x, y, 32);
            case "ruined_portal", "nether_portal" -> drawNetherPortalIcon(graphics, x, y);
            case "igloo_basement" -> drawIglooBasementIcon(graphics, x, y);
            default -> graphics.renderItem(structureIcon(preset), x, y);
        }
    }

    /**
     * Draws the igloo item with a half-size detail item on top in a raised layer, offset by 4 px
     * so it sits at the icon's centre.
     */
    private static void drawIglooBasementIcon(WorldFinderGuiGraphics graphics, int x, int y) {
        graphics.renderItem(IGLOO_ICON, x, y);
        graphics.beginLayer(100.0F);
        try {
            graphics.translate(x + 4.0F, y + 4.0F);
            graphics.scale(0.5F, 0.5F);
            graphics.renderItem(IGLOO_BASEMENT_DETAIL_ICON, 0, 0);
        } finally {
            graphics.endLayer();
        }
    }

    private static void drawEntityFace(WorldFinderGuiGraphics graphics, String texture, int x, int y) {
        drawEntityFace(graphics, texture, x, y, 64);
    }

    /**
     * Copies a region of the texture sheet to a 16 × 16 area. The last two arguments give the
     * sheet size, and callers pass the height their sheet uses.
     */
    private static void drawEntityFace(WorldFinderGuiGraphics graphics, String texture, int x, int y, int textureHeight) {
        graphics.blit(texture, x, y, 16, 16, 8.0F, 8.0F, 8, 8, 64, textureHeight);
    }

    private static void drawDrownedFace(WorldFinderGuiGraphics graphics, int x, int y) {
        drawEntityFace(graphics, DROWNED_TEXTURE, x, y);
        drawEntityFace(graphics, DROWNED_OUTER_LAYER_TEXTURE, x, y);
    }

    /**
     * Draws a narrower head and a separate small nose strip below it, both from the same sheet.
     */
    private static void drawLongNosedFace(WorldFinderGuiGraphics graphics, String texture, int x, int y, int textureHeight) {
        graphics.blit(texture, x + 2, y, 12, 15, 8.0F, 8.0F, 8, 10, 64, textureHeight);
        graphics.blit(texture, x + 6, y + 10, 3, 6, 26.0F, 2.0F, 2, 4, 64, textureHeight);
    }

    private static void drawGuardianFace(WorldFinderGuiGraphics graphics, int x, int y) {
        graphics.blit(
                graphics.entityTexture(ELDER_GUARDIAN_TEXTURE, ELDER_GUARDIAN_NESTED_TEXTURE),
                x, y, 16, 16, 16.0F, 16.0F, 12, 12, 64, 64);
    }

    private static void drawNetherPortalIcon(WorldFinderGuiGraphics graphics, int x, int y) {
        graphics.blit(NETHER_PORTAL_TEXTURE, x, y, 16, 16, 0.0F, 0.0F, 16, 16, 16, 512);
    }

    /**
     * Looks up the item icon by preset id, with DEFAULT_STRUCTURE_ICON for unknown ids.
     */
    private static class_1799 structureIcon(StructurePreset preset) {
        return STRUCTURE_ITEM_ICONS.getOrDefault(preset.id(), DEFAULT_STRUCTURE_ICON);
    }

    /**
     * Trimmed to the map width minus 12 px so the header never runs past the map.
     */
    private void drawMapHeader(WorldFinderGuiGraphics graphics, int mouseX, int mouseY) {
        String label = mapHeaderLabel(mouseX, mouseY);
        String visibleLabel = field_22793.method_27523(label, Math.max(8, mapWidth - 12));
        graphics.drawString(field_22793, class_2561.method_43470(visibleLabel), mapLeft + 6, mapTop + 6, MAP_HEADER_TEXT, false);
    }

    private String mapHeaderLabel(int mouseX, int mouseY) {
        String dimensionName = switch (dimension) {
            case OVERWORLD -> OVERWORLD_LABEL.getString();
            case NETHER -> NETHER_LABEL.getString();
            case END -> END_LABEL.getString();
        };
        String verticalMode = dimension == WorldDimension.OVERWORLD ? overworldVerticalDisplayName() : null;
        String biomeName = biomeNameAtCursor(mouseX, mouseY);
        return MapHeaderText.compose(dimensionName, verticalMode, biomeName);
    }

    /**
     * Returns null when the cursor is off the map, biomes are hidden or there is no seed. It
     * returns "Loading…" while the tile under the cursor is not ready.
     */
    private String biomeNameAtCursor(int mouseX, int mouseY) {
        if (!insideMap(mouseX, mouseY) || !showBiomes || activeSeed == null) {
            return null;
        }
        int centerX = mapLeft + mapWidth / 2;
        int centerY = mapTop + mapHeight / 2;
        long blockX = Math.round(viewport.centerX() + (mouseX - centerX) * viewport.blocksPerPixel());
        long blockZ = Math.round(viewport.centerZ() + (mouseY - centerY) * viewport.blocksPerPixel());
        BiomeMapSample sample = biomeSampleAt(blockX, blockZ);
        return sample == null || sample.biomeId().isBlank() ? "Loading…" : readableBiomeName(sample.biomeId());
    }

    /**
     * Rebuilt only when the zoom changes. The value is rounded to hundredths with the fraction
     * zero-padded, so 0.8 becomes "0.80" and 4 becomes "4.00".
     */
    private class_2561 scaleLabel() {
        if (Double.compare(scaleLabelBlocksPerPixel, viewport.blocksPerPixel()) != 0) {
            long hundredths = Math.round(viewport.blocksPerPixel() * 100.0D);
            long fraction = hundredths % 100L;
            String label = (hundredths / 100L) + "." + (fraction < 10L ? "0" : "")
                    + fraction + " blocks / pixel";
            scaleLabelBlocksPerPixel = viewport.blocksPerPixel();
            cachedScaleLabel = class_2561.method_43470(label);
        }
        return cachedScaleLabel;
    }

    /**
     * Chooses a round length near 90 pixels from 1, 2 or 5 times a power of ten. At 4 blocks per
     * pixel, 360 gives power 100 and normalised 3.6, so 200 blocks drawn as 50 px. Exact thousands
     * read as km. The result is cached until zoom or map size changes.
     */
    private void drawScaleBar(WorldFinderGuiGraphics graphics) {
        ScaleBarContext context = new ScaleBarContext(
                viewport.blocksPerPixel(),
                mapLeft,
                mapTop,
                mapWidth,
                mapHeight
        );
        if (!context.equals(scaleBarContext)) {
            double targetBlocks = viewport.blocksPerPixel() * 90.0D;
            double power = Math.pow(10.0D, Math.floor(Math.log10(targetBlocks)));
            double normalized = targetBlocks / power;
            double multiplier = normalized >= 5.0D ? 5.0D : normalized >= 2.0D ? 2.0D : 1.0D;
            int representedBlocks = Math.max(1, (int) Math.round(multiplier * power));
            int pixelWidth = Math.max(8, (int) Math.round(representedBlocks / viewport.blocksPerPixel()));
            int right = mapLeft + mapWidth - 10;
            int left = right - pixelWidth;
            int y = mapTop + mapHeight - 10;
            String label = representedBlocks >= 1000 && representedBlocks % 1000 == 0
                    ? (representedBlocks / 1000) + " km"
                    : representedBlocks + " blocks";
            scaleBarContext = context;
            cachedScaleBarLayout = new ScaleBarLayout(left, right, y, class_2561.method_43470(label));
        }
        ScaleBarLayout layout = cachedScaleBarLayout;
        graphics.fill(layout.left() - 1, layout.y() - 1, layout.right() + 1, layout.y() + 3, 0xC0000000);
        graphics.fill(layout.left(), layout.y(), layout.right(), layout.y() + 2, 0xFFFFFFFF);
        graphics.fill(layout.left(), layout.y() - 3, layout.left() + 2, layout.y() + 3, 0xFFFFFFFF);
        graphics.fill(layout.right() - 2, layout.y() - 3, layout.right(), layout.y() + 3, 0xFFFFFFFF);
        graphics.drawCenteredString(field_22793, layout.label(), (layout.left() + layout.right()) / 2, layout.y() - 12, 0xFFFFFFFF);
    }

    /**
     * Half-open bounds: the right and bottom edges are outside the map.
     */
    private boolean insideMap(double mouseX, double mouseY) {
        return mouseX >= mapLeft && mouseX < mapLeft + mapWidth
                && mouseY >= mapTop && mouseY < mapTop + mapHeight;
    }

    /**
     * Acts on the biome under the pointer only when its tile is ready; otherwise it tells the user
     * the tile is still loading.
     */
    private void filterBiomeAt(double mouseX, double mouseY, FilterSelectionPolicy.Action action) {
        int centerX = this.mapLeft + this.mapWidth / 2;
        int centerY = this.mapTop + this.mapHeight / 2;
        long blockX = Math.round(this.viewport.centerX() + (mouseX - centerX) * this.viewport.blocksPerPixel());
        long blockZ = Math.round(this.viewport.centerZ() + (mouseY - centerY) * this.viewport.blocksPerPixel());
        BiomeMapSample sample = this.biomeSampleAt(blockX, blockZ);
        if (sample == null) {
            this.showActionFeedback("Biome tile is still loading");
            return;
        }
        this.applyBiomeFilterAction(sample.biomeId(), action);
    }

    /**
     * Rejects ids the current layer excludes. Any accepted action also turns biomes on and scrolls
     * the list to the biome; feedback appears only when the selection actually changed.
     */
    private void applyBiomeFilterAction(String biomeId, FilterSelectionPolicy.Action action) {
        if (!this.isBiomeFilterAvailable(biomeId)) {
            this.showActionFeedback("Biome unavailable on " + this.overworldVerticalDisplayName());
            return;
        }
        Set<String> updated = FilterSelectionPolicy.applyBiomeAction(this.selectedBiomeFilters, biomeId, action);
        boolean changed = !updated.equals(this.selectedBiomeFilters);
        if (changed) {
            this.selectedBiomeFilters.clear();
            this.selectedBiomeFilters.addAll(updated);
            this.refreshEffectiveBiomeFilter();
        }
        this.showBiomes = true;
        if (this.biomeToggleButton != null) {
            this.biomeToggleButton.method_25355(this.biomeButtonText());
        }
        this.scrollBiomeIntoView(biomeId);
        if (!changed) return;
        // One filter is named; several are counted.
        this.showActionFeedback(this.selectedBiomeFilters.size() == 1
                ? "Biome filter: " + this.readableBiomeName(this.selectedBiomeFilters.iterator().next()) : "Biome filters: " + this.selectedBiomeFilters.size());
    }

    private String overworldVerticalDisplayName() {
        return OVERWORLD_VERTICAL_PROFILE.displayName(this.overworldVerticalSelection);
    }

    /**
     * Scrolls the least amount needed: up so the row is first, or down so it is last. A biome
     * missing from the filtered list leaves the scroll unchanged.
     */
    private void scrollBiomeIntoView(String biomeId) {
        List<BiomePreset> biomes = this.filteredDimensionBiomePresets();
        for (int i = 0; i < biomes.size(); i++) {
            if (!biomes.get(i).id().equals(biomeId)) continue;
            // Row 0 of the biome list is taken by the header entry.
            int row = i + 1;
            int visibleRows = this.maxVisibleBiomeRows();
            if (row < this.biomeScroll) {
                this.biomeScroll = row;
            } else if (row >= this.biomeScroll + visibleRows) {
                this.biomeScroll = Math.max(0, row - visibleRows + 1);
            }
            return;
        }
    }

    /**
     * Also clears the effective filter directly and returns the list to the top. Feedback appears
     * only when something was selected.
     */
    private void resetBiomeFilter() {
        boolean changed = !this.selectedBiomeFilters.isEmpty();
        this.selectedBiomeFilters.clear();
        this.biomeFilterSelection = BiomeFilterSelection.none();
        this.biomeScroll = 0;
        if (changed) this.showActionFeedback("Biome filter reset");
    }

    /**
     * Drops selections unavailable in the current dimension or layer without removing them from
     * selectedBiomeFilters, so they come back when a compatible layer is chosen.
     */
    private void refreshEffectiveBiomeFilter() {
        Set<String> effective = new HashSet<>();
        for (String biomeId : this.selectedBiomeFilters) {
            if (this.isBiomeFilterAvailable(biomeId)) effective.add(biomeId);
        }
        this.biomeFilterSelection = BiomeFilterSelection.of(effective);
    }

    /**
     * Ids without a preset count as available, since only presets carry a dimension and layer to
     * check.
     */
    private boolean isBiomeFilterAvailable(String biomeId) {
        BiomePreset preset = this.biomePresetsById.get(biomeId);
        return preset == null || this.isBiomePresetAvailable(preset);
    }

    /**
     * A preset from another dimension is never available. The Nether and End accept their own
     * presets, and overworld presets also need the vertical profile to allow them in the current
     * layer.
     */
    private boolean isBiomePresetAvailable(BiomePreset preset) {
        if (preset.dimension() != this.dimension) return false;
        if (this.dimension != WorldDimension.OVERWORLD) return true;
        return OVERWORLD_VERTICAL_PROFILE.isBiomeAvailable(
                preset.id(), preset.layer(), this.overworldVerticalSelection);
    }

    /**
     * Resets only the current dimension's structures to their defaults through
     * FilterSelectionPolicy, leaving other dimensions' choices as they were.
     */
    private void resetStructureFilters() {
        Set<String> activeDimensionIds = this.structureFilterIds(this.dimension);
        Set<String> defaultDimensionIds = new HashSet<>(activeDimensionIds);
        defaultDimensionIds.removeIf(id -> !isStructureEnabledByDefault(id));
        Set<String> updated = FilterSelectionPolicy.resetStructureFilter(
                this.enabledStructures, activeDimensionIds, defaultDimensionIds);
        this.replaceEnabledStructures(updated);
        this.structureScroll = 0;
        this.structureClusterMenu = null;
        this.showActionFeedback("Structure filters reset");
    }

    private static boolean isStructureEnabledByDefault(String structureId) {
        return !DEFAULT_DISABLED_STRUCTURES.contains(structureId);
    }

    /**
     * Does nothing for an equal set. Otherwise it bumps the display revision, and bumps the scan
     * revision only when the expanded scan set also changed.
     */
    private void replaceEnabledStructures(Set<String> updated) {
        if (updated.equals(this.enabledStructures)) return;
        this.enabledStructures.clear();
        this.enabledStructures.addAll(updated);
        this.structureSelectionRevision++;
        Set<String> expanded = FilterSelectionPolicy.expandStructureScanTargets(
                this.requestedStructureScans, updated);
        if (!expanded.equals(this.requestedStructureScans)) {
            this.requestedStructureScans.clear();
            this.requestedStructureScans.addAll(expanded);
            this.structureScanSelectionRevision++;
        }
    }

    /**
     * An empty query resets the filter. Otherwise it looks for an exact id, label or path match
     * first, then a substring match. "Dark Forest" matches the path dark_forest.
     */
    private void applyTypedBiomeFilter() {
        String query = this.biomeSearchInput == null ? "" : this.biomeSearchInput.method_1882().trim();
        if (query.isEmpty()) {
            this.resetBiomeFilter();
            return;
        }
        String normalized = query.toLowerCase(Locale.ROOT);
        String normalizedPath = normalized.replace(' ', '_');
        List<BiomePreset> candidates = this.dimensionBiomePresets();
        BiomePreset selected = candidates.stream()
                .filter(preset -> preset.id().equalsIgnoreCase(query)
                        || preset.label().equalsIgnoreCase(query)
                        || biomePath(preset.id()).equals(normalizedPath))
                .findFirst()
                .orElseGet(() -> candidates.stream()
                        .filter(preset -> matchesBiomeSearch(preset, normalized))
                        .findFirst()
                        .orElse(null));
        if (selected == null) {
            this.showActionFeedback("No biome matches: " + query);
            return;
        }
        // Checked before applying, so a typed name for a biome missing from this layer explains
        // why instead of failing quietly.
        if (!this.isBiomePresetAvailable(selected)) {
            this.showActionFeedback(selected.label() + " requires a compatible underground layer");
            return;
        }
        this.applyBiomeFilterAction(selected.id(), FilterSelectionPolicy.Action.REPLACE);
    }

    /**
     * Routes a click by priority: vertical button, open menus, the biome list, the structure list,
     * map filter gestures, clusters, markers, then map right-click or drag. Each handler that acts
     * returns true, so the rest are skipped.
     */
    @Override
    protected boolean handleWorldFinderMouseClicked(double mouseX, double mouseY, int button, boolean shiftDown) {
        if (this.verticalLayerButtonContains(mouseX, mouseY) && (button == 0 || button == 1)) {
            this.changeOverworldVerticalSelection(button == 0
                    ? BiomeVerticalControl.PointerButton.LEFT
                    : BiomeVerticalControl.PointerButton.RIGHT);
            return true;
        }
        // While a menu is open it takes every click, including clicks outside it, which close it.
        if (this.locationContextMenu != null) return this.clickLocationContextMenu(mouseX, mouseY, button);
        if (this.structureClusterMenu != null) return this.clickStructureClusterMenu(mouseX, mouseY, button);

        FilterSelectionPolicy.PointerButton pointerButton = pointerButton(button);
        if (this.handleBiomeFilterAt(mouseX, mouseY, pointerButton, shiftDown)) return true;
        if (this.handleStructureFilterAt(mouseX, mouseY, pointerButton, shiftDown)) return true;
        if (this.insideMap(mouseX, mouseY)) {
            // Map gestures come from FilterSelectionPolicy.mapAction. Only TOGGLE and RESET are
            // handled here; other results fall through to cluster, marker and map handling.
            FilterSelectionPolicy.Action mapAction = FilterSelectionPolicy.mapAction(pointerButton, shiftDown);
            if (mapAction == FilterSelectionPolicy.Action.TOGGLE) {
                this.filterBiomeAt(mouseX, mouseY, mapAction);
                return true;
            }
            if (mapAction == FilterSelectionPolicy.Action.RESET) {
                this.resetBiomeFilter();
                return true;
            }
        }

        RenderedStructureCluster cluster = this.structureClusterAt(mouseX, mouseY);
        // Opens the list at the cluster's screen position, not the pointer's, and always starts it
        // at the top.
        if (cluster != null && (button == 0 || button == 1)) {
            this.structureClusterMenu = new StructureClusterMenu(cluster.markers(),
                    this.worldToScreenX(cluster.centerX()), this.worldToScreenY(cluster.centerZ()));
            this.structureClusterScroll = 0;
            return true;
        }

        RenderedStructureMarker rendered = this.structureMarkerAt(mouseX, mouseY);
        if (rendered != null && (button == 0 || button == 1)) {
            StructureMarker marker = rendered.marker();
            if (button == 0) {
                this.viewport = new MapViewport(marker.position().blockX(), marker.position().blockZ(), this.viewport.blocksPerPixel());
            } else {
                this.openLocationContextMenu(this.targetForMarker(marker), (int) Math.round(mouseX), (int) Math.round(mouseY));
            }
            return true;
        }

        if (button == 1 && this.insideMap(mouseX, mouseY)) {
            this.openLocationContextMenu(this.targetAt(mouseX, mouseY), (int) Math.round(mouseX), (int) Math.round(mouseY));
            return true;
        } else if (button == 0 && this.insideMap(mouseX, mouseY)) {
            this.draggingMap = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Left on a row centres on that marker and right opens its location menu; both close the list.
     * Clicks inside but between rows keep it open, and any click outside closes it.
     */
    private boolean clickStructureClusterMenu(double mouseX, double mouseY, int button) {
        StructureClusterMenuLayout layout = this.structureClusterMenuLayout();
        boolean insideMenu = mouseX >= layout.x()
                && mouseX < layout.x() + layout.width()
                && mouseY >= layout.y()
                && mouseY < layout.y() + layout.height();
        if (insideMenu && (button == 0 || button == 1)) {
            // Rows start 22 px below the top and step 20 px. The extra check rejects the 2 px gaps
            // between the 18 px rows.
            int row = (int) Math.floor((mouseY - layout.y() - 22.0D) / 20.0D);
            int rowY = layout.y() + 22 + row * 20;
            if (row >= 0 && row < layout.visibleRows() && mouseY >= rowY && mouseY < rowY + 18) {
                StructureMarker marker = this.structureClusterMenu.markers().get(layout.firstIndex() + row);
                this.structureClusterMenu = null;
                if (button == 0) {
                    this.viewport = new MapViewport(marker.position().blockX(), marker.position().blockZ(),
                            this.viewport.blocksPerPixel());
                } else {
                    this.openLocationContextMenu(this.targetForMarker(marker), (int) Math.round(mouseX), (int) Math.round(mouseY));
                }
                return true;
            }
            return true;
        }
        this.structureClusterMenu = null;
        return true;
    }

    /**
     * Left click in the open submenu creates a waypoint with the chosen provider. In the main menu
     * it runs the row's action after closing the menu; with a single provider the waypoint row
     * creates directly. Any other click closes the menu.
     */
    private boolean clickLocationContextMenu(double mouseX, double mouseY, int button) {
        ContextMenuLayout layout = this.contextMenuLayout();
        WaypointSubmenuLayout waypointLayout = this.waypointSubmenuLayout(layout);
        if (button == 0 && this.waypointSubmenuOpen && waypointLayout != null && waypointLayout.contains(mouseX, mouseY)) {
            int providerIndex = waypointSubmenuProviderAt(waypointLayout, mouseX, mouseY);
            if (providerIndex >= 0) {
                WaypointProviderDescriptor descriptor = waypointLayout.providers().get(providerIndex);
                MapTarget target = this.locationContextMenu.target();
                this.closeLocationContextMenu();
                this.createWaypoint(descriptor, target);
            }
            return true;
        }
        boolean insideMenu = mouseX >= layout.x()
                && mouseX < layout.x() + layout.width()
                && mouseY >= layout.y()
                && mouseY < layout.y() + layout.height();
        if (button == 0 && insideMenu) {
            int actionIndex = contextMenuActionAt(layout, mouseX, mouseY);
            if (actionIndex >= 0) {
                MenuAction action = layout.actions().get(actionIndex);
                if (action.waypointSubmenu()) {
                    List<WaypointProviderDescriptor> providers = activeWaypointProviders(this.locationContextMenu);
                    if (providers.size() == 1) {
                        WaypointProviderDescriptor descriptor = providers.getFirst();
                        MapTarget target = this.locationContextMenu.target();
                        this.closeLocationContextMenu();
                        this.createWaypoint(descriptor, target);
                    } else {
                        this.waypointSubmenuOpen = !providers.isEmpty();
                    }
                    return true;
                }
                // The menu is closed before the action runs, so an action that opens something new
                // is not immediately closed.
                this.closeLocationContextMenu();
                action.action().run();
                return true;
            }
            return true;
        }
        this.closeLocationContextMenu();
        return true;
    }

    /**
     * Returns the action index under the pointer, or -1 outside the 2 px inset, above the first
     * row, past the visible rows or in a gap between rows.
     */
    private static int contextMenuActionAt(ContextMenuLayout layout, double mouseX, double mouseY) {
        if (mouseX < layout.x() + 2
                || mouseX >= layout.x() + layout.width() - 2) return -1;
        int row = (int) Math.floor((mouseY - layout.y() - 22.0D) / 20.0D);
        int rowY = layout.y() + 22 + row * 20;
        if (row < 0 || row >= layout.visibleRows() || mouseY < rowY || mouseY >= rowY + 18) return -1;
        return layout.firstIndex() + row;
    }

    /**
     * Same hit test as contextMenuActionAt, but rows start 2 px below the top because the submenu
     * has no title.
     */
    private static int waypointSubmenuProviderAt(WaypointSubmenuLayout layout, double mouseX, double mouseY) {
        if (mouseX < layout.x() + 2
                || mouseX >= layout.x() + layout.width() - 2) return -1;
        int row = (int) Math.floor((mouseY - layout.y() - 2.0D) / 20.0D);
        int rowY = layout.y() + 2 + row * 20;
        if (row < 0 || row >= layout.visibleRows() || mouseY < rowY || mouseY >= rowY + 18) return -1;
        return layout.firstIndex() + row;
    }

    @Override
    protected boolean handleWorldFinderMouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && this.draggingMap) {
            this.draggingMap = false;
            return true;
        }
        return false;
    }

    /**
     * Pans by the drag delta only while a drag started on the map is active.
     */
    @Override
    protected boolean handleWorldFinderMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingMap) {
            this.viewport = this.viewport.pan(dragX, dragY);
            return true;
        }
        return false;
    }

    /**
     * Inside a menu, scrolling moves one row at a time, and scrolling the main menu closes the
     * submenu. Outside a menu it closes it. Over the panel it scrolls whichever list is under the
     * pointer. Over the map, Ctrl or Shift pans; otherwise it zooms about the pointer by 0.8 or
     * 1.25.
     */
    @Override
    protected boolean handleWorldFinderMouseScrolled(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount,
            boolean controlDown,
            boolean shiftDown
    ) {
        if (this.locationContextMenu != null) {
            ContextMenuLayout layout = this.contextMenuLayout();
            WaypointSubmenuLayout waypointLayout = this.waypointSubmenuLayout(layout);
            if (this.waypointSubmenuOpen && waypointLayout != null && waypointLayout.contains(mouseX, mouseY)) {
                if (verticalAmount != 0.0D) {
                    int maximum = Math.max(0, waypointLayout.providers().size() - waypointLayout.visibleRows());
                    this.waypointSubmenuScroll = Math.clamp(
                            this.waypointSubmenuScroll + (verticalAmount < 0.0D ? 1 : -1), 0, maximum);
                }
                return true;
            }
            boolean insideMenu = mouseX >= layout.x()
                    && mouseX < layout.x() + layout.width()
                    && mouseY >= layout.y()
                    && mouseY < layout.y() + layout.height();
            if (insideMenu) {
                if (verticalAmount != 0.0D) {
                    int maximum = Math.max(0, layout.actions().size() - layout.visibleRows());
                    this.locationContextScroll = Math.clamp(
                            this.locationContextScroll + (verticalAmount < 0.0D ? 1 : -1), 0, maximum);
                    this.waypointSubmenuOpen = false;
                }
                return true;
            }
            // Scrolling over the gap between the menus keeps both open, matching the hover bridge.
            if (this.waypointSubmenuOpen && waypointLayout != null && waypointLayout.containsOrBridges(mouseX, mouseY)) return true;
            this.closeLocationContextMenu();
            return true;
        }
        if (this.structureClusterMenu != null) {
            StructureClusterMenuLayout layout = this.structureClusterMenuLayout();
            boolean insideMenu = mouseX >= layout.x()
                    && mouseX < layout.x() + layout.width()
                    && mouseY >= layout.y()
                    && mouseY < layout.y() + layout.height();
            if (insideMenu) {
                if (verticalAmount != 0.0D) {
                    int maximum = Math.max(0, this.structureClusterMenu.markers().size() - layout.visibleRows());
                    this.structureClusterScroll = Math.clamp(
                            this.structureClusterScroll + (verticalAmount < 0.0D ? 1 : -1), 0, maximum);
                }
                return true;
            }
            this.structureClusterMenu = null;
            return true;
        }
        WorldFinderScreenLayout.Rect leftPanel = this.screenLayout.leftPanel();
        if (mouseX >= leftPanel.x() && mouseX < leftPanel.right()
                && mouseY >= leftPanel.y() && mouseY < leftPanel.bottom()) {
            if (verticalAmount == 0.0D) return true;
            // Negative amounts move one row down and positive ones up.
            int direction = verticalAmount < 0.0D ? 1 : -1;
            if (mouseY < this.mapTop + this.biomeSectionHeight()) {
                int maximum = Math.max(0, this.filteredDimensionBiomePresets().size() + 1 - this.maxVisibleBiomeRows());
                this.biomeScroll = Math.clamp(this.biomeScroll + direction, 0, maximum);
            } else {
                int maximum = Math.max(0, this.dimensionStructurePresets().size() - this.maxVisibleStructureRows());
                this.structureScroll = Math.clamp(this.structureScroll + direction, 0, maximum);
            }
            return true;
        }
        if (this.insideMap(mouseX, mouseY)) {
            double scrollPixels = verticalAmount * MAP_SCROLL_PAN_PIXELS;
            if (controlDown) {
                this.viewport = this.viewport.pan(scrollPixels, 0.0D);
                return true;
            }
            if (shiftDown) {
                this.viewport = this.viewport.pan(0.0D, scrollPixels);
                return true;
            }
            double anchorX = mouseX - (this.mapLeft + this.mapWidth / 2.0D);
            double anchorY = mouseY - (this.mapTop + this.mapHeight / 2.0D);
            if (verticalAmount != 0.0D) {
                // Zooms around the pointer's offset from the map centre, so the point under the
                // cursor stays put. Positive scroll gives 0.8 × blocks per pixel, which zooms in.
                this.viewport = this.viewport.zoomAt(verticalAmount > 0.0D ? 0.8D : 1.25D, anchorX, anchorY);
            }
            return true;
        }
        return false;
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * Key codes 257 and 335 in the focused search box apply the typed filter. 256 then closes
     * whichever menu is open; other keys pass through.
     */
    @Override
    protected boolean handleWorldFinderKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (biomeSearchInput != null
                && biomeSearchInput.method_25370()
                && (keyCode == 257 || keyCode == 335)) {
            applyTypedBiomeFilter();
            return true;
        }
        // Escape closes the contextual menu before it reaches the host screen.
        if (keyCode == 256 && locationContextMenu != null) {
            closeLocationContextMenu();
            return true;
        }
        if (keyCode == 256 && structureClusterMenu != null) {
            structureClusterMenu = null;
            return true;
        }
        return false;
    }

    /**
     * Stores the layer and, when typed, the manual seed before tearing down. It then cancels every
     * pending biome tile and texture, plus this session's structure scans, releases share
     * availability and calls super last.
     */
    @Override
    public void method_25432() {
        // The session identity is read first and used for cancellation after the state is stored.
        Object activeStructureSession = structureSessionIdentity();
        rememberOverworldVerticalSelection(activeSeed);
        if (!automaticSeed && seedInput != null) {
            rememberManualSeedForCurrentSession(seedInput.method_1882());
        }
        BIOME_TILE_CACHE.cancelPending(key -> true);
        BIOME_TEXTURE_CACHE.cancelPending(key -> true);
        STRUCTURE_SCANNER.cancelPending(activeStructureSession);
        seedInputSessionToken = null;
        waypointShareAvailability.close();
        super.method_25432();
    }

    /**
     * Clamps the start so the last page stays full, even if structureScroll was larger than the
     * list allows after a dimension change.
     */
    private List<StructurePreset> visibleStructurePresets() {
        List<StructurePreset> all = dimensionStructurePresets();
        int start = Math.min(structureScroll, Math.max(0, all.size() - maxVisibleStructureRows()));
        int end = Math.min(all.size(), start + maxVisibleStructureRows());
        return all.subList(start, end);
    }

    /**
     * Refreshes the template epoch as a side effect, so the list matches the current inspection
     * mode.
     */
    private List<StructurePreset> dimensionStructurePresets() {
        boolean exactInspectionAvailable = exactStructureInspectionAvailable();
        return structurePresetsByDimension.get(dimension).stream()
                .filter(preset -> preset.availableFor(exactInspectionAvailable))
                .toList();
    }

    /**
     * Calls refreshStructureTemplateEpoch, so the epoch field is updated whenever this is asked.
     */
    private boolean exactStructureInspectionAvailable() {
        MinecraftServer integratedServer = field_22787 == null ? null : field_22787.method_1576();
        refreshStructureTemplateEpoch(integratedServer);
        return structureTemplateEpoch.templateInspectionAvailable();
    }

    /**
     * An unsupported integrated world always uses vanilla resources; otherwise the epoch is
     * updated from the integrated server, which may be null.
     */
    private StructureTemplateEpoch refreshStructureTemplateEpoch(MinecraftServer integratedServer) {
        structureTemplateEpoch = unsupportedIntegratedWorldgen
                ? WorldFinderStructureResources.vanilla()
                : WorldFinderStructureResources.update(integratedServer);
        return structureTemplateEpoch;
    }

    /**
     * Uses the identity computed in method_25426 when there is one, falling back to this
     * instance's session id.
     */
    private Object structureSessionIdentity() {
        return structureScanSessionIdentity == null
                ? resolverSessionId
                : structureScanSessionIdentity;
    }

    private List<BiomePreset> dimensionBiomePresets() {
        return biomePresetsByDimension.get(dimension);
    }

    /**
     * A blank query returns the full dimension list. Otherwise the result is cached per dimension
     * and trimmed lowercase query.
     */
    private List<BiomePreset> filteredDimensionBiomePresets() {
        List<BiomePreset> presets = dimensionBiomePresets();
        if (biomeSearchInput == null || biomeSearchInput.method_1882().isBlank()) {
            return presets;
        }
        String query = biomeSearchInput.method_1882().trim()
                .toLowerCase(Locale.ROOT);
        BiomeFilterListContext context = new BiomeFilterListContext(dimension, query);
        if (context.equals(biomeFilterListContext)) {
            return cachedFilteredBiomePresets;
        }

        List<BiomePreset> filtered = new ArrayList<>();
        for (BiomePreset preset : presets) {
            if (matchesBiomeSearch(preset, query)) {
                filtered.add(preset);
            }
        }
        biomeFilterListContext = context;
        cachedFilteredBiomePresets = List.copyOf(filtered);
        return cachedFilteredBiomePresets;
    }

    /**
     * Matches the query against the id and path with spaces replaced by underscores, and against
     * the label as typed. Callers pass the query already lowercased.
     */
    private static boolean matchesBiomeSearch(BiomePreset preset, String query) {
        String normalizedPath = query.replace(' ', '_');
        return preset.id().toLowerCase(Locale.ROOT).contains(normalizedPath)
                || biomePath(preset.id()).contains(normalizedPath)
                || preset.label().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Text after the first colon, lowercased; the whole id when there is no colon.
     */
    private static String biomePath(String biomeId) {
        int separator = biomeId.indexOf(':');
        return (separator >= 0 ? biomeId.substring(separator + 1) : biomeId)
                .toLowerCase(Locale.ROOT);
    }

    private StructurePreset structurePreset(String id) {
        return structurePresetsById.get(id);
    }

    /**
     * Rows that fit below the structure header. A 300 px map has a 120 px biome section, so the
     * list starts at 142 and fits (300 − 142 − 4) / 14 = 11 rows.
     */
    private int maxVisibleStructureRows() {
        int listTop = biomeSectionHeight() + 22;
        return Math.max(1, (mapHeight - listTop - 4) / STRUCTURE_ROW_HEIGHT);
    }

    private int maxVisibleBiomeRows() {
        return Math.max(1, (biomeSectionHeight() - WorldFinderScreenLayout.BIOME_LIST_TOP - BIOME_LIST_BOTTOM_PADDING) / BIOME_ROW_HEIGHT);
    }

    /**
     * About two fifths of the map height, kept between min(height, 77) and height − 64. A 300 px
     * map gives 120; a 150 px map gives 77.
     */
    private int biomeSectionHeight() {
        int minimum = Math.min(mapHeight, 77);
        int maximum = Math.max(minimum, mapHeight - 64);
        return Math.min(maximum, Math.max(minimum, mapHeight * 2 / 5));
    }

    /**
     * Turns a click in the biome list into a filter action. Row 0 of the scrolled list resets the
     * filter, other rows apply the action to their preset, and presets unavailable in this layer
     * only show feedback.
     */
    private boolean handleBiomeFilterAt(
            double mouseX,
            double mouseY,
            FilterSelectionPolicy.PointerButton button,
            boolean shiftDown
    ) {
        FilterSelectionPolicy.Action action = FilterSelectionPolicy.listAction(
                FilterSelectionPolicy.FilterKind.BIOME,
                button,
                shiftDown
        );
        if (action == FilterSelectionPolicy.Action.NONE) {
            return false;
        }

        int entryX = screenLayout.margin() + 8;
        int firstY = mapTop + WorldFinderScreenLayout.BIOME_LIST_TOP;
        int entryWidth = leftPanelWidth - 16;
        int listBottom = mapTop + biomeSectionHeight();
        if (mouseX < entryX || mouseX >= entryX + entryWidth
                || mouseY < firstY || mouseY >= listBottom) {
            return false;
        }

        // Integer division assigns the click to a 12 px row. Rows past the visible count are
        // ignored even if the section has space left.
        int row = (int) ((mouseY - firstY) / BIOME_ROW_HEIGHT);
        if (row < 0 || row >= maxVisibleBiomeRows()) {
            return false;
        }

        List<BiomePreset> presets = filteredDimensionBiomePresets();
        // Catalog row 0 is the reset entry; presets follow from row 1.
        int catalogIndex = biomeScroll + row;
        if (catalogIndex < 0 || catalogIndex > presets.size()) {
            return false;
        }
        if (catalogIndex == 0) {
            resetBiomeFilter();
        } else {
            BiomePreset preset = presets.get(catalogIndex - 1);
            if (!isBiomePresetAvailable(preset)) {
                showActionFeedback(preset.label() + " requires a compatible underground layer");
                return true;
            }
            applyBiomeFilterAction(preset.id(), action);
        }
        return true;
    }

    /**
     * Applies the action to the clicked structure row from the current page, passing the ids of
     * every structure in the dimension for actions that act on the whole list.
     */
    private boolean handleStructureFilterAt(
            double mouseX,
            double mouseY,
            FilterSelectionPolicy.PointerButton button,
            boolean shiftDown
    ) {
        FilterSelectionPolicy.Action action = FilterSelectionPolicy.listAction(
                FilterSelectionPolicy.FilterKind.STRUCTURE,
                button,
                shiftDown
        );
        if (action == FilterSelectionPolicy.Action.NONE) {
            return false;
        }

        int panelX = screenLayout.margin();
        int entryX = panelX + 8;
        int entryWidth = leftPanelWidth - 16;
        int firstY = mapTop + biomeSectionHeight() + 22;
        if (mouseX < entryX || mouseX >= entryX + entryWidth || mouseY < firstY) {
            return false;
        }

        int index = (int) ((mouseY - firstY) / STRUCTURE_ROW_HEIGHT);
        List<StructurePreset> presets = visibleStructurePresets();
        if (index < 0 || index >= presets.size()) {
            return false;
        }
        StructurePreset preset = presets.get(index);
        Set<String> activeDimensionIds = structureFilterIds(dimension);
        Set<String> updated = FilterSelectionPolicy.applyStructureAction(
                enabledStructures,
                preset.id(),
                action,
                activeDimensionIds
        );
        replaceEnabledStructures(updated);
        structureClusterMenu = null;
        return true;
    }

    /**
     * Ids of every structure preset in a dimension, vanilla and addon, including ones the current
     * inspection mode hides from the list.
     */
    private Set<String> structureFilterIds(WorldDimension targetDimension) {
        Set<String> ids = new HashSet<>();
        for (StructurePreset preset : structurePresetsByDimension.get(targetDimension)) {
            ids.add(preset.id());
        }
        return Set.copyOf(ids);
    }

    /**
     * Buttons 0 and 1 map to left and right; any other button maps to OTHER.
     */
    private static FilterSelectionPolicy.PointerButton pointerButton(int button) {
        return switch (button) {
            case 0 -> FilterSelectionPolicy.PointerButton.LEFT;
            case 1 -> FilterSelectionPolicy.PointerButton.RIGHT;
            default -> FilterSelectionPolicy.PointerButton.OTHER;
        };
    }

    /**
     * Checks whether the integrated world is vanilla Normal. A positive result is cached per
     * server and a negative one is checked again next time. A RuntimeException during inspection
     * counts as integrated and unsupported, with no seed.
     */
    private IntegratedSeedDetection detectIntegratedWorldSeed() {
        if (field_22787 == null || !field_22787.method_1496() || field_22787.method_1576() == null) {
            SEED_SESSION_STATE.clearIntegratedValue();
            return IntegratedSeedDetection.NOT_INTEGRATED;
        }

        MinecraftServer server = field_22787.method_1576();
        try {
            boolean vanillaNormal = SEED_SESSION_STATE.integratedValue(server).orElse(false);
            if (!vanillaNormal) {
                vanillaNormal = VanillaNormalWorldgenDetector.inspect(server).supported();
                if (vanillaNormal) {
                    SEED_SESSION_STATE.rememberIntegratedValue(server, Boolean.TRUE);
                }
            }
            // The world seed is read only after confirmation, so other presets never fill the seed
            // box automatically.
            return new IntegratedSeedDetection(
                    vanillaNormal ? Long.valueOf(server.method_30002().method_8412()) : null,
                    true,
                    vanillaNormal
            );
        } catch (RuntimeException exception) {
            return new IntegratedSeedDetection(null, true, false);
        }
    }

    /**
     * The player's connection object, or null, used as the key for all per-session state.
     */
    private Object currentSeedSessionToken() {
        if (field_22787 != null
                && field_22787.field_1724 != null
                && field_22787.field_1724.field_3944 != null) {
            return field_22787.field_1724.field_3944;
        }
        return null;
    }

    /**
     * Stores only when the connection is still the one the seed text was created for, so text from
     * an earlier session cannot be saved under a new one.
     */
    private void rememberManualSeedForCurrentSession(String seedText) {
        Object currentSessionToken = currentSeedSessionToken();
        if (currentSessionToken == null || currentSessionToken != seedInputSessionToken) {
            return;
        }
        SEED_SESSION_STATE.rememberManualSeed(currentSessionToken, seedText);
    }

    /**
     * Blank text gives null. Otherwise the trimmed text goes to class_5285.method_46720, and an
     * empty result also gives null.
     */
    private static Long parseSeed(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        OptionalLong parsed = class_5285.method_46720(value.trim());
        return parsed.isPresent() ? Long.valueOf(parsed.getAsLong()) : null;
    }

    /**
     * Formats unknown ids once and caches them, so biome ids outside the catalog still get a
     * readable name.
     */
    private String readableBiomeName(String biomeId) {
        return readableBiomeNames.computeIfAbsent(biomeId, BiomePreset::formatBiomeName);
    }

    /**
     * The void label reflects how coverage was measured, with a generic label for any other
     * resolution.
     */
    private static String voidLabel(TerrainCoverageResolution resolution) {
        return switch (resolution) {
            case END_ISLAND_TOPOLOGY -> "Void estimate";
            case CHUNK_CENTER -> "Void at chunk center";
            default -> "Void";
        };
    }

    /**
     * Submenu geometry plus the parent row's rectangle, so hover and scroll can treat the path
     * from the row to the submenu as one area.
     */
    private record WaypointSubmenuLayout(
            int x,
            int y,
            int width,
            int height,
            List<WaypointProviderDescriptor> providers,
            int firstIndex,
            int visibleRows,
            boolean hasFooter,
            ContextSubmenuGeometry.Side side,
            int parentRowX,
            int parentRowY,
            int parentRowWidth,
            int parentRowHeight
    ) {
        private WaypointSubmenuLayout {
            providers = List.copyOf(providers);
        }

        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x
                    && mouseX < x + width
                    && mouseY >= y
                    && mouseY < y + height;
        }

        /**
         * Inside when over the submenu, over its parent row, or in the rectangle between them.
         * That rectangle spans from the row's far edge to the submenu on the chosen side, and
         * covers the full height of both.
         */
        private boolean containsOrBridges(double mouseX, double mouseY) {
            if (contains(mouseX, mouseY)) {
                return true;
            }
            if (mouseX >= parentRowX
                    && mouseX < parentRowX + parentRowWidth
                    && mouseY >= parentRowY
                    && mouseY < parentRowY + parentRowHeight) {
                return true;
            }

            int bridgeLeft = side == ContextSubmenuGeometry.Side.RIGHT
                    ? parentRowX + parentRowWidth
                    : x + width;
            int bridgeRight = side == ContextSubmenuGeometry.Side.RIGHT
                    ? x
                    : parentRowX;
            int bridgeTop = Math.min(parentRowY, y);
            int bridgeBottom = Math.max(parentRowY + parentRowHeight, y + height);
            return mouseX >= bridgeLeft
                    && mouseX < bridgeRight
                    && mouseY >= bridgeTop
                    && mouseY < bridgeBottom;
        }
    }
}
