package fr.belvalia.worldfinder.client;
import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.client.map.AsyncUnifiedStructureScanner;
import fr.belvalia.worldfinder.client.map.StructureMarkerSnapshot;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.client.map.StructureScanGrid;
import fr.belvalia.worldfinder.client.map.StructureScanKey;
import fr.belvalia.worldfinder.common.map.BiomeMapLevelOfDetail;
import fr.belvalia.worldfinder.common.map.MapViewport;
import fr.belvalia.worldfinder.common.map.SlimeChunkCalculator;
import fr.belvalia.worldfinder.common.map.StructureMarker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2561;

public final class WorldFinderScreen extends MinecraftScreenCompat {

    /**
     * The scanner is static, so one instance is shared by every screen of this class.
     */
    private static final AsyncUnifiedStructureScanner STRUCTURE_SCANNER = new AsyncUnifiedStructureScanner(
            WorldFinderScreen.WORLDGEN_RUNTIME.semanticsId(),
            WorldFinderScreen.WORLDGEN_RUNTIME.nativeContract(),
            WorldFinderScreen.WORLDGEN_RUNTIME.structureFinder());

    private final Map<WorldDimension, List<StructurePreset>> vanillaStructurePresetsByDimension;
    private final Map<WorldDimension, List<StructureSearchTarget>> addonStructureTargetsByDimension;
    private final Set<String> enabledStructures = new HashSet<>();
    private final Set<String> requestedStructureScans = new HashSet<>();

    private WorldDimension dimension = WorldDimension.OVERWORLD;
    private MapViewport viewport = new MapViewport(0.0D, 0.0D, 4.0D);
    private Long activeSeed;
    private List<StructureMarker> visibleMarkers = List.of();
    private Long visibleMarkerSeed;
    private WorldDimension visibleMarkerDimension;
    private Object visibleMarkerSessionIdentity;
    private Object visibleMarkerResourceEpoch;
    private List<RenderedStructureMarker> renderedStructureMarkers = List.of();
    private List<RenderedStructureCluster> renderedStructureClusters = List.of();
    private LocationContextMenu locationContextMenu;
    private boolean waypointSubmenuOpen;
    private int mapLeft;
    private int mapTop;
    private int mapWidth;
    private int mapHeight;
    private long structureScanSelectionRevision;
    private StructureSelectionContext structureSelectionContext;
    private StructureSelection cachedStructureSelection;
    private StructureScanKey cachedStructureGridKey;
    private List<StructureScanKey> cachedStructureScanCells = List.of();
    private StructureViewContext structurePollContext;
    private boolean structureScansComplete;
    private boolean structureScansFailed;
    private boolean structureScansSampled;
    private StructureRenderContext structureRenderContext;
    private long nextStructurePollNanos;
    private SlimeChunkCacheArea slimeChunkCacheArea;
    private List<SlimeChunk> cachedSlimeChunks = List.of();

    private record StructureSelectionContext(
            WorldDimension dimension,
            long revision,
            boolean exactInspectionAvailable) {
    }

    private record StructureSelection(
            List<StructurePreset> presets,
            List<StructureSearchTarget> addonTargets) {
        /**
         * List.copyOf stores unmodifiable copies, so later edits to the builder lists cannot leak
         * in. Null elements are rejected.
         */
        private StructureSelection {
            presets = List.copyOf(presets);
            addonTargets = List.copyOf(addonTargets);
        }
    }

    private record SlimeChunk(int x, int z) {
    }

    private record SlimeChunkCacheArea(
            long seed,
            int minChunkX,
            int maxChunkX,
            int minChunkZ,
            int maxChunkZ) {
        private boolean contains(int minimumX, int maximumX, int minimumZ, int maximumZ) {
            // All four bounds are inclusive, matching the inclusive loops that fill the cache.
            return minimumX >= this.minChunkX && maximumX <= this.maxChunkX
                    && minimumZ >= this.minChunkZ && maximumZ <= this.maxChunkZ;
        }
    }

