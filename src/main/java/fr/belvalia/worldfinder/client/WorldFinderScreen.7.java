package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;
import fr.belvalia.worldfinder.api.world.TerrainCoverageResolution;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.map.BiomePreset;
import fr.belvalia.worldfinder.client.map.BiomeTileTextureCache;
import fr.belvalia.worldfinder.client.map.BiomeViewportLevelPolicy;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.common.map.BiomeMapLevelOfDetail;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;
import fr.belvalia.worldfinder.common.map.MapViewport;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaOverworldRevision;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

public final class WorldFinderScreen extends MinecraftScreenCompat {
    private static final class_2561 OVERWORLD_LABEL = class_2561.method_43470("Overworld");
    private static final class_2561 NETHER_LABEL = class_2561.method_43470("The Nether");
    private static final class_2561 END_LABEL = class_2561.method_43470("The End");
    private static final WorldgenProfile VANILLA_PROFILE = WorldFinderScreen.WORLDGEN_RUNTIME.worldgenProfile();
    /**
     * Class initialization throws if no known overworld revision is present.
     */
    private static final OverworldBiomeVerticalProfile OVERWORLD_VERTICAL_PROFILE = ((VanillaOverworldRevision)
            WorldFinderScreen.WORLDGEN_RUNTIME.biomeProfile().knownOverworldRevision().orElseThrow()).verticalProfile();
    private static final class_1799 DEFAULT_STRUCTURE_ICON = new class_1799(class_1802.field_8251);
    private static final class_1799 IGLOO_ICON = new class_1799(class_1802.field_8543);
    private static final class_1799 IGLOO_BASEMENT_DETAIL_ICON = new class_1799(class_1802.field_8463);

    private Map<String, String> addonAttributes;
    private final boolean hasWorldgenResolvers;
    private final Set<String> enabledStructures = new HashSet<>();
    private WorldDimension dimension = WorldDimension.OVERWORLD;
    private MapViewport viewport = new MapViewport(0.0D, 0.0D, 4.0D);
    private boolean showBiomes = true;
    private final Set<String> selectedBiomeFilters = new HashSet<>();
    private Long activeSeed;

    private int mapLeft;
    private int mapTop;
    private int mapWidth;
    private int mapHeight;
    private int leftPanelWidth;
    private int biomeScroll;
    private BiomeTileViewContext biomeTileViewContext;
    private List<BiomeTileKey> cachedVisibleBiomeTileKeys = List.of();

    private ScaleBarContext scaleBarContext;
    private ScaleBarLayout cachedScaleBarLayout;
    private double scaleLabelBlocksPerPixel = -1.0D;
    private class_2561 cachedScaleLabel = class_2561.method_43473();

