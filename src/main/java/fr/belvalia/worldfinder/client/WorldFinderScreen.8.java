package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.waypoint.WaypointProviderDescriptor;
import fr.belvalia.worldfinder.api.world.TerrainCoverageResolution;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.client.map.BiomeFilterSelection;
import fr.belvalia.worldfinder.client.map.BiomePreset;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;
import fr.belvalia.worldfinder.common.map.MapViewport;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.ui.BiomeVerticalControl;
import fr.belvalia.worldfinder.common.ui.FilterSelectionPolicy;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaOverworldRevision;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_4185;

public final class WorldFinderScreen extends MinecraftScreenCompat {
    /**
     * Class initialisation fails if the runtime knows no overworld revision, because orElseThrow
     * throws; the cast also requires that revision to be a VanillaOverworldRevision.
     */
    private static final OverworldBiomeVerticalProfile OVERWORLD_VERTICAL_PROFILE =
            ((VanillaOverworldRevision) WorldFinderScreen.WORLDGEN_RUNTIME.biomeProfile().knownOverworldRevision().orElseThrow())
                    .verticalProfile();
    /**
     * Structure reset enables every structure of the dimension except these.
     */
    private static final Set<String> DEFAULT_DISABLED_STRUCTURES = Set.of("mineshaft", "buried_treasure",
            "nether_fossil");

    private final Map<String, BiomePreset> biomePresetsById;
    private final Set<String> enabledStructures = new HashSet<>();
    private final Set<String> requestedStructureScans = new HashSet<>();

    private class_342 biomeSearchInput;
    private class_4185 biomeToggleButton;

    private WorldDimension dimension = WorldDimension.OVERWORLD;
    private BiomeVerticalSelection overworldVerticalSelection = BiomeVerticalSelection.surface();
    /**
     * The map starts centred on block 0, 0 at 4 blocks per pixel.
     */
    private MapViewport viewport = new MapViewport(0.0D, 0.0D, 4.0D);
    private boolean showBiomes = true;
    private final Set<String> selectedBiomeFilters = new HashSet<>();
    private BiomeFilterSelection biomeFilterSelection = BiomeFilterSelection.none();
    private boolean draggingMap;
    private LocationContextMenu locationContextMenu;
    private int locationContextScroll;
    private boolean waypointSubmenuOpen;
    private int waypointSubmenuScroll;
    private StructureClusterMenu structureClusterMenu;
    private int structureClusterScroll;

    private int mapLeft;
    private int mapTop;
    private int mapWidth;
    private int mapHeight;
    private WorldFinderScreenLayout.Layout screenLayout;

    private int structureScroll;
    private int biomeScroll;

    /**
     * Incremented on each real change to enabledStructures, so a reader can detect a change by
     * comparing numbers.
     */
    private long structureSelectionRevision;

    /**
     * Incremented only when requestedStructureScans changes, which can happen less often than
     * structure selection changes.
     */
    private long structureScanSelectionRevision;

    private record BiomeMapSample(
            String biomeId,
            TerrainCoverageResolution terrainCoverageResolution,
            int terrainCoverage
    ) {
        private boolean isVoid() {
            // Coverage 0 counts as void only when the resolution is known. An UNKNOWN sample is
            // never void, whatever its coverage.
            return this.terrainCoverageResolution != TerrainCoverageResolution.UNKNOWN && this.terrainCoverage == 0;
        }

        private String voidLabel() {
            return WorldFinderScreen.voidLabel(this.terrainCoverageResolution);
        }
    }

    private record RenderedStructureMarker(StructureMarker marker) {
    }

