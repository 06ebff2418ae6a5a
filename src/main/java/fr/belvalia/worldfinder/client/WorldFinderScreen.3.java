package fr.belvalia.worldfinder.client;
import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.map.AddonAwareBiomeTileGenerator;
import fr.belvalia.worldfinder.client.map.AsyncUnifiedStructureScanner;
import fr.belvalia.worldfinder.client.map.BiomeTileTextureCache;
import fr.belvalia.worldfinder.client.map.StructureMarkerContinuity;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.client.map.StructureScanKey;
import fr.belvalia.worldfinder.client.map.StructureTemplateEpoch;
import fr.belvalia.worldfinder.common.map.AsyncBiomeTileCache;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;
import fr.belvalia.worldfinder.common.map.MapViewport;
import fr.belvalia.worldfinder.common.map.PlayerPositionProjection;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.map.StructureMarkerClusterer;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaOverworldRevision;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

public final class WorldFinderScreen extends MinecraftScreenCompat {
    private record StructureSelection(
        List<StructurePreset> presets,
        List<StructureSearchTarget> addonTargets
    ) {
        private StructureSelection {
            // Copies make the record immutable, so its equality cannot change after it is stored.
            // List.copyOf also rejects null elements.
            presets = List.copyOf(presets);
            addonTargets = List.copyOf(addonTargets);
        }
    }

    /**
     * 33 ms gives about 30 polls per second.
     */
    private static final long STRUCTURE_POLL_INTERVAL_NANOS =
        TimeUnit.MILLISECONDS.toNanos(33L);
    private static final WorldgenProfile VANILLA_PROFILE =
        WORLDGEN_RUNTIME.worldgenProfile();
    /**
     * Class initialisation fails if the runtime reports no known overworld revision.
     */
    private static final OverworldBiomeVerticalProfile OVERWORLD_VERTICAL_PROFILE =
        ((VanillaOverworldRevision) WORLDGEN_RUNTIME.biomeProfile()
            .knownOverworldRevision().orElseThrow()).verticalProfile();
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

    private static final BiomeTileTextureCache BIOME_TEXTURE_CACHE =
        new BiomeTileTextureCache(800);
    private record RenderedStructureMarker(StructureMarker marker) {}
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
    private Map<String, String> addonAttributes;

    private final Map<WorldDimension, MapViewport> dimensionViewports =
        new EnumMap<>(WorldDimension.class);
    private WorldDimension dimension = WorldDimension.OVERWORLD;
    /** Vertical layer selection for the overworld biome map. */
    private BiomeVerticalSelection overworldVerticalSelection =
        BiomeVerticalSelection.surface();
    private MapViewport viewport = new MapViewport(0.0, 0.0, 4.0);
    private boolean showBiomes = true;
    private boolean showStructures = true;
    private boolean showChunkGrid;
    private boolean showSlimeChunks;
    private Long activeSeed;
    private boolean unsupportedIntegratedWorldgen;

    private List<StructureMarker> visibleMarkers = List.of();
    private Long visibleMarkerSeed;
    private WorldDimension visibleMarkerDimension;
    private Object visibleMarkerSessionIdentity;
    private Object visibleMarkerResourceEpoch;
    private List<RenderedStructureMarker> renderedStructureMarkers = List.of();
    private List<RenderedStructureCluster> renderedStructureClusters = List.of();
    private LocationContextMenu locationContextMenu;
    private StructureClusterMenu structureClusterMenu;
    private int mapLeft;
    private int mapTop;
    private int mapWidth;
    private int mapHeight;
    private int leftPanelWidth;
    private WorldFinderScreenLayout.Layout screenLayout;
    private int renderedEndTiles;
    private int visibleEndTiles;
    private boolean initializedFromPlayer;
    private BiomeTileViewContext biomeTileViewContext;
    private List<BiomeTileKey> cachedVisibleBiomeTileKeys = List.of();
    private BiomeRenderRequestContext biomeRenderRequestContext;
    private long structureSelectionRevision;
    private StructureViewContext structurePollContext;
    private boolean structureScansComplete;
    private boolean structureScansFailed;
    private boolean structureScansSampled;
    private Object structureResourceEpochContext;
    private StructureRenderContext structureRenderContext;
    private long nextStructurePollNanos;

    private record StructureViewContext(
        StructureScanKey visibleKey,
        double blocksPerPixel,
        int mapLeft,
        int mapTop,
        int mapWidth,
        int mapHeight,
        long selectionRevision,
        boolean templateInspectionAvailable
    ) {}

    private record StructureRenderContext(
        StructureViewContext view,
        StructureRevisionVector scanRevisions
    ) {}

    /** Ordered revisions of the scanned cells. */
    record StructureRevisionVector(List<Long> cellRevisions) {
        /**
         * An immutable copy keeps equality stable, since render contexts are compared across
         * frames.
         */
        StructureRevisionVector {
            cellRevisions = List.copyOf(cellRevisions);
        }
    }