    private List<BiomeTileKey> visibleBiomeTileKeys(int sampleStep, boolean prioritizeCenter) {
        // A tile covers 96 samples of sampleStep blocks each. For example, step 4 gives 384 blocks
        // per side.
        int tileSize = sampleStep * 96;
        double halfWidth = mapWidth * viewport.blocksPerPixel() * 0.5D;
        double halfHeight = mapHeight * viewport.blocksPerPixel() * 0.5D;
        // Floor, not truncation, so negative coordinates fall into the tile on their left. For
        // example, -10 / 384 gives tile -1, not 0.
        int minTileX = floorToInt((viewport.centerX() - halfWidth) / tileSize);
        int maxTileX = floorToInt((viewport.centerX() + halfWidth) / tileSize);
        int minTileZ = floorToInt((viewport.centerZ() - halfHeight) / tileSize);
        int maxTileZ = floorToInt((viewport.centerZ() + halfHeight) / tileSize);
        int centerTileX = floorToInt(viewport.centerX() / tileSize);
        int centerTileZ = floorToInt(viewport.centerZ() / tileSize);
        // The seed is unboxed here and again in biomeTileKey, so activeSeed must be non-null or
        // this throws NullPointerException. The context holds every input that changes the key
        // list.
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
        // The cache is read and written only for center-prioritized calls; other calls always
        // rebuild the list.
        if (prioritizeCenter && context.equals(biomeTileViewContext)) {
            return cachedVisibleBiomeTileKeys;
        }
        long columns = ((long) maxTileX - minTileX) + 1L;
        long rows = ((long) maxTileZ - minTileZ) + 1L;
        // The division test keeps columns * rows from overflowing a long and caps the count at
        // Integer.MAX_VALUE; Math.max keeps the capacity at least 1.
        long tileCount = columns > Integer.MAX_VALUE / rows ? Integer.MAX_VALUE : columns * rows;
        List<BiomeTileKey> visibleKeys = new ArrayList<>((int) Math.max(1L, tileCount));
        // Long loop counters stop the increment from wrapping past Integer.MAX_VALUE when maxTileX
        // or maxTileZ equals it, which would make an int loop run forever.
        for (long tileZValue = minTileZ; tileZValue <= maxTileZ; tileZValue++) {
            int tileZ = (int) tileZValue;
            for (long tileXValue = minTileX; tileXValue <= maxTileX; tileXValue++) {
                int tileX = (int) tileXValue;
                visibleKeys.add(biomeTileKey(activeSeed.longValue(), dimension, sampleStep, tileX, tileZ, 96));
            }
        }
        // Nearest tiles come first. List.sort is stable, so tiles at equal distance keep their
        // row-major order.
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

    private static long tileDistanceSquared(int tileX, int tileZ, int centerTileX, int centerTileZ) {
        // Both values are widened before subtracting, so the difference of two ints is exact.
        long deltaX = (long) tileX - centerTileX;
        long deltaZ = (long) tileZ - centerTileZ;
        return deltaX * deltaX + deltaZ * deltaZ;
    }

    private int drawBiomeTilesByAtlas(WorldFinderGuiGraphics graphics, List<BiomeTileKey> keys, BiomeTileTextureCache.TextureEntry[] textures) {
        List<String> atlasLocations = new ArrayList<>(4);
        int rendered = 0;
        for (BiomeTileTextureCache.TextureEntry texture : textures) {
            if (texture == null || atlasLocations.contains(texture.location())) {
                continue;
            }
            atlasLocations.add(texture.location());
        }
        // Tiles that share an atlas texture are blitted back to back, in first-seen atlas order.
        // keys and textures are parallel, so index i of one matches index i of the other. Null
        // entries are skipped and not counted in the result.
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

    private void drawBiomeTile(WorldFinderGuiGraphics graphics, BiomeTileKey key, BiomeTileTextureCache.TextureEntry texture) {
        double worldLeft = key.originBlockX() - viewport.centerX();
        double worldTop = key.originBlockZ() - viewport.centerZ();
        double screenLeft = mapLeft + mapWidth * 0.5D + worldLeft / viewport.blocksPerPixel();
        double screenTop = mapTop + mapHeight * 0.5D + worldTop / viewport.blocksPerPixel();
        // For example, step 4, tile size 96 and 4 blocks per pixel give 96 screen pixels.
        double screenSize = key.sampleStep() * key.tileSize() / viewport.blocksPerPixel();
        int destinationX = (int) Math.round(screenLeft);
        int destinationY = (int) Math.round(screenTop);
        // Both edges are rounded and then subtracted so neighbouring tiles meet with no gap or
        // overlap. Example: left 10.4 and size 20.3 give x 10 and right 31; the next tile starts
        // at 30.7 and so at x 31.
        int destinationRight = (int) Math.round(screenLeft + screenSize);
        int destinationBottom = (int) Math.round(screenTop + screenSize);
        // A tile that is smaller than a pixel still draws one pixel.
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

    private int tileSampleStep() {
        // Math.max guards against a zero map size before layout.
        int baseSampleStep = BiomeMapLevelOfDetail.sampleStep(viewport.blocksPerPixel());
        return BiomeViewportLevelPolicy.fitSampleStep(
                dimension,
                baseSampleStep,
                Math.max(1, mapWidth),
                Math.max(1, mapHeight),
                viewport.blocksPerPixel(),
                96,
                800,
                hasWorldgenResolvers
        );
    }

    private int sampleY() {
        // The overworld nominal surface Y is passed whatever the current dimension is.
        return biomeVerticalSelection(dimension).queryY(OVERWORLD_VERTICAL_PROFILE.nominalSurfaceY());
    }

    /**
     * The cast saturates at the int range for values outside it.
     */
    private static int floorToInt(double value) {
        return (int) Math.floor(value);
    }

    private void drawLeftPanel(WorldFinderGuiGraphics graphics, int x, int y) {
        int textX = x + 8;
        graphics.drawString(field_22793, class_2561.method_43471("worldfinder.screen.biomes"), textX, y + 8, 0xFFE0E0E0, false);
        List<BiomePreset> biomes = filteredDimensionBiomePresets();
        // Row 0 is the "all biomes" entry, so preset rows are offset by one. biomeScroll counts
        // that row too.
        int totalBiomeRows = biomes.size() + 1;
        int biomeY = y + 61;
        int biomeEnd = Math.min(totalBiomeRows, biomeScroll + maxVisibleBiomeRows());
        for (int index = biomeScroll; index < biomeEnd; index++) {
            BiomePreset preset = index == 0 ? null : biomes.get(index - 1);
            // The "all biomes" row is active only while no filter is selected, and it is always
            // available.
            drawBiomeEntry(graphics, textX, biomeY, preset,
                    preset == null ? selectedBiomeFilters.isEmpty() : selectedBiomeFilters.contains(preset.id()),
                    preset == null || isBiomePresetAvailable(preset));
            biomeY += 12;
        }
        int structureHeaderY = y + biomeSectionHeight();
        graphics.fill(textX, structureHeaderY - 2, x + leftPanelWidth - 8, structureHeaderY - 1, 0xFF20242C);
        graphics.drawString(field_22793, class_2561.method_43471("worldfinder.screen.structures"), textX, structureHeaderY + 6, 0xFFE0E0E0, false);
        int structureY = structureHeaderY + 22;
        for (StructurePreset preset : visibleStructurePresets()) {
            drawStructureEntry(graphics, textX, structureY, preset, enabledStructures.contains(preset.id()));
            structureY += 14;
        }
    }

    private void drawBiomeEntry(WorldFinderGuiGraphics graphics, int x, int y, BiomePreset preset, boolean active, boolean available) {
        int color = preset == null ? 0xFF5F9F55 : preset.color();
        // The white border appears only when the entry is both active and available. An
        // unavailable entry also gets a grey fill.
        int border = active && available ? 0xFFFFFFFF : 0xFF20242C;
        graphics.fill(x, y + 1, x + 10, y + 11, border);
        graphics.fill(x + 1, y + 2, x + 9, y + 10, available ? color : 0xFF494D55);
        String label = preset == null
                ? "Highlight \u00b7 All biomes"
                : (preset.layer() == BiomeSearchTarget.Layer.UNDERGROUND ? "Underground \u00b7 " : "Surface \u00b7 ") + preset.label();
        String visibleLabel = field_22793.method_27523(label, Math.max(24, leftPanelWidth - 32));
        int textColor = available ? (active ? 0xFFE0E0E0 : 0xFFA0A0A0) : 0xFF666A72;
        graphics.drawString(field_22793, class_2561.method_43470(visibleLabel), x + 14, y + 2, textColor, false);
    }

    private void drawStructureEntry(WorldFinderGuiGraphics graphics, int x, int y, StructurePreset preset, boolean active) {
        graphics.fill(x, y + 4, x + 6, y + 10, active ? 0xFF5F9F55 : 0xFF30343A);
        // The icon is scaled to 0.75 inside a push/pop pair, so the label after it is drawn
        // unscaled.
        graphics.pushTransform();
        graphics.translate(x + 9.0F, y + 1.0F);
        graphics.scale(0.75F, 0.75F);
        drawStructureIcon(graphics, preset, 0, 0);
        graphics.popTransform();
        String visibleLabel = field_22793.method_27523(preset.label(), Math.max(24, leftPanelWidth - 40));
        graphics.drawString(field_22793, class_2561.method_43470(visibleLabel), x + 24, y + 3, active ? 0xFFE0E0E0 : 0xFFA0A0A0, false);
    }

    private static void drawStructureIcon(WorldFinderGuiGraphics graphics, StructurePreset preset, int x, int y) {
        switch (preset.id()) {
            case "village" -> drawLongNosedFace(graphics, "minecraft:textures/entity/villager/villager.png", x, y, 64);
            case "ocean_ruins" -> drawDrownedFace(graphics, x, y);
            case "swamp_hut" -> drawLongNosedFace(graphics,
                    graphics.entityTexture("minecraft:textures/entity/witch.png", "minecraft:textures/entity/witch/witch.png"),
                    x, y, 128);
            case "monument" -> drawGuardianFace(graphics, x, y);
            case "fortress_blaze_spawner" -> drawEntityFace(graphics, "minecraft:textures/entity/blaze.png", x, y, 32);
            case "ruined_portal", "nether_portal" -> drawNetherPortalIcon(graphics, x, y);
            case "igloo_basement" -> drawIglooBasementIcon(graphics, x, y);
            default -> graphics.renderItem(structureIcon(preset), x, y);
        }
    }

    private static void drawIglooBasementIcon(WorldFinderGuiGraphics graphics, int x, int y) {
        graphics.renderItem(IGLOO_ICON, x, y);
        // The raised layer draws the half-size detail over the igloo item. The finally block ends
        // the layer even if rendering throws.
        graphics.beginLayer(100.0F);
        try {
            graphics.translate(x + 4.0F, y + 4.0F);
            graphics.scale(0.5F, 0.5F);
            // Offset 4 at half scale puts the 8-pixel detail in the middle of the 16-pixel icon.
            graphics.renderItem(IGLOO_BASEMENT_DETAIL_ICON, 0, 0);
        } finally {
            graphics.endLayer();
        }
    }

    private static void drawEntityFace(WorldFinderGuiGraphics graphics, String texture, int x, int y) {
        drawEntityFace(graphics, texture, x, y, 64);
    }

    private static void drawEntityFace(WorldFinderGuiGraphics graphics, String texture, int x, int y, int textureHeight) {
        // Draws the 8×8 region at (8,8) of a 64-wide texture at 16×16. textureHeight varies per
        // texture: 32 for blaze and 128 for witch.
        graphics.blit(texture, x, y, 16, 16, 8.0F, 8.0F, 8, 8, 64, textureHeight);
    }

    private static void drawDrownedFace(WorldFinderGuiGraphics graphics, int x, int y) {
        drawEntityFace(graphics, "minecraft:textures/entity/zombie/drowned.png", x, y);
        // The outer layer is drawn second so it covers the base face.
        drawEntityFace(graphics, "minecraft:textures/entity/zombie/drowned_outer_layer.png", x, y);
    }

    private static void drawLongNosedFace(WorldFinderGuiGraphics graphics, String texture, int x, int y, int textureHeight) {
        // The first blit stretches an 8×10 region to 12×15. The second draws the 2×4 region at
        // (26,2) at 3×6 just below it.
        graphics.blit(texture, x + 2, y, 12, 15, 8.0F, 8.0F, 8, 10, 64, textureHeight);
        graphics.blit(texture, x + 6, y + 10, 3, 6, 26.0F, 2.0F, 2, 4, 64, textureHeight);
    }

    private static void drawGuardianFace(WorldFinderGuiGraphics graphics, int x, int y) {
        graphics.blit(
                graphics.entityTexture("minecraft:textures/entity/guardian_elder.png", "minecraft:textures/entity/guardian/guardian_elder.png"),
                x, y, 16, 16, 16.0F, 16.0F, 12, 12, 64, 64);
    }

    private static void drawNetherPortalIcon(WorldFinderGuiGraphics graphics, int x, int y) {
        // The texture is 16 by 512, so only the top 16×16 square of the strip is drawn.
        graphics.blit("minecraft:textures/block/nether_portal.png", x, y, 16, 16, 0.0F, 0.0F, 16, 16, 16, 512);
    }

    private static class_1799 structureIcon(StructurePreset preset) {
        // Ids with no mapped item fall back to the default icon.
        return STRUCTURE_ITEM_ICONS.getOrDefault(preset.id(), DEFAULT_STRUCTURE_ICON);
    }

    private void drawMapHeader(WorldFinderGuiGraphics graphics, int mouseX, int mouseY) {
        String label = mapHeaderLabel(mouseX, mouseY);
        String visibleLabel = field_22793.method_27523(label, Math.max(8, mapWidth - 12));
        graphics.drawString(field_22793, class_2561.method_43470(visibleLabel), mapLeft + 6, mapTop + 6, 0xFF000000, false);
    }

    private String mapHeaderLabel(int mouseX, int mouseY) {
        String dimensionName = switch (dimension) {
            case OVERWORLD -> OVERWORLD_LABEL.getString();
            case NETHER -> NETHER_LABEL.getString();
            case END -> END_LABEL.getString();
        };
        // The vertical mode appears only in the overworld.
        String verticalMode = dimension == WorldDimension.OVERWORLD ? overworldVerticalDisplayName() : null;
        String biomeName = biomeNameAtCursor(mouseX, mouseY);
        return MapHeaderText.compose(dimensionName, verticalMode, biomeName);
    }

    private String biomeNameAtCursor(int mouseX, int mouseY) {
        // A null result leaves the biome part of the header empty.
        if (!insideMap(mouseX, mouseY) || !showBiomes || activeSeed == null) {
            return null;
        }
        int centerX = mapLeft + mapWidth / 2;
        int centerY = mapTop + mapHeight / 2;
        long blockX = Math.round(viewport.centerX() + (mouseX - centerX) * viewport.blocksPerPixel());
        long blockZ = Math.round(viewport.centerZ() + (mouseY - centerY) * viewport.blocksPerPixel());
        BiomeMapSample sample = biomeSampleAt(blockX, blockZ);
        // Shows "Loading…" until a sample exists with a non-blank biome id.
        return sample == null || sample.biomeId().isBlank() ? "Loading…" : readableBiomeName(sample.biomeId());
    }

    private class_2561 scaleLabel() {
        // The label is rebuilt only when blocks per pixel changes. The initial -1 forces the first
        // build.
        if (Double.compare(scaleLabelBlocksPerPixel, viewport.blocksPerPixel()) != 0) {
            long hundredths = Math.round(viewport.blocksPerPixel() * 100.0D);
            long fraction = hundredths % 100L;
            // Two decimals with zero padding. For example, 0.05 is stored as 5 hundredths and
            // shown as "0.05"; 4 shows as "4.00".
            String label = (hundredths / 100L) + "." + (fraction < 10L ? "0" : "")
                    + fraction + " blocks / pixel";
            scaleLabelBlocksPerPixel = viewport.blocksPerPixel();
            cachedScaleLabel = class_2561.method_43470(label);
        }
        return cachedScaleLabel;
    }

    private void drawScaleBar(WorldFinderGuiGraphics graphics) {
        ScaleBarContext context = new ScaleBarContext(
                viewport.blocksPerPixel(),
                mapLeft,
                mapTop,
                mapWidth,
                mapHeight
        );
        // Layout is recomputed only when the zoom or the map bounds change.
        if (!context.equals(scaleBarContext)) {
            // Aims for about 90 pixels, then rounds the block count down to 1, 2 or 5 times a
            // power of ten. For example, 4 blocks per pixel gives a target of 360, a power of 100,
            // normalized 3.6, so 200 blocks over 50 pixels.
            double targetBlocks = viewport.blocksPerPixel() * 90.0D;
            double power = Math.pow(10.0D, Math.floor(Math.log10(targetBlocks)));
            double normalized = targetBlocks / power;
            double multiplier = normalized >= 5.0D ? 5.0D : normalized >= 2.0D ? 2.0D : 1.0D;
            int representedBlocks = Math.max(1, (int) Math.round(multiplier * power));
            int pixelWidth = Math.max(8, (int) Math.round(representedBlocks / viewport.blocksPerPixel()));
            int right = mapLeft + mapWidth - 10;
            int left = right - pixelWidth;
            int y = mapTop + mapHeight - 10;
            // Only exact multiples of 1000 are shown in km, so 2000 reads "2 km" but 1500 reads
            // "1500 blocks".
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

    private boolean insideMap(double mouseX, double mouseY) {
        // Half-open bounds, so the pixel at mapLeft + mapWidth is outside the map.
        return mouseX >= mapLeft && mouseX < mapLeft + mapWidth
                && mouseY >= mapTop && mouseY < mapTop + mapHeight;
    }

    private record ScaleBarContext(double blocksPerPixel, int mapLeft, int mapTop, int mapWidth, int mapHeight) {}

    private record ScaleBarLayout(int left, int right, int y, class_2561 label) {}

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
        /**
         * The copy is a snapshot, so later changes to addonAttributes cannot alter a cached
         * context. Map.copyOf rejects a null map and null keys or values.
         */
        private BiomeTileViewContext {
            resolverAttributes = Map.copyOf(resolverAttributes);
        }
    }

    private record BiomeMapSample(
            String biomeId,
            TerrainCoverageResolution terrainCoverageResolution,
            int terrainCoverage
    ) {
        /**
         * An UNKNOWN resolution never counts as void, even when the coverage is 0.
         */
        private boolean isVoid() {
            return terrainCoverageResolution != TerrainCoverageResolution.UNKNOWN
                    && terrainCoverage == 0;
        }

        private String voidLabel() {
            return WorldFinderScreen.voidLabel(terrainCoverageResolution);
        }
    }
}
