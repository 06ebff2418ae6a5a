package fr.belvalia.worldfinder.client;
import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.waypoint.WaypointProviderDescriptor;
import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;
import fr.belvalia.worldfinder.api.world.TerrainCoverageResolution;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.map.AddonAwareBiomeTileGenerator;
import fr.belvalia.worldfinder.client.map.AsyncUnifiedStructureScanner;
import fr.belvalia.worldfinder.client.map.BiomeFilterSelection;
import fr.belvalia.worldfinder.client.map.BiomePreset;
import fr.belvalia.worldfinder.client.map.BiomeTileTextureCache;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.client.map.StructureScanKey;
import fr.belvalia.worldfinder.client.map.StructureTemplateEpoch;
import fr.belvalia.worldfinder.client.map.WorldFinderStructureResources;
import fr.belvalia.worldfinder.client.worldgen.VanillaNormalWorldgenDetector;
import fr.belvalia.worldfinder.common.map.AsyncBiomeTileCache;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.ui.FilterSelectionPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_5285;
import net.minecraft.server.MinecraftServer;

public final class WorldFinderScreen extends MinecraftScreenCompat {

    /**
     * Each screen takes the next value of the shared sequence. The unsigned form keeps the text
     * free of a minus sign even after wrap-around.
     */
    private final String resolverSessionId = Long.toUnsignedString(RESOLVER_SESSION_SEQUENCE.incrementAndGet());
    private final WaypointShareAvailability waypointShareAvailability = new WaypointShareAvailability();
    private static final AsyncBiomeTileCache BIOME_TILE_CACHE = new AsyncBiomeTileCache(
            1024,
            BIOME_WORKER_COUNT,
            new AddonAwareBiomeTileGenerator(WORLDGEN_RUNTIME.biomeTileGenerator())
    );
    private static final AsyncUnifiedStructureScanner STRUCTURE_SCANNER =
            new AsyncUnifiedStructureScanner(
                    WORLDGEN_RUNTIME.semanticsId(),
                    WORLDGEN_RUNTIME.nativeContract(),
                    WORLDGEN_RUNTIME.structureFinder()
            );
    private static final BiomeTileTextureCache BIOME_TEXTURE_CACHE = new BiomeTileTextureCache(800);
    private static final WorldFinderSeedSessionState<Boolean> SEED_SESSION_STATE = new WorldFinderSeedSessionState<>();

    private final Map<String, StructurePreset> structurePresetsById;
    private final Map<WorldDimension, List<StructurePreset>> structurePresetsByDimension;
    private final Map<String, String> readableBiomeNames = new HashMap<>();
    private final Map<WorldDimension, List<BiomePreset>> biomePresetsByDimension;
    private final Set<String> enabledStructures = new HashSet<>();

    private class_342 seedInput;
    private class_342 biomeSearchInput;

    private WorldDimension dimension = WorldDimension.OVERWORLD;
    private Long activeSeed;
    private boolean automaticSeed;
    private boolean unsupportedIntegratedWorldgen;
    private Object seedInputSessionToken;
    private Object structureScanSessionIdentity;
    private LocationContextMenu locationContextMenu;
    private StructureClusterMenu structureClusterMenu;

    private int mapTop;
    private int mapHeight;
    private int leftPanelWidth;
    private WorldFinderScreenLayout.Layout screenLayout;
    private StructureTemplateEpoch structureTemplateEpoch = StructureTemplateEpoch.none();
    private BiomeFilterListContext biomeFilterListContext;
    private List<BiomePreset> cachedFilteredBiomePresets = List.of();
    private int structureScroll;
    private int biomeScroll;

    public boolean method_25421() {
        return false;
    }

    @Override
    protected boolean handleWorldFinderKeyPressed(int keyCode, int scanCode, int modifiers) {
        // While the biome search field has focus, these keys apply the typed query and are
        // consumed.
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
        // A single press closes only one menu, the location menu first.
        if (keyCode == 256 && structureClusterMenu != null) {
            structureClusterMenu = null;
            return true;
        }
        return false;
    }

