/*
 * Marks each sample of a square grid as terrain or empty by evaluating finalDensity directly at a
 * few fixed heights per column. sampleRegion and coverageAt both go through hasTerrain, so a grid
 * sample and a single-point query give the same answer for the same block column, -1 for terrain
 * and 0 otherwise.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.CancellationToken;

import net.minecraft.class_6910;

/**
 * Direct DensityFunction evaluator for the End island coverage mask.
 */
final class EndIslandTopologySampler {
    /**
     * Heights probed for positive final density; a column counts as terrain if any probe hits.
     */
    private static final int[] PROBE_Y = { 40, 28, 56 };

    /**
     * Evaluated with method_40464 at each probed point; hasTerrain only checks whether the result
     * is above zero.
     */
    private final class_6910 finalDensity;

    EndIslandTopologySampler(class_6910 finalDensity) {
        this.finalDensity = finalDensity;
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
        // The output must hold exactly size*size bytes; multiplyExact throws ArithmeticException
        // instead of wrapping when size squared overflows an int.
        if (sampleStep <= 0 || size <= 0 || coverage.length != Math.multiplyExact(size, size)) {
            throw new IllegalArgumentException("Invalid End topology region");
        }
        cancellationToken.throwIfCancellationRequested();
        // Each sample reads the centre of its step-wide cell: with origin 0 and step 16, sample 0
        // reads block 8 and sample 1 reads block 24; an odd step rounds the offset down.
        int sampleOffset = sampleStep / 2;
        for (int sampleZ = 0; sampleZ < size; sampleZ++) {
            cancellationToken.throwIfCancellationRequested();
            int blockZ = Math.addExact(
                    Math.addExact(originBlockZ, Math.multiplyExact(sampleZ, sampleStep)),
                    sampleOffset);
            // Row-major layout, so a sample lands at index sampleZ*size + sampleX.
            int row = sampleZ * size;
            for (int sampleX = 0; sampleX < size; sampleX++) {
                int blockX = Math.addExact(
                        Math.addExact(originBlockX, Math.multiplyExact(sampleX, sampleStep)),
                        sampleOffset);
                coverage[row + sampleX] = hasTerrain(blockX, blockZ) ? (byte) -1 : 0;
            }
        }
    }

    byte coverageAt(int blockX, int blockZ) {
        return hasTerrain(blockX, blockZ) ? (byte) -1 : 0;
    }

    private boolean hasTerrain(int blockX, int blockZ) {
        // Probes run in array order and stop at the first positive density, so a column that hits
        // at Y 40 costs one evaluation and an empty column costs three.
        for (int blockY : PROBE_Y) {
            if (this.finalDensity.method_40464(
                    new class_6910.class_6914(blockX, blockY, blockZ)) > 0.0d) {
                return true;
            }
        }
        return false;
    }
}
