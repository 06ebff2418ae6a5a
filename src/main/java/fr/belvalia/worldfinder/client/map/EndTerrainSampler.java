/*
 * Builds a square coverage mask by running a noise-chunk interpolator over the cells that hold
 * sample columns and testing interpolated block states with a surface predicate. sampleRegion
 * picks a dense grid, one X column at a time, or one point at a time from the cell span, and each
 * delegates to sampleGrid. sampleGrid walks X cells, then Z cells; sampleNoiseCell descends layers
 * from the top and sampleY resolves samples. Only -1 is ever written and 0 means unresolved, so
 * the output array also records what is left to do.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.CancellationToken;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_5284;
import net.minecraft.class_5309;
import net.minecraft.class_5539;
import net.minecraft.class_6350;
import net.minecraft.class_6568;
import net.minecraft.class_6748;
import net.minecraft.class_6910;
import net.minecraft.class_7138;

/**
 * Reconstructs coverage from the interpolated final-density terrain, walking each noise cell
 * from the top down and marking a sample once a surface-matching block state is found.
 */
final class EndTerrainSampler {
    /**
     * Upper bound on cellCountX*cellCountZ for building one grid over the whole region: 200 by 200
     * cells is 40,000 and takes the dense path, 300 by 300 is 90,000 and does not.
     */
    private static final int MAX_DENSE_HORIZONTAL_CELLS = 50_000;
    /**
     * When the dense grid is too big, per-X strips are used only if the Z span is at most this
     * many cells; otherwise every sample is evaluated on its own.
     */
    private static final int MAX_ROW_CELL_SPAN = 2_048;

    private final class_7138 randomState;
    private final class_5284 generatorSettings;
    private final class_5309 noiseSettings;
    private final class_6350.class_6565 fluidPicker;
    /**
     * Each interpolated state is tested with this; passing marks the sample as terrain.
     */
    private final Predicate<class_2680> surfacePredicate =
            class_2902.class_2903.field_13194.method_16402();

    private final int cellWidth;
    private final int cellHeight;
    private final int firstCellY;
    private final int cellCountY;

    EndTerrainSampler(class_7138 randomState, class_5284 generatorSettings, class_5539 heightAccessor) {
        this.randomState = randomState;
        this.generatorSettings = generatorSettings;
        this.noiseSettings = generatorSettings.comp_474().method_42368(heightAccessor);
        this.fluidPicker = createFluidPicker(generatorSettings);

        this.cellWidth = this.noiseSettings.method_39546();
        this.cellHeight = this.noiseSettings.method_39545();
        // Both cell values are floor-divided by the cell height: comp_173 of -64 with height 8
        // gives first cell -8, and a comp_174 smaller than one cell gives zero cells, which the
        // check below rejects.
        this.firstCellY = Math.floorDiv(this.noiseSettings.comp_173(), this.cellHeight);
        this.cellCountY = Math.floorDiv(this.noiseSettings.comp_174(), this.cellHeight);
        if (this.cellWidth <= 0 || this.cellHeight <= 0 || this.cellCountY <= 0) {
            throw new IllegalStateException("Invalid End noise-cell dimensions");
        }
    }

    void sampleRegion(int originBlockX, int originBlockZ, int sampleStep, int size, byte[] coverage) {
        sampleRegion(originBlockX, originBlockZ, sampleStep, size, coverage, CancellationToken.NONE);
    }