    private void invalidateBiomeView(
        Long previousSeed,
        BiomeVerticalSelection previousSelection
    ) {
        // With no previous seed there is nothing to cancel, but the cached view state below is
        // still dropped.
        if (previousSeed != null) {
            int previousY = previousSelection.queryY(
                OVERWORLD_VERTICAL_PROFILE.nominalSurfaceY());
            // Matches only tiles requested for the previous seed and vertical selection in the
            // overworld. It compares against the current addonAttributes, so this must run before
            // that field changes.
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
        // Half-open bounds, and false until a layout exists.
        return mouseX >= bounds.x() && mouseX < bounds.right()
            && mouseY >= bounds.y() && mouseY < bounds.bottom();
    }

    private void initializeMapFromPlayer() {
        // The flag is set only once both the player's dimension and position are known. Until
        // then, each call retries.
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
        viewport = new MapViewport(
            position.blockX(),
            position.blockZ(),
            viewport.blocksPerPixel()
        );
        dimensionViewports.put(currentDimension, viewport);
        initializedFromPlayer = true;
    }

    /**
     * Keeps the current zoom and only moves the centre. The stored per-dimension viewport is not
     * updated here.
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
     * The player position wins when available. Otherwise the End falls back to the origin, other
     * dimensions keep the current centre, and zoom is always kept.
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

    @Override
    protected void renderWorldFinderBeforeWidgets(
        WorldFinderGuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        // Dim the game world behind the screen.
        graphics.fill(0, 0, this.field_22789, this.field_22790, 0xD9_08_0B_12);
        graphics.drawCenteredString(
            this.field_22793,
            this.field_22785,
            this.field_22789 / 2,
            7,
            0xFF_E0_E0_E0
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
        // The finally block turns clipping off even if drawing the panel throws, so later drawing
        // is not clipped.
        try {
            drawLeftPanel(graphics, margin, leftTop);
        } finally {
            graphics.disableScissor();
        }
    }

    @Override
    protected void renderWorldFinderAfterWidgets(
        WorldFinderGuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        drawRenderedStructureIcons(graphics);
        // Header, feedback and menus go on a raised layer so they draw above the structure icons.
        // The context menu takes priority over the cluster menu, and the tooltip shows only when
        // no menu is open.
        graphics.beginLayer(400.0F);
        try {
            drawMapHeader(graphics, mouseX, mouseY);
            drawActionFeedback(graphics);
            if (locationContextMenu != null) {
                drawMarkerContextMenu(graphics, mouseX, mouseY);
            } else if (structureClusterMenu != null) {
                drawStructureClusterMenu(graphics, mouseX, mouseY);
            } else {
                drawStructureTooltip(graphics, mouseX, mouseY);
            }
        } finally {
            graphics.endLayer();
        }
    }

    private void drawPanel(
        WorldFinderGuiGraphics graphics,
        int x,
        int y,
        int panelWidth,
        int panelHeight
    ) {
        graphics.fill(x, y, x + panelWidth, y + panelHeight, 0xFF_20_24_2C);
        graphics.fill(
            x + 1,
            y + 1,
            x + panelWidth - 1,
            y + panelHeight - 1,
            0xE5_10_14_1C
        );
        graphics.fill(
            x + 1,
            y + 1,
            x + panelWidth - 1,
            y + 2,
            0xFF_6D_6D_6D
        );
    }

    private void drawMap(WorldFinderGuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(
            mapLeft - 1,
            mapTop - 1,
            mapLeft + mapWidth + 1,
            mapTop + mapHeight + 1,
            0xFF_6D_6D_6D
        );
        graphics.fill(
            mapLeft,
            mapTop,
            mapLeft + mapWidth,
            mapTop + mapHeight,
            0xFF_07_10_18
        );

        if (showBiomes && activeSeed != null) {
            drawBiomeTiles(graphics);
        }
        if (showStructures && activeSeed != null) {
            updateRenderedStructures();
        } else {
            clearRenderedStructures();
        }
        // Progress is shown only while some visible End tiles are not yet rendered.
        if (dimension == WorldDimension.END && showBiomes && visibleEndTiles > renderedEndTiles) {
            graphics.drawString(
                this.field_22793,
                class_2561.method_43470(
                    "End: " + renderedEndTiles + "/" + visibleEndTiles
                ),
                mapLeft + 6,
                mapTop + 30,
                0xFF_A0_A0_A0,
                false
            );
        }

        // A failure message replaces the sampled message, since both use the same line.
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
        if (showSlimeChunks && activeSeed != null && dimension == WorldDimension.OVERWORLD) {
            if (viewport.blocksPerPixel() <= 4.0) {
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
        // Two 7 pixel strokes mark the viewport centre.
        graphics.fill(centerX - 3, centerY, centerX + 4, centerY + 1, 0xFF_75_A7_E8);
        graphics.fill(centerX, centerY - 3, centerX + 1, centerY + 4, 0xFF_75_A7_E8);
        drawWorldSpawn(graphics);
        drawPlayerPosition(graphics);

        if (!compactHorizontal()) {
            graphics.drawString(
                this.field_22793,
                scaleLabel(),
                mapLeft + 6,
                mapTop + mapHeight - 14,
                0xFF_A0_A0_A0,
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
            // The width limit is the map width less 8, but never below 8 pixels.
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
            // Cursor block = centre + pixel offset × blocks per pixel, rounded. For example, 10 px
            // right of centre at 4 blocks per pixel with centre X 100 gives X 140.
            long blockX = Math.round(
                viewport.centerX() + (mouseX - centerX) * viewport.blocksPerPixel()
            );
            long blockZ = Math.round(
                viewport.centerZ() + (mouseY - centerY) * viewport.blocksPerPixel()
            );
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

    private void updateRenderedStructures() {
        // Half the visible span in blocks, converted to chunk indices at 16 blocks per chunk.
        // Flooring keeps negative coordinates in the right chunk. For example, centre 0, 400 px
        // wide at 4 blocks per pixel gives 800 blocks and chunks -50 to 50.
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

        // With no client, the server is null and integrated is false.
        MinecraftServer integratedServer =
            this.field_22787 == null ? null : this.field_22787.method_1576();
        boolean integrated = this.field_22787 != null && this.field_22787.method_1496();
        StructureTemplateEpoch templateEpoch = refreshStructureTemplateEpoch(integratedServer);
        Object resourceEpoch = templateEpoch.resourceIdentity();
        // Compared by identity, so any new epoch object clears the completion, failure and
        // sampling flags and both contexts. Without this, a finished scan from old resources would
        // suppress rescanning.
        if (structureResourceEpochContext != resourceEpoch) {
            structureResourceEpochContext = resourceEpoch;
            structureScansComplete = false;
            structureScansFailed = false;
            structureScansSampled = false;
            structurePollContext = null;
            structureRenderContext = null;
            nextStructurePollNanos = 0L;
        }
        StructureSelection selection =
            structureSelection(templateEpoch.templateInspectionAvailable());
        // With nothing selected, rendered markers are cleared before any scanner work is
        // requested.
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
        // Any field of the view context differing, including the selection revision or template
        // availability, counts as a changed view. A changed view bypasses both the completion skip
        // and the poll throttle.
        boolean unchangedView = viewContext.equals(structurePollContext);
        if (structureScansComplete && unchangedView) {
            return;
        }

        // Throttle polling while the view is unchanged.
        long now = System.nanoTime();
        // Compares by subtraction rather than now < next so the check stays correct if
        // System.nanoTime wraps. While the view is unchanged, scans are polled at most once per 33
        // ms interval.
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
        // Given the whole current cell list with the same arguments, before any single cell is
        // requested below.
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
            // Settled and exact must hold for every cell, while failed and sampled are set if any
            // one cell reports them. Completion tracks settled, not exact, so a settled but
            // inexact view stops polling.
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
        // Cell revisions are listed in scanCells order. When the view and every cell revision
        // match the last rebuild, the markers already drawn are current, so merging and clustering
        // are skipped.
        if (renderContext.equals(structureRenderContext)) {
            return;
        }

        List<StructureMarker> resolvedMarkers = new ArrayList<>(markerCount);
        for (List<StructureMarker> snapshot : markerSnapshots) {
            resolvedMarkers.addAll(snapshot);
        }
        // While some cell is not exact, earlier markers are offered for merging. This happens only
        // if they came from the same seed, dimension, session and resource epoch. The merge is
        // limited to the active structure ids and the incomplete cells.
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
        replaceStructureMarkerSnapshot(
            visibleKey,
            resolvedMarkers,
            structureSessionIdentity,
            resourceEpoch
        );
        // Only markers whose id resolves to a structure preset are drawn. Markers without a preset
        // stay in visibleMarkers but are never clustered.
        List<StructureMarker> markersOnMap = new ArrayList<>();
        for (StructureMarker marker : visibleMarkers) {
            if (structurePreset(marker.structureId()) != null) {
                markersOnMap.add(marker);
            }
        }
        List<RenderedStructureMarker> renderedMarkers = new ArrayList<>();
        List<RenderedStructureCluster> renderedClusters = new ArrayList<>();
        // Markers within 6 pixels merge into one cluster, e.g. 4 blocks per pixel gives a 24 block
        // radius.
        double clusterRadiusBlocks = viewport.blocksPerPixel() * 6.0;
        List<StructureMarkerClusterer.Cluster> clusters =
            StructureMarkerClusterer.cluster(markersOnMap, clusterRadiusBlocks);
        // From 16 blocks per pixel outward, clusters are further thinned to a 20 pixel spacing,
        // e.g. 320 blocks at 16 blocks per pixel.
        if (viewport.blocksPerPixel() >= 16.0) {
            clusters = StructureMarkerClusterer.declutter(
                clusters,
                viewport.blocksPerPixel() * 20.0
            );
        }
        for (StructureMarkerClusterer.Cluster cluster : clusters) {
            // A cluster of one is drawn as a plain icon, and larger clusters as a sized badge with
            // a count.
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
        // Recorded only after both rendered lists are replaced. This way, the early return above
        // skips a rebuild only when its results are actually on screen.
        structureRenderContext = renderContext;
    }

}