    private record RenderedStructureMarker(StructureMarker marker) {
    }

    private record RenderedStructureCluster(
            List<StructureMarker> markers,
            double centerX,
            double centerZ,
            int displaySize,
            class_2561 countLabel) {
        private RenderedStructureCluster {
            markers = List.copyOf(markers);
        }
    }

    private record MenuAction(String label, Runnable action, boolean waypointSubmenu) {
        private static MenuAction run(String label, Runnable action) {
            return new MenuAction(label, action, false);
        }

        private static MenuAction waypointBranch() {
            // The branch row has no action; it is marked by waypointSubmenu instead.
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
            boolean hasFooter) {
    }

    private List<StructureScanKey> structureScanCells(StructureScanKey visibleKey) {
        // Grid cells are recomputed only when the visible key changes. Otherwise the same cached
        // list instance is returned.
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

    private StructureSelection structureSelection(boolean exactInspectionAvailable) {
        StructureSelectionContext context = new StructureSelectionContext(
                this.dimension,
                this.structureScanSelectionRevision,
                exactInspectionAvailable);
        // The cached selection is reused while dimension, revision and exactInspectionAvailable
        // are unchanged. Any change to requestedStructureScans must bump
        // structureScanSelectionRevision, or the old selection keeps being returned.
        if (context.equals(this.structureSelectionContext)) {
            return this.cachedStructureSelection;
        }
        List<StructurePreset> presets = new ArrayList<>();
        // Every dimension needs an entry in both maps, even an empty list. A missing entry yields
        // null and the loop throws.
        for (StructurePreset preset : this.vanillaStructurePresetsByDimension.get(this.dimension)) {
            // Vanilla presets must be both available for the current inspection mode and
            // requested. Addon targets below are filtered by request only.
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

    private void clearRenderedStructures() {
        // Pending scans for the current session are cancelled before the state is reset.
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

    private void drawMapGrid(WorldFinderGuiGraphics graphics) {
        double blocksPerPixel = this.viewport.blocksPerPixel();
        int gridBlocks = BiomeMapLevelOfDetail.gridStepBlocks(blocksPerPixel);
        double halfBlocksX = this.mapWidth * blocksPerPixel * 0.5D;
        double halfBlocksZ = this.mapHeight * blocksPerPixel * 0.5D;
        double minWorldX = this.viewport.centerX() - halfBlocksX;
        double maxWorldX = this.viewport.centerX() + halfBlocksX;
        double minWorldZ = this.viewport.centerZ() - halfBlocksZ;
        double maxWorldZ = this.viewport.centerZ() + halfBlocksZ;
        // Snaps to the first grid multiple at or after the left edge. With minWorldX -130 and a
        // 64-block grid, ceil(-2.03) is -2, giving a first line at -128.
        double firstWorldX = Math.ceil(minWorldX / gridBlocks) * gridBlocks;
        double firstWorldZ = Math.ceil(minWorldZ / gridBlocks) * gridBlocks;

        for (double worldX = firstWorldX; worldX <= maxWorldX; worldX += gridBlocks) {
            int screenX = this.worldToScreenX(worldX);
            // Lines whose projected column falls outside the map are skipped rather than clipped.
            if (screenX >= this.mapLeft && screenX < this.mapLeft + this.mapWidth) {
                graphics.fill(screenX, this.mapTop, screenX + 1, this.mapTop + this.mapHeight, 0x253B82F6);
            }
        }
        for (double worldZ = firstWorldZ; worldZ <= maxWorldZ; worldZ += gridBlocks) {
            int screenY = this.worldToScreenY(worldZ);
            if (screenY >= this.mapTop && screenY < this.mapTop + this.mapHeight) {
                graphics.fill(this.mapLeft, screenY, this.mapLeft + this.mapWidth, screenY + 1, 0x253B82F6);
            }
        }
    }

    private void drawSlimeChunks(WorldFinderGuiGraphics graphics) {
        double blocksPerPixel = this.viewport.blocksPerPixel();
        double halfBlocksX = this.mapWidth * blocksPerPixel * 0.5D;
        double halfBlocksZ = this.mapHeight * blocksPerPixel * 0.5D;
        // Dividing by 16 converts block coordinates to chunk indices, flooring so that block -1
        // falls in chunk -1.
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
        // The cached list covers a wider area than the view, so chunks outside the current chunk
        // range are skipped here.
        for (SlimeChunk chunk : this.cachedSlimeChunks) {
            if (chunk.x() < minChunkX || chunk.x() > maxChunkX
                    || chunk.z() < minChunkZ || chunk.z() > maxChunkZ) {
                continue;
            }
            int left = this.worldToScreenX(chunk.x() * 16.0D);
            int right = this.worldToScreenX((chunk.x() + 1.0D) * 16.0D);
            int top = this.worldToScreenY(chunk.z() * 16.0D);
            int bottom = this.worldToScreenY((chunk.z() + 1.0D) * 16.0D);
            // Screen bounds are checked after projection. A chunk in range can still fall fully
            // outside the map at its edges, and is then skipped.
            if (right <= this.mapLeft || left >= this.mapLeft + this.mapWidth
                    || bottom <= this.mapTop || top >= this.mapTop + this.mapHeight) {
                continue;
            }
            graphics.fill(left, top, right, bottom, 0x6039C84A);
            // An outline is drawn only when the chunk spans at least 8 pixels each way. At 2
            // blocks per pixel a 16-block chunk is exactly 8 pixels and gets one; at 4 it is 4
            // pixels and gets only the fill.
            if (right - left >= 8 && bottom - top >= 8) {
                graphics.fill(left, top, right, top + 1, 0xB06DEB76);
                graphics.fill(left, bottom - 1, right, bottom, 0xB06DEB76);
                graphics.fill(left, top + 1, left + 1, bottom - 1, 0xB06DEB76);
                graphics.fill(right - 1, top + 1, right, bottom - 1, 0xB06DEB76);
            }
        }
        graphics.disableScissor();
    }

    private void ensureSlimeChunkCache(
            int minChunkX,
            int maxChunkX,
            int minChunkZ,
            int maxChunkZ) {
        // This is a cache hit only when the seed matches and the requested chunk range lies fully
        // inside the cached one. Panning by fewer than 16 chunks in any direction reuses the list
        // without recomputing.
        if (this.slimeChunkCacheArea != null
                && this.slimeChunkCacheArea.seed() == this.activeSeed
                && this.slimeChunkCacheArea.contains(minChunkX, maxChunkX, minChunkZ, maxChunkZ)) {
            return;
        }

        // Cache a 16-chunk margin around the requested area, clamped to the int range.
        int cacheMinX = (int) Math.max(Integer.MIN_VALUE, minChunkX - 16L);
        int cacheMaxX = (int) Math.min(Integer.MAX_VALUE, maxChunkX + 16L);
        int cacheMinZ = (int) Math.max(Integer.MIN_VALUE, minChunkZ - 16L);
        int cacheMaxZ = (int) Math.min(Integer.MAX_VALUE, maxChunkZ + 16L);
        List<SlimeChunk> slimeChunks = new ArrayList<>();
        // The counters are long because cacheMaxX can be Integer.MAX_VALUE. An int counter would
        // wrap past it and the loop would never end; each value is narrowed back to int only after
        // the bound check.
        for (long chunkXValue = cacheMinX; chunkXValue <= cacheMaxX; chunkXValue++) {
            int chunkX = (int) chunkXValue;
            for (long chunkZValue = cacheMinZ; chunkZValue <= cacheMaxZ; chunkZValue++) {
                int chunkZ = (int) chunkZValue;
                // Every chunk in the widened area is tested. A view of 9 by 9 chunks becomes 41 by
                // 41, which is 1681 calls per rebuild.
                if (SlimeChunkCalculator.isSlimeChunk(this.activeSeed, chunkX, chunkZ)) {
                    slimeChunks.add(new SlimeChunk(chunkX, chunkZ));
                }
            }
        }
        // The stored area is the widened one, not the requested one. For view chunks -3..5 on X,
        // the cache covers -19..21, so later requests anywhere inside that range hit.
        this.slimeChunkCacheArea = new SlimeChunkCacheArea(
                this.activeSeed,
                cacheMinX,
                cacheMaxX,
                cacheMinZ,
                cacheMaxZ);
        this.cachedSlimeChunks = List.copyOf(slimeChunks);
    }

    private void replaceStructureMarkerSnapshot(
            StructureScanKey scanKey,
            List<StructureMarker> resolvedMarkers,
            Object sessionIdentity,
            Object resourceEpoch) {
        // Only markers whose chunk lies inside the scan key's bounds are kept before the visible
        // selection is made from the enabled structures.
        List<StructureMarker> markersInsideViewport = resolvedMarkers.stream()
                .filter(marker -> markerInsideScan(marker, scanKey))
                .toList();
        StructureMarkerSnapshot.Selection selection = StructureMarkerSnapshot.selectVisible(
                markersInsideViewport,
                this.enabledStructures,
                16_384,
                this.viewport.centerX(),
                this.viewport.centerZ());
        this.visibleMarkers = selection.markers();
        // The seed, dimension, session identity and resource epoch are stored with the markers
        // they came from. clearRenderedStructures resets all of them together.
        this.visibleMarkerSeed = scanKey.seed();
        this.visibleMarkerDimension = scanKey.dimension();
        this.visibleMarkerSessionIdentity = sessionIdentity;
        this.visibleMarkerResourceEpoch = resourceEpoch;
    }

    private static boolean markerInsideScan(StructureMarker marker, StructureScanKey scanKey) {
        // floorDiv rounds toward negative infinity, so block -1 maps to chunk -1 rather than 0.
        // The chunk bounds are inclusive on both ends.
        int chunkX = Math.floorDiv(marker.position().blockX(), 16);
        int chunkZ = Math.floorDiv(marker.position().blockZ(), 16);
        return chunkX >= scanKey.minChunkX() && chunkX <= scanKey.maxChunkX()
                && chunkZ >= scanKey.minChunkZ() && chunkZ <= scanKey.maxChunkZ();
    }

    private void drawRenderedStructureIcons(WorldFinderGuiGraphics graphics) {
        if (this.renderedStructureMarkers.isEmpty() && this.renderedStructureClusters.isEmpty()) {
            return;
        }
        graphics.beginLayer(200.0F);
        graphics.enableScissor(
                this.mapLeft,
                this.mapTop,
                this.mapLeft + this.mapWidth,
                this.mapTop + this.mapHeight);
        // Each beginLayer is paired with an endLayer in a finally block. The inner finally closes
        // the cluster layer and the outer one closes the marker layer and disables the scissor, so
        // a failure while drawing still leaves both balanced. Keep the nesting order if more
        // layers are added.
        try {
        for (RenderedStructureMarker rendered : this.renderedStructureMarkers) {
            // Markers with no matching preset have no icon and are not drawn.
            StructurePreset preset = structurePreset(rendered.marker().structureId());
            if (preset == null) {
                continue;
            }
            int screenX = this.worldToScreenX(rendered.marker().position().blockX());
            int screenY = this.worldToScreenY(rendered.marker().position().blockZ());
            if (this.insideMapMarker(screenX, screenY)) {
                // The icon is offset by 8 on each axis so it sits around the marker point rather
                // than to its lower right.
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

            // The outer fill extends one pixel past the inner one on every side, which leaves a
            // one-pixel border.
            int half = cluster.displaySize() / 2;
            graphics.fill(
                    screenX - half - 1,
                    screenY - half - 1,
                    screenX + half + 1,
                    screenY + half + 1,
                    0xFF6D6D6D);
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

    private void drawTooltipLines(
            WorldFinderGuiGraphics graphics,
            int mouseX,
            int mouseY,
            List<String> lines) {
        // The width is the widest line plus 10 for 5 pixels of padding on each side. The height is
        // 10 per line plus 6, so three lines give 36.
        int tooltipWidth = lines.stream()
                .mapToInt(this.field_22793::method_1727)
                .max()
                .orElse(0) + 10;
        int tooltipHeight = lines.size() * 10 + 6;
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY + 12;
        // If the box would cross field_22789 minus 4, it flips to the left of the cursor. The
        // check below does the same vertically against field_22790.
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

    private void drawMarkerContextMenu(WorldFinderGuiGraphics graphics, int mouseX, int mouseY) {
        ContextMenuLayout layout = this.contextMenuLayout();
        WaypointSubmenuLayout waypointLayout = this.waypointSubmenuLayout(layout);
        // This runs before the rows read waypointSubmenuOpen, so any change it makes shows in this
        // frame.
        this.updateWaypointSubmenuHover(layout, waypointLayout, mouseX, mouseY);
        graphics.fill(
                layout.x() - 1,
                layout.y() - 1,
                layout.x() + layout.width() + 1,
                layout.y() + layout.height() + 1,
                0xFF6D6D6D);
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
            // Rows start 22 pixels below the top, under the title and its separator at 19. They
            // are spaced 20 apart, with an 18-pixel hover and fill band.
            int rowY = layout.y() + 22 + row * 20;
            // This needs firstIndex plus visibleRows to be at most the action count, otherwise get
            // throws.
            MenuAction action = layout.actions().get(actionIndex);
            boolean hovered = mouseX >= layout.x() + 2
                    && mouseX < layout.x() + layout.width() - 2
                    && mouseY >= rowY
                    && mouseY < rowY + 18;
            boolean submenuSelected = action.waypointSubmenu() && this.waypointSubmenuOpen;
            graphics.fill(
                    layout.x() + 2,
                    rowY,
                    layout.x() + layout.width() - 2,
                    rowY + 18,
                    hovered || submenuSelected ? 0xFF4A4F59 : 0xFF252932);
            // The submenu row reserves 14 extra pixels so the truncated label does not run under
            // the arrow.
            int reservedArrowWidth = action.waypointSubmenu() ? 14 : 0;
            String label = this.field_22793.method_27523(
                    action.label(),
                    layout.width() - 14 - reservedArrowWidth);
            int textColor = hovered || submenuSelected ? 0xFFFFFFA0 : 0xFFE0E0E0;
            graphics.drawString(
                    this.field_22793,
                    class_2561.method_43470(label),
                    layout.x() + 7,
                    rowY + 5,
                    textColor,
                    false);
            if (action.waypointSubmenu()) {
                // The arrow points toward the side the submenu opens on, and defaults to ">" when
                // there is no submenu layout.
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
        if (layout.hasFooter()) {
            int lastVisible = layout.firstIndex() + layout.visibleRows();
            // The range is shown 1-based and inclusive. firstIndex 0 with 5 visible rows out of 12
            // reads "Scroll 1-5/12".
            String position = (layout.firstIndex() + 1) + "-" + lastVisible
                    + "/" + layout.actions().size();
            graphics.drawCenteredString(
                    this.field_22793,
                    class_2561.method_43470("Scroll " + position),
                    layout.x() + layout.width() / 2,
                    layout.y() + layout.height() - 10,
                    0xFFA0A0A0);
        }
        if (this.waypointSubmenuOpen && waypointLayout != null) {
            this.drawWaypointSubmenu(graphics, waypointLayout, mouseX, mouseY);
        }
    }

}