    @Override
    public void method_25432() {
        // The structure session identity is captured before any state is cleared, so only this
        // screen's scans are cancelled.
        Object activeStructureSession = structureSessionIdentity();
        rememberOverworldVerticalSelection(activeSeed);
        if (!automaticSeed && seedInput != null) {
            // This must run before seedInputSessionToken is cleared, because storing the seed
            // requires the token to still match.
            rememberManualSeedForCurrentSession(seedInput.method_1882());
        }
        // The biome and texture caches are static and shared across screen instances. They are
        // cancelled, not discarded, so finished tiles stay reusable.
        BIOME_TILE_CACHE.cancelPending(key -> true);
        BIOME_TEXTURE_CACHE.cancelPending(key -> true);
        STRUCTURE_SCANNER.cancelPending(activeStructureSession);
        seedInputSessionToken = null;
        waypointShareAvailability.close();
        super.method_25432();
    }

    private List<StructurePreset> visibleStructurePresets() {
        List<StructurePreset> all = dimensionStructurePresets();
        // The start index is clamped so the last page stays full. For example, with 10 presets, 4
        // rows and a scroll of 9, start = min(9, 10 - 4) = 6 and the page shows 6..9. When there
        // are fewer presets than rows, start is 0.
        int start = Math.min(structureScroll, Math.max(0, all.size() - maxVisibleStructureRows()));
        int end = Math.min(all.size(), start + maxVisibleStructureRows());
        return all.subList(start, end);
    }

    private List<StructurePreset> dimensionStructurePresets() {
        boolean exactInspectionAvailable = exactStructureInspectionAvailable();
        return structurePresetsByDimension.get(dimension).stream()
                .filter(preset -> preset.availableFor(exactInspectionAvailable))
                .toList();
    }

    /**
     * This has a side effect. Every call refreshes structureTemplateEpoch before reading it.
     */
    private boolean exactStructureInspectionAvailable() {
        MinecraftServer integratedServer = field_22787 == null ? null : field_22787.method_1576();
        refreshStructureTemplateEpoch(integratedServer);
        return structureTemplateEpoch.templateInspectionAvailable();
    }

    private StructureTemplateEpoch refreshStructureTemplateEpoch(MinecraftServer integratedServer) {
        // When integrated worldgen is unsupported, the vanilla resources are used whatever the
        // server. The server may be null here.
        structureTemplateEpoch = unsupportedIntegratedWorldgen
                ? WorldFinderStructureResources.vanilla()
                : WorldFinderStructureResources.update(integratedServer);
        return structureTemplateEpoch;
    }

    private Object structureSessionIdentity() {
        // Falls back to the per-screen resolverSessionId when no scan session identity has been
        // set.
        return structureScanSessionIdentity == null
                ? resolverSessionId
                : structureScanSessionIdentity;
    }

    private List<BiomePreset> dimensionBiomePresets() {
        return biomePresetsByDimension.get(dimension);
    }

    private List<BiomePreset> filteredDimensionBiomePresets() {
        List<BiomePreset> presets = dimensionBiomePresets();
        if (biomeSearchInput == null || biomeSearchInput.method_1882().isBlank()) {
            return presets;
        }
        String query = biomeSearchInput.method_1882().trim()
                .toLowerCase(Locale.ROOT);
        BiomeFilterListContext context = new BiomeFilterListContext(dimension, query);
        // The cache is keyed only by dimension and normalized query. A blank query bypasses it and
        // returns the unfiltered list.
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
        // An immutable copy is cached, so callers cannot alter the list returned on later hits.
        cachedFilteredBiomePresets = List.copyOf(filtered);
        return cachedFilteredBiomePresets;
    }