    void sampleRegion(
            int originBlockX,
            int originBlockZ,
            int sampleStep,
            int size,
            byte[] coverage,
            CancellationToken cancellationToken) {
        if (sampleStep <= 0 || size <= 0 || coverage.length != Math.multiplyExact(size, size)) {
            throw new IllegalArgumentException("Invalid End terrain region");
        }
        cancellationToken.throwIfCancellationRequested();
        // Cleared first because sampleGrid treats any nonzero entry as already resolved and skips
        // it.
        Arrays.fill(coverage, (byte) 0);

        // Step is positive, so coordinates ascend and cellCount can take the first and last
        // entries as the span.
        int[] blockXs = sampleCoordinates(originBlockX, sampleStep, size);
        int[] blockZs = sampleCoordinates(originBlockZ, sampleStep, size);
        // Counts cells from the first to the last sample inclusive, also those no sample falls in:
        // with cellWidth 4, blocks 0 and 100 give cells 0 to 25, so 26.
        int cellCountX = cellCount(blockXs);
        int cellCountZ = cellCount(blockZs);

        // The long multiply keeps the product from overflowing before the comparison.
        if ((long) cellCountX * cellCountZ <= MAX_DENSE_HORIZONTAL_CELLS) {
            sampleGrid(blockXs, blockZs, coverage, cancellationToken);
            return;
        }

        // Each pass builds a one-wide grid for a single X across all Z samples; rowCoverage is
        // indexed by sampleZ and is copied into column sampleX of the row-major output.
        if (cellCountZ <= MAX_ROW_CELL_SPAN) {
            byte[] rowCoverage = new byte[size];
            for (int sampleX = 0; sampleX < size; sampleX++) {
                cancellationToken.throwIfCancellationRequested();
                // Reset every pass because sampleGrid would skip entries left at -1 from the
                // previous column.
                Arrays.fill(rowCoverage, (byte) 0);
                sampleGrid(new int[] { blockXs[sampleX] }, blockZs, rowCoverage, cancellationToken);
                for (int sampleZ = 0; sampleZ < size; sampleZ++) {
                    coverage[sampleZ * size + sampleX] = rowCoverage[sampleZ];
                }
            }
            return;
        }

        // Each sample gets its own grid with a noise chunk one cell wide, so work grows with size
        // squared.
        byte[] pointCoverage = new byte[1];
        for (int sampleZ = 0; sampleZ < size; sampleZ++) {
            cancellationToken.throwIfCancellationRequested();
            for (int sampleX = 0; sampleX < size; sampleX++) {
                pointCoverage[0] = 0;
                sampleGrid(
                        new int[] { blockXs[sampleX] },
                        new int[] { blockZs[sampleZ] },
                        pointCoverage,
                        cancellationToken);
                coverage[sampleZ * size + sampleX] = pointCoverage[0];
            }
        }
    }

    private void sampleGrid(
            int[] blockXs,
            int[] blockZs,
            byte[] coverage,
            CancellationToken cancellationToken) {
        int width = blockXs.length;
        int height = blockZs.length;
        // Output is row-major with stride width: index sampleZ*width + sampleX.
        if (coverage.length != Math.multiplyExact(width, height)) {
            throw new IllegalArgumentException("Unexpected End terrain output size");
        }

        // The first and last entries bound the used cells because callers pass ascending
        // coordinates; floorDiv keeps negative blocks in the right cell, so block -1 with width 4
        // is cell -1, not 0.
        int firstCellX = Math.floorDiv(blockXs[0], this.cellWidth);
        int firstCellZ = Math.floorDiv(blockZs[0], this.cellWidth);
        int lastCellX = Math.floorDiv(blockXs[width - 1], this.cellWidth);
        int lastCellZ = Math.floorDiv(blockZs[height - 1], this.cellWidth);
        int usedCellCountX = Math.addExact(Math.subtractExact(lastCellX, firstCellX), 1);
        int usedCellCountZ = Math.addExact(Math.subtractExact(lastCellZ, firstCellZ), 1);

        // The chunk takes one count for both horizontal axes, so the larger span is used; a strip
        // with one X cell and 40 Z cells gives 40.
        int noiseCellCount = Math.max(usedCellCountX, usedCellCountZ);
        MapNoiseChunk noise = new MapNoiseChunk(
                noiseCellCount,
                this.randomState,
                Math.multiplyExact(firstCellX, this.cellWidth),
                Math.multiplyExact(firstCellZ, this.cellWidth),
                this.noiseSettings,
                this.generatorSettings,
                this.fluidPicker);
        // method_38336 runs once before the cell loop and method_40537 runs in finally, so the
        // latter also runs when cancellation throws in mid-loop.
        noise.method_38336();
        try {
            for (int relativeCellX = 0; relativeCellX < usedCellCountX; relativeCellX++) {
                cancellationToken.throwIfCancellationRequested();
                // method_38339 is called for every relative X, and method_38348 on both paths that
                // end the X iteration, including skipped cells, so the calls stay paired.
                noise.method_38339(relativeCellX);
                int absoluteCellX = firstCellX + relativeCellX;
                // Cells between sampled ones are skipped, which matters when step exceeds cell
                // width: step 16 with width 4 uses only every fourth X cell.
                if (!containsCell(blockXs, absoluteCellX)) {
                    noise.method_38348();
                    continue;
                }
                for (int relativeCellZ = 0; relativeCellZ < usedCellCountZ; relativeCellZ++) {
                    int absoluteCellZ = firstCellZ + relativeCellZ;
                    if (!containsCell(blockZs, absoluteCellZ)) {
                        continue;
                    }
                    sampleNoiseCell(
                            noise,
                            relativeCellZ,
                            absoluteCellX,
                            absoluteCellZ,
                            blockXs,
                            blockZs,
                            width,
                            height,
                            coverage);
                }
                noise.method_38348();
            }
        } finally {
            noise.method_40537();
        }
    }

