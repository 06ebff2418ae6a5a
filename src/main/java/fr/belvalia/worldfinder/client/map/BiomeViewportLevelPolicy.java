/*
 * Picks the sample step for the biome map so that the number of textures a viewport could need
 * stays within the cache budget. fitSampleStep() doubles the step from the base until
 * activeTextureUpperBound() fits or the step reaches MAX_ADAPTIVE_SAMPLE_STEP, then throws if it
 * still does not fit. The bound counts the target tier plus a preview tier when there are no
 * worldgen resolvers, and every product and sum saturates at Long.MAX_VALUE.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Objects;

/** Chooses a coarse LOD whose visible-tile upper bound fits inside the cache. */
public final class BiomeViewportLevelPolicy {
    public static final int MAX_ADAPTIVE_SAMPLE_STEP = 1048576;

    private BiomeViewportLevelPolicy() {
    }

    public static int fitSampleStep(
            WorldDimension dimension,
            int baseSampleStep,
            int viewportWidth,
            int viewportHeight,
            double blocksPerPixel,
            int tileSize,
            int maximumTextures,
            boolean hasWorldgenResolvers
    ) {
        Objects.requireNonNull(dimension, "dimension");
        if (baseSampleStep <= 0
                || viewportWidth <= 0
                || viewportHeight <= 0
                || !Double.isFinite(blocksPerPixel)
                || blocksPerPixel <= 0
                || tileSize <= 0
                || maximumTextures <= 0) {
            throw new IllegalArgumentException("Biome viewport inputs must be positive and finite");
        }

        // Example with resolvers: a 1920 x 1080 viewport at 4 blocks per pixel with 128 tiles and
        // base step 1 needs 61 * 35 = 2135 tiles, above a budget of 800, so the step doubles to 2,
        // needing 31 * 18 = 558, which fits.
        int sampleStep = baseSampleStep;
        while (sampleStep < MAX_ADAPTIVE_SAMPLE_STEP
                && activeTextureUpperBound(
                dimension,
                sampleStep,
                viewportWidth,
                viewportHeight,
                blocksPerPixel,
                tileSize,
                hasWorldgenResolvers
        ) > maximumTextures) {
            // The cap makes a base that is not a power of two land exactly on the maximum, so the
            // loop always ends.
            sampleStep = Math.min(MAX_ADAPTIVE_SAMPLE_STEP, sampleStep * 2);
        }
        // Checked again because the loop also stops at the cap without fitting.
        if (activeTextureUpperBound(
                dimension,
                sampleStep,
                viewportWidth,
                viewportHeight,
                blocksPerPixel,
                tileSize,
                hasWorldgenResolvers
        ) > maximumTextures) {
            throw new IllegalArgumentException(
                    "Biome viewport cannot fit inside the texture budget at the maximum LOD"
            );
        }
        return sampleStep;
    }

    /**
     * Includes the preview tier created while the final tier is absent.
     */
    static long activeTextureUpperBound(
            WorldDimension dimension,
            int targetSampleStep,
            int viewportWidth,
            int viewportHeight,
            double blocksPerPixel,
            int tileSize,
            boolean hasWorldgenResolvers
    ) {
        long target = visibleTileUpperBound(
                targetSampleStep,
                viewportWidth,
                viewportHeight,
                blocksPerPixel,
                tileSize
        );
        if (hasWorldgenResolvers) {
            return target;
        }
        int previewStep = BiomePreviewPolicy.previewSampleStep(dimension, targetSampleStep);
        // NONE means there is no preview tier for this step.
        if (previewStep == BiomePreviewPolicy.NONE) {
            return target;
        }
        long preview = visibleTileUpperBound(
                previewStep,
                viewportWidth,
                viewportHeight,
                blocksPerPixel,
                tileSize
        );
        // Saturating sum, so a huge preview count cannot wrap negative and appear to fit.
        return target > Long.MAX_VALUE - preview ? Long.MAX_VALUE : target + preview;
    }

    /**
     * Rounds each axis independently because a tile may be partially visible on
     * both sides; the result is always at least one tile per axis.
     */
    static long visibleTileUpperBound(
            int sampleStep,
            int viewportWidth,
            int viewportHeight,
            double blocksPerPixel,
            int tileSize
    ) {
        // Computed in double, since step times tile size can exceed int range near the maximum
        // step.
        double tileBlocks = (double) sampleStep * tileSize;
        long columns = saturatedAxisTileCount(viewportWidth * blocksPerPixel / tileBlocks);
        long rows = saturatedAxisTileCount(viewportHeight * blocksPerPixel / tileBlocks);
        // rows is at least one, so the division is safe, and the product saturates instead of
        // overflowing.
        return columns > Long.MAX_VALUE / rows
                ? Long.MAX_VALUE
                : columns * rows;
    }

    private static long saturatedAxisTileCount(double spannedTiles) {
        // An exact fit still adds one: 7680 blocks over 128-block tiles spans 60.0 and gives 61
        // columns.
        double count = Math.ceil(spannedTiles) + 1.0;
        return count >= Long.MAX_VALUE
                ? Long.MAX_VALUE
                : Math.max(1L, (long) count);
    }
}
