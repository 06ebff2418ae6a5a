package fr.belvalia.worldfinder.client;
import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.map.BiomeFilterSelection;
import fr.belvalia.worldfinder.client.map.BiomePreset;
import fr.belvalia.worldfinder.client.map.ResolverAttributePolicy;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.common.addon.WorldFinderAddons;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;
import fr.belvalia.worldfinder.common.map.MapViewport;
import fr.belvalia.worldfinder.common.ui.BiomeVerticalControl;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaOverworldRevision;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

public final class WorldFinderScreen extends MinecraftScreenCompat {
    private static final MinecraftGenerationRuntime WORLDGEN_RUNTIME = MinecraftGenerationRuntime.current();
    private static final WorldgenProfile VANILLA_PROFILE = WORLDGEN_RUNTIME.worldgenProfile();
    /**
     * Resolved once per class load. If the runtime reports no known overworld revision, or one
     * that is not a VanillaOverworldRevision, the class fails to initialize and the screen can
     * never open.
     */
    private static final OverworldBiomeVerticalProfile OVERWORLD_VERTICAL_PROFILE = ((VanillaOverworldRevision) WORLDGEN_RUNTIME.biomeProfile()
            .knownOverworldRevision()
            .orElseThrow())
            .verticalProfile();
    /**
     * One id per screen instance, taken from a shared counter. It backs the placeholder attributes
     * and the "disconnected-" fallback connection id.
     */
    private final String resolverSessionId = Long.toUnsignedString(RESOLVER_SESSION_SEQUENCE.incrementAndGet());
    private static final WorldFinderSeedSessionState<Boolean> SEED_SESSION_STATE = new WorldFinderSeedSessionState<>();
    private static final WorldFinderVerticalSessionState VERTICAL_SESSION_STATE = new WorldFinderVerticalSessionState();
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
    private final Map<WorldDimension, MapViewport> dimensionViewports = new EnumMap<>(WorldDimension.class);

    private class_342 seedInput;
    private class_342 biomeSearchInput;

    private class_4185 biomeToggleButton;
    private class_4185 slimeChunkButton;
    private class_4185 verticalLayerButton;

    private WorldDimension dimension = WorldDimension.OVERWORLD;
    private BiomeVerticalSelection overworldVerticalSelection = BiomeVerticalSelection.surface();
    private MapViewport viewport = new MapViewport(0.0D, 0.0D, 4.0D);
    private boolean showBiomes = true;
    private boolean showStructures = true;
    private boolean showChunkGrid = false;
    private boolean showSlimeChunks = false;

    private final Set<String> selectedBiomeFilters = new HashSet<>();
    private BiomeFilterSelection biomeFilterSelection = BiomeFilterSelection.none();
    private Long activeSeed;
    private boolean automaticSeed;
    private boolean unsupportedIntegratedWorldgen;
    private Object seedInputSessionToken;
    private Object structureScanSessionIdentity;

    private StructureClusterMenu structureClusterMenu;
    private int mapLeft;
    private int mapTop;
    private int mapWidth;
    private int mapHeight;
    private int leftPanelWidth;
    private WorldFinderScreenLayout.Layout screenLayout;

    private int structureScroll;
    private int biomeScroll;

    private record IntegratedSeedDetection(Long seed, boolean integratedWorld, boolean vanillaNormal) {
        /**
         * Shared result for worlds that are not integrated: no seed and neither flag set.
         */
        private static final IntegratedSeedDetection NOT_INTEGRATED = new IntegratedSeedDetection(null, false, false);
    }

