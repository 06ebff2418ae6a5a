package fr.belvalia.worldfinder.client;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.world.TerrainCoverageResolution;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.map.BiomeFilterSelection;
import fr.belvalia.worldfinder.client.map.BiomeRenderLevelPlanner;
import fr.belvalia.worldfinder.client.map.BiomeTileTextureCache;
import fr.belvalia.worldfinder.common.map.AsyncBiomeTileCache;
import fr.belvalia.worldfinder.common.map.BiomeTile;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;
import fr.belvalia.worldfinder.common.map.MapViewport;
import fr.belvalia.worldfinder.common.map.PlayerDirectionProjection;
import fr.belvalia.worldfinder.common.map.PlayerPositionProjection;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaOverworldRevision;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public final class WorldFinderScreen extends MinecraftScreenCompat {
    private static final WorldgenProfile VANILLA_PROFILE =
        WorldFinderScreen.WORLDGEN_RUNTIME.worldgenProfile();
    /**
     * Class initialization fails if no known Overworld revision is present, or if it is not a
     * VanillaOverworldRevision.
     */
    private static final OverworldBiomeVerticalProfile OVERWORLD_VERTICAL_PROFILE =
        ((VanillaOverworldRevision) WorldFinderScreen.WORLDGEN_RUNTIME.biomeProfile().knownOverworldRevision()
            .orElseThrow()).verticalProfile();

    private static final class_1799 WORLD_SPAWN_ICON = new class_1799(class_1802.field_8251);

    private Map<String, String> addonAttributes;
    private final boolean hasWorldgenResolvers;
    private WorldDimension dimension = WorldDimension.OVERWORLD;
    private BiomeVerticalSelection overworldVerticalSelection = BiomeVerticalSelection.surface();
    private MapViewport viewport = new MapViewport(0.0, 0.0, 4.0);
    private BiomeFilterSelection biomeFilterSelection = BiomeFilterSelection.none();
    private Long activeSeed;

    private List<RenderedStructureMarker> renderedStructureMarkers = List.of();
    private List<RenderedStructureCluster> renderedStructureClusters = List.of();

    private String actionFeedback;
    private long actionFeedbackUntil;

    private int mapLeft;
    private int mapTop;
    private int mapWidth;
    private int mapHeight;

    private final BiomeRenderLevelPlanner biomeRenderLevelPlanner = new BiomeRenderLevelPlanner();
    private int renderedEndTiles;
    private int visibleEndTiles;
    private BiomeTileViewContext biomeTileViewContext;
    private BiomeRenderRequestContext biomeRenderRequestContext;

    private record BiomeMapSample(
        String biomeId,
        TerrainCoverageResolution terrainCoverageResolution,
        int terrainCoverage
    ) {
        /**
         * An UNKNOWN resolution is never reported as void, even when its coverage is 0.
         */
        private boolean isVoid() {
            return terrainCoverageResolution != TerrainCoverageResolution.UNKNOWN
                && terrainCoverage == 0;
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
    ) {}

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
            // List.copyOf makes an unmodifiable copy and rejects null elements.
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

    private static WaypointRequest waypointRequest(MapTarget target) {
        String name = "WF " + target.label();
        return new WaypointRequest(name, target.dimension(), target.blockX(), target.blockY(), target.blockZ(), target.color());
    }

    private MapTarget targetAt(double mouseX, double mouseY) {
        int centerX = mapLeft + mapWidth / 2;
        int centerY = mapTop + mapHeight / 2;
        // Math.round on a double yields a long, so the result is clamped into int range. For
        // example, with center 100, blocksPerPixel 4 and the mouse 10 pixels right of center,
        // blockX is 140.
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
        // On a fixed Overworld layer the displayed Y is the selected layer, not the resolved
        // surface height.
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

    private static String centeredCoordinate(int block) {
        // Adds 0.5 to point at the middle of the block: 10 becomes "10.5" and -3 becomes "-2.5".
        return Double.toString(block + 0.5);
    }

    private void showActionFeedback(String message) {
        actionFeedback = message;
        // Feedback stays visible for 1.8 seconds.
        actionFeedbackUntil = System.currentTimeMillis() + 1800L;
    }

    private String distanceLabel(StructureMarker marker) {
        double originX = viewport.centerX();
        double originZ = viewport.centerZ();
        String origin = "center";
        // Distance is measured from the player only when the player is in the displayed dimension.
        // Otherwise it is measured from the viewport center.
        if (field_22787 != null && field_22787.field_1724 != null && playerDimension() == dimension) {
            originX = field_22787.field_1724.method_23317();
            originZ = field_22787.field_1724.method_23321();
            origin = "player";
        }
        double deltaX = marker.position().blockX() - originX;
        double deltaZ = marker.position().blockZ() - originZ;
        return "Distance from " + origin + ": " + Math.round(Math.hypot(deltaX, deltaZ)) + " blocks";
    }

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
            // The hit box extends 2 pixels beyond the drawn square. For example, a size of 18
            // gives half 11, a 23-pixel-wide box.
            int half = cluster.displaySize() / 2 + 2;
            if (mouseX >= screenX - half && mouseX <= screenX + half
                && mouseY >= screenY - half && mouseY <= screenY + half) {
                return cluster;
            }
        }
        return null;
    }

    private int structureClusterDisplaySize(int markerCount) {
        // Never smaller than 18 pixels, and grows with the width of the count text plus 8.
        return Math.max(
            18,
            field_22793.method_1727(Integer.toString(markerCount)) + 8
        );
    }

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
        // Item icons are 16×16, so an offset of 8 centres the icon on the spawn.
        graphics.renderItem(WORLD_SPAWN_ICON, screenX - 8, screenY - 8);
    }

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

        // A margin of 27 matches the arrow's offset above the player, so the arrow is hidden
        // together with the marker near the edges.
        if (!insideMapMarker(screenX, screenY, 27)) {
            return;
        }

        drawPlayerDirectionArrow(graphics, screenX, screenY, field_22787.field_1724.method_36454());
        graphics.drawPlayerFace(screenX - 8, screenY - 8, 16);
    }

    private void drawPlayerDirectionArrow(WorldFinderGuiGraphics graphics,
                                          int screenX,
                                          int screenY,
                                          float playerYaw) {
        // The 16×16 arrow is drawn 27 pixels above the pivot. Its lower edge sits 11 pixels up,
        // clear of the 16-pixel face centred on the same point, and rotation makes it orbit the
        // face.
        int arrowLeft = -8;
        int arrowTop = -27;
        graphics.pushTransform();
        graphics.translate(screenX, screenY);
        graphics.rotateDegrees(PlayerDirectionProjection.arrowRotationDegrees(playerYaw));
        // Samples the whole 40×40 texture and scales it down to 16×16.
        graphics.blit(
            "worldfinder:textures/gui/directional_arrow.png",
            arrowLeft,
            arrowTop,
            16,
            16,
            0.0F,
            0.0F,
            40,
            40,
            40,
            40
        );
        // Must pair with pushTransform so the rotation does not leak into later drawing.
        graphics.popTransform();
    }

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

    private class_2338 worldSpawnPosition() {
        if (field_22787 == null) {
            return null;
        }
        // On an integrated server the spawn comes from the server side. Otherwise the client level
        // is used only when its key is the one playerDimension treats as the Overworld.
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
        // Any other dimension key yields null, which hides the player marker and makes distances
        // measured from the map center.
        return null;
    }

    private int worldToScreenX(double blockX) {
        // Inverse of the mapping in targetAt: a block at the viewport center lands at the middle
        // of the map area.
        return (int) Math.round(mapLeft + mapWidth * 0.5 + (blockX - viewport.centerX()) / viewport.blocksPerPixel());
    }

    private int worldToScreenY(double blockZ) {
        return (int) Math.round(mapTop + mapHeight * 0.5 + (blockZ - viewport.centerZ()) / viewport.blocksPerPixel());
    }

    private boolean insideMapMarker(int screenX, int screenY) {
        return insideMapMarker(screenX, screenY, 8);
    }

    /**
     * Uses a half-open range on each axis. The default margin of 8 is half a 16-pixel icon, so
     * icons are not cut at the map edge.
     */
    private boolean insideMapMarker(int screenX, int screenY, int margin) {
        return screenX >= mapLeft + margin
            && screenX < mapLeft + mapWidth - margin
            && screenY >= mapTop + margin
            && screenY < mapTop + mapHeight - margin;
    }

    /**
     * Returns null when no seed is active or the covering tile is not ready yet. A tile covers
     * sampleStep × 96 blocks. For example, with step 4, block -1 gives tileX -1 through floorDiv,
     * and floorMod gives 383, which is local sample 95.
     */
    private BiomeMapSample biomeSampleAt(long blockX, long blockZ) {
        if (activeSeed == null) {
            return null;
        }

        int sampleStep = tileSampleStep();
        int tileSize = 96;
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
        // Keeps sample indices within 0..95.
        int sampleX = Math.min(tileSize - 1, localX);
        int sampleZ = Math.min(tileSize - 1, localZ);
        return new BiomeMapSample(
            tile.biomeId(sampleX, sampleZ),
            tile.terrainCoverageResolution(),
            tile.terrainCoverage(sampleX, sampleZ)
        );
    }

    private BiomeTileKey biomeTileKey(long seed, WorldDimension tileDimension, int sampleStep, int tileX, int tileZ, int tileSize) {
        BiomeVerticalSelection verticalSelection = biomeVerticalSelection(tileDimension);
        // The key holds the queried Y, sampling mode, profile, server kind and addon attributes,
        // so a change in any of them selects different cached tiles.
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
    
    private BiomeVerticalSelection biomeVerticalSelection(WorldDimension targetDimension) {
        return targetDimension == WorldDimension.OVERWORLD
            ? overworldVerticalSelection
            : BiomeVerticalSelection.fixedY(64);
    }

    private boolean isIntegratedServer() {
        return field_22787 != null && field_22787.method_1496();
    }

    private void drawBiomeTiles(WorldFinderGuiGraphics graphics) {
        int sampleStep = tileSampleStep();
        List<BiomeTileKey> visibleKeys = visibleBiomeTileKeys(sampleStep);
        // The End counters are only updated while the End is shown.
        if (dimension == WorldDimension.END) {
            visibleEndTiles = visibleKeys.size();
        }
        AsyncBiomeTileCache tileCache = biomeTiles();
        BiomeTileTextureCache textureCache = biomeTextures();

        BiomeTileTextureCache.TextureEntry[] visibleTextures = biomeTextures(visibleKeys, textureCache);
        boolean targetLevelComplete = texturesComplete(visibleTextures);
        BiomeRenderLevelPlanner.Plan levelPlan = biomeRenderLevelPlanner.update(
            visibleKeys.getFirst(), hasWorldgenResolvers, targetLevelComplete);

        int previewStep = levelPlan.previewSampleStep();
        List<BiomeTileKey> previewKeys = levelPlan.requestsPreview()
            ? visibleBiomeTileKeys(previewStep, false) : List.of();
        List<BiomeTileKey> cachedLevelKeys = levelPlan.drawsCachedLevel()
            ? visibleBiomeTileKeys(levelPlan.cachedSampleStep(), false) : List.of();

        // Preview keys are added so that their in-flight requests survive the cancellation below.
        Set<BiomeTileKey> activeRequestKeys = new HashSet<>(visibleKeys);
        if (levelPlan.requestsPreview()) {
            activeRequestKeys.addAll(previewKeys);
        }
        BiomeRenderRequestContext requestContext = new BiomeRenderRequestContext(
            biomeTileViewContext, biomeFilterSelection, previewStep, levelPlan.requestsPreview());
        // Records compare by component, so pending work is cancelled only when the view, filter,
        // preview step or preview flag changes, not on every frame.
        if (!requestContext.equals(biomeRenderRequestContext)) {
            tileCache.cancelPending(key -> !activeRequestKeys.contains(key));
            textureCache.retainPending(activeRequestKeys, biomeFilterSelection);
            biomeRenderRequestContext = requestContext;
        }

        // Tile request budget per frame is 12 in the End and 8 elsewhere. Preview tiles get at
        // most two fewer, so the target level keeps some budget. For example, in the Overworld the
        // preview can use up to 6 requests and the target level gets the remaining 2 or more.
        int requestLimit = dimension == WorldDimension.END
            ? 12
            : 8;
        int previewRequestLimit = levelPlan.requestsPreview()
            ? Math.max(0, requestLimit - 2) : 0;
        int requests = levelPlan.requestsPreview()
            ? prepareBiomeTiles(previewKeys, tileCache, textureCache, previewRequestLimit) : 0;
        prepareBiomeTiles(visibleKeys, tileCache, textureCache, requestLimit - requests);
        // Uploading after queueing lets textures prepared this frame take part in the completeness
        // check below.
        textureCache.uploadPending(biomeFilterSelection);

        visibleTextures = biomeTextures(visibleKeys, textureCache);
        targetLevelComplete = texturesComplete(visibleTextures);
        // Tells the planner the target level finished this frame, rather than waiting for the next
        // one.
        if (targetLevelComplete) {
            biomeRenderLevelPlanner.update(visibleKeys.getFirst(), hasWorldgenResolvers, true);
        }

        // Clips every tile layer to the map rectangle.
        graphics.enableScissor(mapLeft, mapTop, mapLeft + mapWidth, mapTop + mapHeight);

        // Later draws cover earlier ones. The plan decides whether the cached level goes under or
        // over the preview, and the target level is always drawn last, on top.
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
     * An empty array counts as complete.
     */
    private static boolean texturesComplete(BiomeTileTextureCache.TextureEntry[] textures) {
        for (BiomeTileTextureCache.TextureEntry texture : textures) {
            if (texture == null) {
                return false;
            }
        }
        return true;
    }

    private int prepareBiomeTiles(List<BiomeTileKey> keys,
                                  AsyncBiomeTileCache tileCache,
                                  BiomeTileTextureCache textureCache,
                                  int requestLimit) {
        int requests = 0;
        for (BiomeTileKey key : keys) {
            // A key that already has a texture for the current filter costs nothing and is not
            // requested.
            if (textureCache.get(key, biomeFilterSelection) != null) {
                continue;
            }

            BiomeTile tile = tileCache.getReady(key);
            // Tiles that are already ready are queued without using any of the request budget.
            if (tile == null && requests < requestLimit) {
                CompletableFuture<BiomeTile> future = tileCache.request(key);
                requests++;
                // A request can complete immediately. Its tile is then queued in this same frame.
                // A failed or cancelled future leaves tile null, and the key is requested again on
                // a later frame.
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

}