    private void sampleNoiseCell(
            MapNoiseChunk noise,
            int relativeCellZ,
            int absoluteCellX,
            int absoluteCellZ,
            int[] blockXs,
            int[] blockZs,
            int width,
            int height,
            byte[] coverage) {
        // Layers go from the top down, and only the top and bottom rows of each cell are tested;
        // the cellHeight 1 branch avoids testing row 0 twice. A sample marked at a higher row is
        // never retested lower.
        for (int cellY = this.cellCountY - 1; cellY >= 0; cellY--) {
            noise.method_38362(cellY, relativeCellZ);
            if (this.cellHeight == 1) {
                sampleY(noise, cellY, 0, absoluteCellX, absoluteCellZ, blockXs, blockZs, width, height, coverage);
            } else {
                sampleY(
                        noise,
                        cellY,
                        this.cellHeight - 1,
                        absoluteCellX,
                        absoluteCellZ,
                        blockXs,
                        blockZs,
                        width,
                        height,
                        coverage);
                sampleY(noise, cellY, 0, absoluteCellX, absoluteCellZ, blockXs, blockZs, width, height, coverage);
            }
        }
    }

    private void sampleY(
            MapNoiseChunk noise,
            int cellY,
            int inCellY,
            int absoluteCellX,
            int absoluteCellZ,
            int[] blockXs,
            int[] blockZs,
            int width,
            int height,
            byte[] coverage) {
        // Block Y is the absolute cell index times the height plus the in-cell row: firstCellY -8,
        // cellY 10, height 8, inCellY 7 gives (-8+10)*8+7 = 23, with fraction 7/8 passed
        // alongside.
        int blockY = Math.addExact(
                Math.multiplyExact(this.firstCellY + cellY, this.cellHeight),
                inCellY);
        noise.method_38337(blockY, (double) inCellY / this.cellHeight);
        int cellMinX = Math.multiplyExact(absoluteCellX, this.cellWidth);
        int cellMinZ = Math.multiplyExact(absoluteCellZ, this.cellWidth);

        for (int sampleX = 0; sampleX < width; sampleX++) {
            int blockX = blockXs[sampleX];
            // A column is skipped when its X lies in another cell or when all its samples in this
            // Z cell are already marked, which saves the method_38349 call.
            if (Math.floorDiv(blockX, this.cellWidth) != absoluteCellX
                    || !hasUnresolvedColumn(sampleX, absoluteCellZ, blockZs, width, height, coverage)) {
                continue;
            }
            noise.method_38349(blockX, (double) (blockX - cellMinX) / this.cellWidth);
            for (int sampleZ = 0; sampleZ < height; sampleZ++) {
                int blockZ = blockZs[sampleZ];
                int outputIndex = sampleZ * width + sampleX;
                // Skips samples already marked and samples that belong to a different Z cell.
                if (coverage[outputIndex] != 0
                        || Math.floorDiv(blockZ, this.cellWidth) != absoluteCellZ) {
                    continue;
                }
                noise.method_38355(blockZ, (double) (blockZ - cellMinZ) / this.cellWidth);
                class_2680 state = noise.interpolatedState();
                // A null interpolated state is replaced by the settings' comp_475 so the predicate
                // always gets a state.
                if (state == null) {
                    state = this.generatorSettings.comp_475();
                }
                if (this.surfacePredicate.test(state)) {
                    // Only -1 is written; a sample whose tested states never pass stays 0.
                    coverage[outputIndex] = -1;
                }
            }
        }
    }