    public WorldFinderScreen(String loaderName) {
        super(class_2561.method_43471("worldfinder.screen.title"));
        this.loaderName = Objects.requireNonNull(loaderName, "loaderName");
        hasWorldgenResolvers = !WorldFinderAddons.registry().resolvers().isEmpty();
        // Placeholder attributes until init replaces them with the session-aware ones.
        addonAttributes = Map.of("loader", loaderName, "connection", "uninitialized-" + resolverSessionId);

        // Vanilla structures first, then addon structures as presets without placement data
        List<StructureSearchTarget> addonStructureTargets = WorldFinderAddons.registry().structures();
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
        Map<String, StructurePreset> presetsById = new LinkedHashMap<>();
        // On duplicate ids the later put wins, so an addon target that reuses a vanilla id
        // replaces it here. structurePresetsByDimension is grouped from the list, though, and
        // still holds both entries.
        structurePresets.forEach(preset -> presetsById.put(preset.id(), preset));
        // Map.copyOf does not keep the insertion order of the LinkedHashMap, and it throws on null
        // ids. Use structurePresets wherever order matters.
        structurePresetsById = Map.copyOf(presetsById);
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
        biomeCatalog.forEach((id, preset) -> readableBiomeNames.put(id, preset.label()));
        biomePresetsByDimension = groupByDimension(biomePresets, BiomePreset::dimension);

        for (StructurePreset preset : structurePresets) {
            if (isStructureEnabledByDefault(preset.id())) {
                enabledStructures.add(preset.id());
            }
        }
        // Every structure that starts enabled is also queued as a requested scan.
        requestedStructureScans.addAll(enabledStructures);
    }

    private static <T> Map<WorldDimension, List<T>> groupByDimension(
            List<T> values,
            Function<T, WorldDimension> dimensionSelector
    ) {
        // Every dimension gets an entry, possibly an empty list, so callers can look up any
        // dimension without a null check. A value whose selector returns null fails here.
        Map<WorldDimension, List<T>> grouped = new EnumMap<>(WorldDimension.class);
        for (WorldDimension key : WorldDimension.values()) {
            grouped.put(key, new ArrayList<>());
        }
        for (T value : values) {
            grouped.get(dimensionSelector.apply(value)).add(value);
        }
        // Inner lists and the outer map are made unmodifiable.
        grouped.replaceAll((ignored, dimensionValues) -> List.copyOf(dimensionValues));
        return Map.copyOf(grouped);
    }