    private record RenderedStructureCluster(
            List<StructureMarker> markers,
            double centerX,
            double centerZ,
            int displaySize,
            class_2561 countLabel
    ) {
        /**
         * List.copyOf makes an unmodifiable copy, so later changes to the caller's list don't
         * reach the record, and a null element throws.
         */
        private RenderedStructureCluster {
            markers = List.copyOf(markers);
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

    private record MapTarget(String label, int blockX, int blockY, int blockZ, int color, WorldDimension dimension,
                             boolean safeTerrain, Integer teleportY) {
    }

    /**
     * A waypointBranch entry carries a null action. The waypointSubmenu check in
     * clickMarkerContextMenu returns before action().run, so that action is never run.
     */
    private record MenuAction(String label, Runnable action, boolean waypointSubmenu) {
        private static MenuAction run(String label, Runnable action) {
            return new MenuAction(label, action, false);
        }

        private static MenuAction waypointBranch() {
            return new MenuAction("Waypoint", null, true);
        }
    }

    private record ContextMenuLayout(int x, int y, int width, int height, List<MenuAction> actions, int firstIndex,
                                     int visibleRows, boolean hasFooter) {
    }

    private record StructureClusterMenuLayout(int x, int y, int width, int height, int firstIndex, int visibleRows,
                                              boolean hasFooter) {
    }

    private void filterBiomeAt(double mouseX, double mouseY, FilterSelectionPolicy.Action action) {
        int centerX = this.mapLeft + this.mapWidth / 2;
        int centerY = this.mapTop + this.mapHeight / 2;
        // This converts a screen pixel to a block: the offset from the map centre, times blocks
        // per pixel, plus the viewport centre. With centre 100, 4 blocks per pixel and the cursor
        // 10 px right of centre, blockX is 140.
        long blockX = Math.round(this.viewport.centerX() + (mouseX - centerX) * this.viewport.blocksPerPixel());
        long blockZ = Math.round(this.viewport.centerZ() + (mouseY - centerY) * this.viewport.blocksPerPixel());
        BiomeMapSample sample = this.biomeSampleAt(blockX, blockZ);
        if (sample == null) {
            this.showActionFeedback("Biome tile is still loading");
            return;
        }
        this.applyBiomeFilterAction(sample.biomeId(), action);
    }

    private void applyBiomeFilterAction(String biomeId, FilterSelectionPolicy.Action action) {
        if (!this.isBiomeFilterAvailable(biomeId)) {
            this.showActionFeedback("Biome unavailable on " + this.overworldVerticalDisplayName());
            return;
        }
        Set<String> updated = FilterSelectionPolicy.applyBiomeAction(this.selectedBiomeFilters, biomeId, action);
        // The effective filter is rebuilt only when the selection really changed.
        boolean changed = !updated.equals(this.selectedBiomeFilters);
        if (changed) {
            this.selectedBiomeFilters.clear();
            this.selectedBiomeFilters.addAll(updated);
            this.refreshEffectiveBiomeFilter();
        }
        // Biomes are forced visible and the entry is scrolled into view even when nothing changed;
        // only the feedback message depends on a change.
        this.showBiomes = true;
        if (this.biomeToggleButton != null) {
            this.biomeToggleButton.method_25355(this.biomeButtonText());
        }
        this.scrollBiomeIntoView(biomeId);
        if (!changed) return;
        this.showActionFeedback(this.selectedBiomeFilters.size() == 1
                ? "Biome filter: " + this.readableBiomeName(biomeId) : "Biome filters: " + this.selectedBiomeFilters.size());
    }

    private String overworldVerticalDisplayName() {
        return OVERWORLD_VERTICAL_PROFILE.displayName(this.overworldVerticalSelection);
    }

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
                // This scrolls just far enough that the row becomes the last visible one. Row 12
                // with 10 visible rows gives scroll 3, showing rows 3 to 12.
                this.biomeScroll = Math.max(0, row - visibleRows + 1);
            }
            return;
        }
    }

    private void resetBiomeFilter() {
        // The scroll and effective selection are reset in every case, but feedback is shown only
        // if a filter was selected.
        boolean changed = !this.selectedBiomeFilters.isEmpty();
        this.selectedBiomeFilters.clear();
        this.biomeFilterSelection = BiomeFilterSelection.none();
        this.biomeScroll = 0;
        if (changed) this.showActionFeedback("Biome filter reset");
    }

    /**
     * Biomes unavailable in the current dimension or vertical layer are left out of the effective
     * filter but stay in selectedBiomeFilters, so they take effect again when the layer or
     * dimension allows them.
     */
    private void refreshEffectiveBiomeFilter() {
        Set<String> effective = new HashSet<>();
        for (String biomeId : this.selectedBiomeFilters) {
            if (this.isBiomeFilterAvailable(biomeId)) effective.add(biomeId);
        }
        this.biomeFilterSelection = BiomeFilterSelection.of(effective);
    }

    private boolean isBiomeFilterAvailable(String biomeId) {
        BiomePreset preset = this.biomePresetsById.get(biomeId);
        // A biome id with no preset is treated as available, so an unknown id is never filtered
        // out here.
        return preset == null || this.isBiomePresetAvailable(preset);
    }

    private boolean isBiomePresetAvailable(BiomePreset preset) {
        if (preset.dimension() != this.dimension) return false;
        if (this.dimension != WorldDimension.OVERWORLD) return true;
        return OVERWORLD_VERTICAL_PROFILE.isBiomeAvailable(
                preset.id(), preset.layer(), this.overworldVerticalSelection);
    }

    private void resetStructureFilters() {
        Set<String> activeDimensionIds = this.structureFilterIds(this.dimension);
        Set<String> defaultDimensionIds = new HashSet<>(activeDimensionIds);
        // The defaults are the active dimension's structures minus DEFAULT_DISABLED_STRUCTURES.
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

    private void replaceEnabledStructures(Set<String> updated) {
        // The revision counters move only on a real change. The scan revision moves separately,
        // only when the expanded scan targets differ from the current ones.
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

    private void applyTypedBiomeFilter() {
        // A missing search field counts as an empty query and resets the filter.
        String query = this.biomeSearchInput == null ? "" : this.biomeSearchInput.method_1882().trim();
        if (query.isEmpty()) {
            this.resetBiomeFilter();
            return;
        }
        String normalized = query.toLowerCase(Locale.ROOT);
        String normalizedPath = normalized.replace(' ', '_');
        List<BiomePreset> candidates = this.dimensionBiomePresets();
        // Exact matches win first: an id or label equal ignoring case, or the id path equal to the
        // query with spaces as underscores. Only then is a looser search match used, and within
        // each pass list order decides.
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
        if (!this.isBiomePresetAvailable(selected)) {
            this.showActionFeedback(selected.label() + " requires a compatible underground layer");
            return;
        }
        this.applyBiomeFilterAction(selected.id(), FilterSelectionPolicy.Action.REPLACE);
    }

    @Override
    protected boolean handleWorldFinderMouseClicked(double mouseX, double mouseY, int button, boolean shiftDown) {
        // The vertical layer button is checked before the open menus, so it still works while a
        // menu is shown.
        if (this.verticalLayerButtonContains(mouseX, mouseY) && (button == 0 || button == 1)) {
            this.changeOverworldVerticalSelection(button == 0
                    ? BiomeVerticalControl.PointerButton.LEFT
                    : BiomeVerticalControl.PointerButton.RIGHT);
            return true;
        }
        // While a menu is open, it takes every click.
        if (this.locationContextMenu != null) return this.clickMarkerContextMenu(mouseX, mouseY, button);
        if (this.structureClusterMenu != null) return this.clickStructureClusterMenu(mouseX, mouseY, button);

        FilterSelectionPolicy.PointerButton pointerButton = pointerButton(button);
        if (this.handleBiomeFilterAt(mouseX, mouseY, pointerButton, shiftDown)) return true;
        if (this.handleStructureFilterAt(mouseX, mouseY, pointerButton, shiftDown)) return true;
        if (this.insideMap(mouseX, mouseY)) {
            FilterSelectionPolicy.Action mapAction = FilterSelectionPolicy.mapAction(pointerButton, shiftDown);
            // Only TOGGLE and RESET are handled on the map. Any other action falls through to the
            // cluster and marker checks.
            if (mapAction == FilterSelectionPolicy.Action.TOGGLE) {
                this.filterBiomeAt(mouseX, mouseY, mapAction);
                return true;
            }
            if (mapAction == FilterSelectionPolicy.Action.RESET) {
                this.resetBiomeFilter();
                return true;
            }
        }

        // Clusters are tested before single markers, so a marker inside a cluster opens the
        // cluster menu.
        RenderedStructureCluster cluster = this.structureClusterAt(mouseX, mouseY);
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
                // A left click recentres on the marker and keeps the current zoom.
                this.viewport = new MapViewport(marker.position().blockX(), marker.position().blockZ(), this.viewport.blocksPerPixel());
            } else {
                this.openLocationContextMenu(this.targetForMarker(marker), (int) Math.round(mouseX), (int) Math.round(mouseY));
            }
            return true;
        }

        // A right click opens the context menu, and a left click starts a drag that ends on
        // release of button 0.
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

    private boolean clickStructureClusterMenu(double mouseX, double mouseY, int button) {
        StructureClusterMenuLayout layout = this.structureClusterMenuLayout();
        boolean insideMenu = mouseX >= layout.x()
                && mouseX < layout.x() + layout.width()
                && mouseY >= layout.y()
                && mouseY < layout.y() + layout.height();
        if (insideMenu && (button == 0 || button == 1)) {
            // Rows start 22 px below the menu top, one every 20 px, and each is 18 px tall with a
            // 2 px gap. With y = 100, mouseY 145 gives row 1 (rowY 142) and hits, while mouseY 161
            // gives row 1 but falls in the gap and misses.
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
            // A click inside the menu that hits the header or a gap is consumed, and the menu
            // stays open.
            return true;
        }
        // Any click outside the menu closes it and is still consumed, so it never reaches the map
        // underneath.
        this.structureClusterMenu = null;
        return true;
    }

    private boolean clickMarkerContextMenu(double mouseX, double mouseY, int button) {
        ContextMenuLayout layout = this.contextMenuLayout();
        WaypointSubmenuLayout waypointLayout = this.waypointSubmenuLayout(layout);
        // The submenu is tested first because it lies outside the main menu's bounds, and a click
        // there must not close the menu.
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
                    // With exactly one provider, the waypoint is created directly. With none, the
                    // submenu stays closed and the click is only consumed.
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
                this.closeLocationContextMenu();
                action.action().run();
                return true;
            }
            return true;
        }
        this.closeLocationContextMenu();
        return true;
    }

    private static int contextMenuActionAt(ContextMenuLayout layout, double mouseX, double mouseY) {
        // A 2 px strip on each side of the menu never selects a row.
        if (mouseX < layout.x() + 2
                || mouseX >= layout.x() + layout.width() - 2) return -1;
        int row = (int) Math.floor((mouseY - layout.y() - 22.0D) / 20.0D);
        int rowY = layout.y() + 22 + row * 20;
        if (row < 0 || row >= layout.visibleRows() || mouseY < rowY || mouseY >= rowY + 18) return -1;
        return layout.firstIndex() + row;
    }

    private static int waypointSubmenuProviderAt(WaypointSubmenuLayout layout, double mouseX, double mouseY) {
        if (mouseX < layout.x() + 2
                || mouseX >= layout.x() + layout.width() - 2) return -1;
        // Submenu rows start 2 px below its top because it has no header; the 20 px pitch and 18
        // px row height match the main menu.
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

    @Override
    protected boolean handleWorldFinderMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingMap) {
            this.viewport = this.viewport.pan(dragX, dragY);
            return true;
        }
        return false;
    }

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
                    // Each scroll event moves one row whatever its size; a negative amount moves
                    // down the list. The limit is providers minus visible rows, never below 0.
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
                    // Scrolling the main list closes the open submenu.
                    this.waypointSubmenuOpen = false;
                }
                return true;
            }
            // The pointer may sit in the bridge between the menu and the submenu without closing
            // the menu.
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
                int maximum = Math.max(0, this.structureClusterMenu.markers().size() - layout.visibleRows());
                this.structureClusterScroll = Math.clamp(
                        this.structureClusterScroll + (verticalAmount < 0.0D ? 1 : -1), 0, maximum);
                return true;
            }
            this.structureClusterMenu = null;
            return true;
        }
        WorldFinderScreenLayout.Rect leftPanel = this.screenLayout.leftPanel();
        if (mouseX >= leftPanel.x() && mouseX < leftPanel.right()
                && mouseY >= leftPanel.y() && mouseY < leftPanel.bottom()) {
            int direction = verticalAmount < 0.0D ? 1 : -1;
            if (mouseY < this.mapTop + this.biomeSectionHeight()) {
                // The +1 counts the header row that takes row 0 of the biome list.
                int maximum = Math.max(0, this.filteredDimensionBiomePresets().size() + 1 - this.maxVisibleBiomeRows());
                this.biomeScroll = Math.clamp(this.biomeScroll + direction, 0, maximum);
            } else {
                int maximum = Math.max(0, this.dimensionStructurePresets().size() - this.maxVisibleStructureRows());
                this.structureScroll = Math.clamp(this.structureScroll + direction, 0, maximum);
            }
            return true;
        }
        if (this.insideMap(mouseX, mouseY)) {
            // One scroll unit pans 48 px. Control pans horizontally and shift pans vertically;
            // otherwise the map zooms.
            double scrollPixels = verticalAmount * 48.0D;
            if (controlDown) {
                this.viewport = this.viewport.pan(scrollPixels, 0.0D);
                return true;
            }
            if (shiftDown) {
                this.viewport = this.viewport.pan(0.0D, scrollPixels);
                return true;
            }
            // The anchor is the cursor's pixel offset from the map centre. It uses double division
            // here, unlike the integer centre in filterBiomeAt, so an odd width keeps its half
            // pixel (301 wide gives 150.5).
            double anchorX = mouseX - (this.mapLeft + this.mapWidth / 2.0D);
            double anchorY = mouseY - (this.mapTop + this.mapHeight / 2.0D);
            // 0.8 and 1.25 are reciprocals, so one scroll up then one down restores the scale
            // exactly, e.g. 4.0 to 3.2 to 4.0 blocks per pixel. Scrolling up lowers blocks per
            // pixel.
            this.viewport = this.viewport.zoomAt(verticalAmount > 0.0D ? 0.8D : 1.25D, anchorX, anchorY);
            return true;
        }
        return false;
    }

}