    /**
     * True when any sample in column sampleX lies in absoluteCellZ and is still 0; scans all
     * height entries per call.
     */
    private boolean hasUnresolvedColumn(
            int sampleX,
            int absoluteCellZ,
            int[] blockZs,
            int width,
            int height,
            byte[] coverage) {
        for (int sampleZ = 0; sampleZ < height; sampleZ++) {
            if (coverage[sampleZ * width + sampleX] == 0
                    && Math.floorDiv(blockZs[sampleZ], this.cellWidth) == absoluteCellZ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan, true as soon as one coordinate floor-divides into the given cell.
     */
    private boolean containsCell(int[] coordinates, int cell) {
        for (int coordinate : coordinates) {
            if (Math.floorDiv(coordinate, this.cellWidth) == cell) {
                return true;
            }
        }
        return false;
    }

    private static int[] sampleCoordinates(int origin, int step, int size) {
        int[] coordinates = new int[size];
        for (int index = 0; index < size; index++) {
            coordinates[index] = Math.addExact(origin, Math.multiplyExact(index, step));
        }
        return coordinates;
    }

    private int cellCount(int[] coordinates) {
        return Math.addExact(
                Math.subtractExact(
                        Math.floorDiv(coordinates[coordinates.length - 1], this.cellWidth),
                        Math.floorDiv(coordinates[0], this.cellWidth)),
                1);
    }

    private static class_6350.class_6565 createFluidPicker(class_5284 settings) {
        // Returns the lava entry for Y below the smaller of -54 and comp_479, and otherwise an
        // entry at comp_479 with comp_476; X and Z are ignored.
        class_6350.class_6351 lava = new class_6350.class_6351(-54, class_2246.field_10164.method_9564());
        int seaLevel = settings.comp_479();
        class_6350.class_6351 defaultFluid = new class_6350.class_6351(seaLevel, settings.comp_476());
        return (x, y, z) -> y < Math.min(-54, seaLevel) ? lava : defaultFluid;
    }

    /**
     * Passes MinecraftEndNoiseCompat.emptyBeardifier() and class_6748.method_39336() to the
     * parent, exposes method_40536 as interpolatedState, and routes method_40477 to method_40534.
     */
    private static final class MapNoiseChunk extends class_6568 {
        private MapNoiseChunk(
                int cellCountXZ,
                class_7138 randomState,
                int firstBlockX,
                int firstBlockZ,
                class_5309 noiseSettings,
                class_5284 generatorSettings,
                class_6350.class_6565 fluidPicker) {
            super(
                    cellCountXZ,
                    randomState,
                    firstBlockX,
                    firstBlockZ,
                    noiseSettings,
                    MinecraftEndNoiseCompat.emptyBeardifier(),
                    generatorSettings,
                    fluidPicker,
                    class_6748.method_39336());
        }

        private class_2680 interpolatedState() {
            return this.method_40536();
        }

        @Override
        public class_6910.class_6912 method_40477(int index) {
            return super.method_40534(index);
        }
    }
}