    @Override
    protected void method_25426() {
        initializeMapFromPlayer();
        String previousBiomeSearch = biomeSearchInput == null ? "" : biomeSearchInput.method_1882();
        Object currentSeedSessionToken = currentSeedSessionToken();
        // Compared by identity. A null token never counts as the same session, so typed seed text
        // survives a re-init only while the exact same token object is current.
        boolean sameSeedSession = currentSeedSessionToken != null
                && currentSeedSessionToken == seedInputSessionToken;
        // On a repeated init the old widgets still hold the user's text. It is read here, before
        // the widgets are replaced further down.
        String previousSeedText = sameSeedSession && seedInput != null ? seedInput.method_1882() : null;
        boolean previousAutomaticSeed = sameSeedSession && automaticSeed;
        // Must come after sameSeedSession is computed. Storing the token first would make the
        // comparison always true.
        seedInputSessionToken = currentSeedSessionToken;
        Object connectionSessionIdentity = SEED_SESSION_STATE
                .connectionSessionIdentity(currentSeedSessionToken)
                .orElse(null);
        String connectionSessionId = SEED_SESSION_STATE
                .connectionSessionId(currentSeedSessionToken)
                .orElse("disconnected-" + resolverSessionId);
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
        String rememberedManualSeed = SEED_SESSION_STATE
                .manualSeed(currentSeedSessionToken)
                .orElse(null);
        IntegratedSeedDetection detectedWorld = detectIntegratedWorldSeed();
        // Only an integrated world that is not vanilla normal is flagged. Non-integrated worlds
        // never set this.
        unsupportedIntegratedWorldgen = detectedWorld.integratedWorld() && !detectedWorld.vanillaNormal();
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
        SeedInputStateResolver.Result seedState = SeedInputStateResolver.resolve(
                previousSeedText,
                previousAutomaticSeed,
                unsupportedIntegratedWorldgen,
                rememberedManualSeed,
                detectedWorld.seed()
        );
        seedInput.method_1852(seedState.text());
        automaticSeed = seedState.automatic();
        // Attached only after the initial text is placed, so the restored value does not pass
        // through this handler. Any later edit marks the seed as manual and remembers it for the
        // current session.
        seedInput.method_1863(value -> {
            automaticSeed = false;
            changeActiveSeed(parseSeed(value));
            rememberManualSeedForCurrentSession(value);
        });
        // Assigned directly rather than through changeActiveSeed, so init neither stores a
        // vertical selection under an old seed nor invalidates the biome view. The restore on the
        // next line depends on this value.
        activeSeed = parseSeed(seedInput.method_1882());
        // verticalLayerButton is still null at this point. The button update inside is skipped and
        // repeated once the button exists.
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
        // Worked example: leftPanelWidth 120 gives controls 104, filter min(44, 52) = 44 and
        // search 104 - 44 - 4 = 56. With leftPanelWidth 10, controls clamps to 2, filter to 1 and
        // search to 1, so no width reaches zero or goes negative.
        int biomeControlsWidth = Math.max(2, leftPanelWidth - 16);
        int biomeFilterWidth = Math.min(screenLayout.compactHorizontal() ? 32 : 44, Math.max(1, biomeControlsWidth / 2));
        int biomeSearchWidth = Math.max(1, biomeControlsWidth - biomeFilterWidth - 4);
        biomeSearchInput = new class_342(
                field_22793,
                biomeSearchX, mapTop + 20, biomeSearchWidth, 18,
                class_2561.method_43470("Biome filter")
        );
        biomeSearchInput.method_1880(128);
        biomeSearchInput.method_47404(class_2561.method_43470("Biome..."));
        biomeSearchInput.method_1852(previousBiomeSearch);
        biomeSearchInput.method_1863(value -> biomeScroll = 0);
        method_37063(biomeSearchInput);

        class_4185 biomeFilterButton = class_4185.method_46430(
                class_2561.method_43470(screenLayout.compactHorizontal() ? "Go" : "Filter"),
                button -> applyTypedBiomeFilter()
        ).method_46434(biomeSearchX + biomeSearchWidth + 4, mapTop + 20, biomeFilterWidth, 18).method_46431();
        method_37063(biomeFilterButton);

        int filterResetWidth = screenLayout.compactHorizontal() ? 18 : 40;
        int filterResetX = screenLayout.leftPanel().right() - 8 - filterResetWidth;
        class_2561 filterResetLabel = class_2561.method_43470(screenLayout.compactHorizontal() ? "R" : "Reset");
        method_37063(class_4185.method_46430(
                filterResetLabel,
                button -> resetBiomeFilter()
        ).method_46434(filterResetX, mapTop + 5, filterResetWidth, 14)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Reset biome filters")))
                .method_46431());
        // The structure reset button follows the biome section, so its Y changes with
        // biomeSectionHeight.
        int structureHeaderY = mapTop + biomeSectionHeight();
        method_37063(class_4185.method_46430(
                filterResetLabel,
                button -> resetStructureFilters()
        ).method_46434(filterResetX, structureHeaderY + 3, filterResetWidth, 14)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Reset structure filters")))
                .method_46431());

        WorldFinderScreenLayout.Rect biomeToggleBounds = screenLayout.biomeToggle();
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
        // Only active in the overworld. The dimension buttons update this again on each switch.
        slimeChunkButton.field_22763 = dimension == WorldDimension.OVERWORLD;
        method_37063(slimeChunkButton);

        WorldFinderScreenLayout.Rect centerBounds = screenLayout.center();
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Center"),
                button -> centerOnPlayer()
        ).method_46434(centerBounds.x(), centerBounds.y(), centerBounds.width(), centerBounds.height()).method_46431());
    }

    private class_4185 dimensionButton(
            String label,
            WorldDimension target,
            WorldFinderScreenLayout.Rect bounds
    ) {
        return class_4185.method_46430(class_2561.method_43470(label), button -> {
            if (dimension == target) {
                return;
            }
            // The outgoing dimension's viewport is saved before dimension is overwritten. A
            // dimension visited for the first time starts from initialViewport.
            dimensionViewports.put(dimension, viewport);
            MapViewport savedViewport = dimensionViewports.get(target);
            viewport = savedViewport != null ? savedViewport : initialViewport(target);
            dimension = target;
            structureScroll = 0;
            biomeScroll = 0;
            // Biome filters are cleared on every switch. Selections and search text from one
            // dimension are not carried into another.
            selectedBiomeFilters.clear();
            biomeFilterSelection = BiomeFilterSelection.none();
            if (biomeSearchInput != null) {
                biomeSearchInput.method_1852("");
            }
            if (slimeChunkButton != null) {
                // Kept in step with the check in init: slime chunks can be toggled only in the
                // overworld.
                slimeChunkButton.field_22763 = target == WorldDimension.OVERWORLD;
            }
            refreshEffectiveBiomeFilter();
            updateVerticalLayerButton();
            structureClusterMenu = null;
            closeLocationContextMenu();
        }).method_46434(bounds.x(), bounds.y(), bounds.width(), bounds.height()).method_46431();
    }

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
        // False until init has computed a layout, so labels built earlier use the long text.
        return screenLayout != null && screenLayout.compactHorizontal();
    }

    private void changeActiveSeed(Long nextSeed) {
        // Objects.equals treats null == null as equal. Clearing an already empty seed, or retyping
        // the same value, changes nothing.
        if (Objects.equals(activeSeed, nextSeed)) {
            return;
        }
        Long previousSeed = activeSeed;
        BiomeVerticalSelection previousSelection = overworldVerticalSelection;
        // Must run before activeSeed changes, because the current selection is stored under the
        // seed it belonged to. A null previous seed stores nothing.
        rememberOverworldVerticalSelection(previousSeed);
        activeSeed = nextSeed;
        restoreOverworldVerticalSelection();
        // Receives the old seed and selection so the view built for them can be dropped.
        invalidateBiomeView(previousSeed, previousSelection);
    }

    private void changeOverworldVerticalSelection(BiomeVerticalControl.PointerButton button) {
        BiomeVerticalSelection next = BiomeVerticalControl.click(
                OVERWORLD_VERTICAL_PROFILE,
                dimension,
                overworldVerticalSelection,
                button
        );
        // An unchanged selection returns early, so no feedback is shown and nothing is remembered.
        if (next.equals(overworldVerticalSelection)) {
            return;
        }
        BiomeVerticalSelection previous = overworldVerticalSelection;
        overworldVerticalSelection = next;
        // Stored under the current seed. With no active seed, remembering is skipped and the
        // choice lasts only while this screen lives.
        rememberOverworldVerticalSelection(activeSeed);
        invalidateBiomeView(activeSeed, previous);
        refreshEffectiveBiomeFilter();
        updateVerticalLayerButton();
        long unavailable = selectedBiomeFilters.stream()
                .filter(id -> !isBiomeFilterAvailable(id))
                .count();
        // Example: one unavailable filter gives "(1 filter unavailable)", three give "(3 filters
        // unavailable)".
        showActionFeedback(unavailable == 0L
                ? "Biome layer: " + overworldVerticalDisplayName()
                : "Biome layer: " + overworldVerticalDisplayName()
                + " (" + unavailable + " filter" + (unavailable == 1L ? "" : "s") + " unavailable)");
    }

    private void restoreOverworldVerticalSelection() {
        // Without a seed the selection is always surface. A seed with nothing remembered for it
        // also falls back to surface.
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
     * Prefers the object from field_22787.method_1576() when present. Otherwise vertical
     * selections are keyed by the seed session token.
     */
    private Object currentVerticalWorldToken() {
        if (field_22787 != null && field_22787.method_1576() != null) {
            return field_22787.method_1576();
        }
        return currentSeedSessionToken();
    }

    private void updateVerticalLayerButton() {
        // This can run before init has built the button, for example from
        // restoreOverworldVerticalSelection.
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
}