    private static boolean matchesBiomeSearch(BiomePreset preset, String query) {
        // Spaces become underscores for id matching, so "dark forest" matches "dark_forest".
        // Labels are matched against the query unchanged. The query arrives already lowercased.
        String normalizedPath = query.replace(' ', '_');
        return preset.id().toLowerCase(Locale.ROOT).contains(normalizedPath)
                || biomePath(preset.id()).contains(normalizedPath)
                || preset.label().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Returns the lowercased text after the first ':', or the whole id when there is no colon. For
     * example, "minecraft:plains" gives "plains".
     */
    private static String biomePath(String biomeId) {
        int separator = biomeId.indexOf(':');
        return (separator >= 0 ? biomeId.substring(separator + 1) : biomeId)
                .toLowerCase(Locale.ROOT);
    }

    private StructurePreset structurePreset(String id) {
        return structurePresetsById.get(id);
    }

    private int maxVisibleStructureRows() {
        int listTop = biomeSectionHeight() + 22;
        // Structure rows are 14 px tall, start 22 px below the biome section and keep 4 px of
        // bottom padding. For example, mapHeight 300 gives (300 - 142 - 4) / 14 = 11 rows. At
        // least one row is always reported, even when it does not fit.
        return Math.max(1, (mapHeight - listTop - 4) / 14);
    }

    private int maxVisibleBiomeRows() {
        // Biome rows are 12 px tall and start 61 px into the section, with 4 px of padding. For
        // example, a 120 px section gives 4 rows, and the result is never below 1.
        return Math.max(1, (biomeSectionHeight() - 61 - 4) / 12);
    }

    private int biomeSectionHeight() {
        int minimum = Math.min(mapHeight, 77);
        int maximum = Math.max(minimum, mapHeight - 64);
        // The biome section takes 2/5 of the map height. It never goes below min(mapHeight, 77)
        // and never leaves less than 64 px below it unless that would break the minimum. For
        // example: 300 gives 120, 100 gives 77, and 50 gives 50.
        return Math.min(maximum, Math.max(minimum, mapHeight * 2 / 5));
    }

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
        int firstY = mapTop + 61;
        int entryWidth = leftPanelWidth - 16;
        int listBottom = mapTop + biomeSectionHeight();
        if (mouseX < entryX || mouseX >= entryX + entryWidth
                || mouseY < firstY || mouseY >= listBottom) {
            return false;
        }

        int row = (int) ((mouseY - firstY) / 12.0);
        if (row < 0 || row >= maxVisibleBiomeRows()) {
            return false;
        }

        List<BiomePreset> presets = filteredDimensionBiomePresets();
        // Catalog row 0 is the reset entry; presets follow from row 1.
        int catalogIndex = biomeScroll + row;
        // The catalog has presets.size() + 1 entries because of the reset row, so an index equal
        // to size is still valid.
        if (catalogIndex < 0 || catalogIndex > presets.size()) {
            return false;
        }
        if (catalogIndex == 0) {
            resetBiomeFilter();
        } else {
            BiomePreset preset = presets.get(catalogIndex - 1);
            // A click on an unavailable preset is still consumed, so it shows feedback instead of
            // falling through to other handlers.
            if (!isBiomePresetAvailable(preset)) {
                showActionFeedback(preset.label() + " requires a compatible underground layer");
                return true;
            }
            applyBiomeFilterAction(preset.id(), action);
        }
        return true;
    }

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
        // There is no bottom bound here. Rows past the visible page are rejected by the index
        // check below.
        if (mouseX < entryX || mouseX >= entryX + entryWidth || mouseY < firstY) {
            return false;
        }

        int index = (int) ((mouseY - firstY) / 14.0);
        List<StructurePreset> presets = visibleStructurePresets();
        if (index < 0 || index >= presets.size()) {
            return false;
        }
        StructurePreset preset = presets.get(index);
        // The policy receives every structure id of the dimension, including presets hidden by
        // availability.
        Set<String> activeDimensionIds = structureFilterIds(dimension);
        Set<String> updated = FilterSelectionPolicy.applyStructureAction(
                enabledStructures,
                preset.id(),
                action,
                activeDimensionIds
        );
        replaceEnabledStructures(updated);
        // The cluster menu is dropped because the enabled set it was built from has just changed.
        structureClusterMenu = null;
        return true;
    }

    private Set<String> structureFilterIds(WorldDimension targetDimension) {
        Set<String> ids = new HashSet<>();
        for (StructurePreset preset : structurePresetsByDimension.get(targetDimension)) {
            ids.add(preset.id());
        }
        return Set.copyOf(ids);
    }

    private static FilterSelectionPolicy.PointerButton pointerButton(int button) {
        // Button 0 maps to LEFT and 1 to RIGHT. Any other button becomes OTHER.
        return switch (button) {
            case 0 -> FilterSelectionPolicy.PointerButton.LEFT;
            case 1 -> FilterSelectionPolicy.PointerButton.RIGHT;
            default -> FilterSelectionPolicy.PointerButton.OTHER;
        };
    }

    private IntegratedSeedDetection detectIntegratedWorldSeed() {
        // Leaving an integrated world forgets the cached detection, so a later world is inspected
        // afresh.
        if (field_22787 == null || !field_22787.method_1496() || field_22787.method_1576() == null) {
            SEED_SESSION_STATE.clearIntegratedValue();
            return IntegratedSeedDetection.NOT_INTEGRATED;
        }

        MinecraftServer server = field_22787.method_1576();
        try {
            // Only a positive result is remembered. An unsupported world is re-inspected on every
            // call.
            boolean vanillaNormal = SEED_SESSION_STATE.integratedValue(server).orElse(false);
            if (!vanillaNormal) {
                vanillaNormal = VanillaNormalWorldgenDetector.inspect(server).supported();
                if (vanillaNormal) {
                    SEED_SESSION_STATE.rememberIntegratedValue(server, Boolean.TRUE);
                }
            }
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
     * Returns null when any object in the chain is missing.
     */
    private Object currentSeedSessionToken() {
        if (field_22787 != null
                && field_22787.field_1724 != null
                && field_22787.field_1724.field_3944 != null) {
            return field_22787.field_1724.field_3944;
        }
        return null;
    }

    private void rememberManualSeedForCurrentSession(String seedText) {
        Object currentSessionToken = currentSeedSessionToken();
        // This is an identity comparison. Text typed under an earlier connection is never stored
        // against a different session object.
        if (currentSessionToken == null || currentSessionToken != seedInputSessionToken) {
            return;
        }
        SEED_SESSION_STATE.rememberManualSeed(currentSessionToken, seedText);
    }

    private static Long parseSeed(String value) {
        // Null or blank input gives null, and so does text the parser rejects.
        if (value == null || value.isBlank()) {
            return null;
        }
        OptionalLong parsed = class_5285.method_46720(value.trim());
        return parsed.isPresent() ? Long.valueOf(parsed.getAsLong()) : null;
    }

    private record IntegratedSeedDetection(
            Long seed,
            boolean integratedWorld,
            boolean vanillaNormal
    ) {
        /**
         * This is a shared instance for every non-integrated case.
         */
        private static final IntegratedSeedDetection NOT_INTEGRATED =
                new IntegratedSeedDetection(null, false, false);
    }

    private String readableBiomeName(String biomeId) {
        return readableBiomeNames.computeIfAbsent(biomeId, WorldFinderScreen::formatBiomeName);
    }

    /**
     * Turns the path into title-cased words. For example, "minecraft:dark_forest" gives "Dark
     * Forest". Empty segments from doubled or edge underscores are skipped, and the rest of each
     * word keeps its case.
     */
    private static String formatBiomeName(String biomeId) {
        int separator = biomeId.indexOf(':');
        String path = separator >= 0 ? biomeId.substring(separator + 1) : biomeId;
        String[] words = path.split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    private record BiomeTileViewContext(
            long seed,
            WorldDimension dimension,
            BiomeSamplingMode samplingMode,
            int sampleY,
            int sampleStep,
            int minTileX,
            int maxTileX,
            int minTileZ,
            int maxTileZ,
            int centerTileX,
            int centerTileZ,
            WorldgenProfile worldgenProfile,
            boolean integratedServer,
            Map<String, String> resolverAttributes
    ) {
        private BiomeTileViewContext {
            // Map.copyOf rejects null keys and values. It also ensures that later changes to the
            // caller's map cannot alter this context's equality.
            resolverAttributes = Map.copyOf(resolverAttributes);
        }
    }

    private static String voidLabel(TerrainCoverageResolution resolution) {
        return switch (resolution) {
            case END_ISLAND_TOPOLOGY -> "Void estimate";
            case CHUNK_CENTER -> "Void at chunk center";
            // UNKNOWN and any other resolution fall back to the plain label.
            default -> "Void";
        };
    }

    private record BiomeMapSample(
            String biomeId,
            TerrainCoverageResolution terrainCoverageResolution,
            int terrainCoverage
    ) {

        private boolean isVoid() {
            // A coverage of 0 counts as void only when the resolution is known.
            return terrainCoverageResolution != TerrainCoverageResolution.UNKNOWN && terrainCoverage == 0;
        }

        private String voidLabel() {
            return WorldFinderScreen.voidLabel(terrainCoverageResolution);
        }
    }

    private record BiomeRenderRequestContext(
            BiomeTileViewContext view,
            BiomeFilterSelection biomeFilter,
            int previewSampleStep,
            boolean requestPreview
    ) {
    }

    private record BiomeFilterListContext(
            WorldDimension dimension,
            String query
    ) {
    }

    private record StructureSelectionContext(
            WorldDimension dimension,
            long revision,
            boolean exactInspectionAvailable
    ) {
    }

    private record StructureSelection(
            List<StructurePreset> presets,
            List<StructureSearchTarget> addonTargets
    ) {
        private StructureSelection {
            presets = List.copyOf(presets);
            addonTargets = List.copyOf(addonTargets);
        }
    }

    private record StructureViewContext(
            StructureScanKey visibleKey,
            double blocksPerPixel,
            int mapLeft,
            int mapTop,
            int mapWidth,
            int mapHeight,
            long selectionRevision,
            boolean templateInspectionAvailable
    ) {
    }

    private record StructureRenderContext(
            StructureViewContext view,
            StructureRevisionVector scanRevisions
    ) {
    }

    record StructureRevisionVector(List<Long> cellRevisions) {
        StructureRevisionVector {
            cellRevisions = List.copyOf(cellRevisions);
        }
    }

    private record SlimeChunk(int x, int z) {
    }

    private record SlimeChunkCacheArea(
            long seed,
            int minChunkX,
            int maxChunkX,
            int minChunkZ,
            int maxChunkZ
    ) {
        private boolean contains(
                int minimumX,
                int maximumX,
                int minimumZ,
                int maximumZ
        ) {
            // Bounds are inclusive. The check is true only when the requested range lies entirely
            // inside the cached area. The seed is not compared here.
            return minimumX >= minChunkX
                    && maximumX <= maxChunkX
                    && minimumZ >= minChunkZ
                    && maximumZ <= maxChunkZ;
        }
    }

    private record ScaleBarContext(
            double blocksPerPixel,
            int mapLeft,
            int mapTop,
            int mapWidth,
            int mapHeight
    ) {
    }

    private record ScaleBarLayout(
            int left,
            int right,
            int y,
            class_2561 label
    ) {
    }

    private record RenderedStructureMarker(
            StructureMarker marker
    ) {
    }

    private record RenderedStructureCluster(
            List<StructureMarker> markers,
            double centerX,
            double centerZ,
            int displaySize,
            class_2561 countLabel
    ) {
        private RenderedStructureCluster {
            markers = List.copyOf(markers);
        }
    }

    private record LocationContextMenu(
            MapTarget target,
            int anchorX,
            int anchorY,
            List<WaypointProviderDescriptor> waypointProviders,
            boolean chatAction,
            boolean teleportAction,
            Set<String> sharingProviderIds
    ) {
        private LocationContextMenu {
            // These are immutable copies. List.copyOf and Set.copyOf reject null elements, and
            // Set.copyOf also drops duplicates.
            waypointProviders = List.copyOf(waypointProviders);
            sharingProviderIds = Set.copyOf(sharingProviderIds);
        }
    }

    private record StructureClusterMenu(
            List<StructureMarker> markers,
            int anchorX,
            int anchorY
    ) {
        private StructureClusterMenu {
            markers = List.copyOf(markers);
        }
    }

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

    private record MenuAction(
            String label,
            Runnable action,
            boolean waypointSubmenu
    ) {
        private static MenuAction run(String label, Runnable action) {
            return new MenuAction(label, action, false);
        }

        /**
         * This has no action. Callers must open the submenu when waypointSubmenu is set rather
         * than run the action.
         */
        private static MenuAction waypointBranch() {
            return new MenuAction("Waypoint", null, true);
        }
    }

    private record ContextMenuLayout(
            int x,
            int y,
            int width,
            int height,
            List<MenuAction> actions,
            int firstIndex,
            int visibleRows,
            boolean hasFooter
    ) {
    }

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
            // Left and top edges are inclusive, right and bottom edges exclusive.
            return mouseX >= x
                    && mouseX < x + width
                    && mouseY >= y
                    && mouseY < y + height;
        }

        /**
         * Besides the submenu and its parent row, this accepts the gap between them. That gap
         * spans both heights, so moving the pointer diagonally does not leave the menu. For
         * example, with a RIGHT side, a parent row at x = 100 and width 80, and a submenu at x =
         * 184, the bridge covers x 180..183. When the two overlap, the bridge is empty.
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
}
