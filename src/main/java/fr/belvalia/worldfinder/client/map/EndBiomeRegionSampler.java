/*
 * Computes End biome ids for a square grid of sample points using only a noise built from the
 * world seed. sampleRegion() first builds a CandidateLookup of island factors over the
 * half-resolution cells the region can reach, then walks the samples row by row, maps each to its
 * chunk and memoizes one biome per chunk. biomeAtChunk() takes the highest of a distance-based
 * height and each nearby island's contribution, and maps that height to one of five biome ids. A
 * CancellationToken is checked before any work and once per row of both the candidate table and
 * the sample grid.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.CancellationToken;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_5820;

/** Samples Vanilla End biomes locally from the world seed. */
final class EndBiomeRegionSampler {
    /**
     * Squared radius compared against chunk coordinates in biomeAtChunk() and against
     * half-resolution cell coordinates in candidateFactor(); points within it count as the central
     * area.
     */
    private static final int CENTRAL_RADIUS_SQUARED = 4_096;
    private static final int CANDIDATE_RADIUS = 12;
    private static final int MAX_DENSE_CANDIDATES = 1_000_000;
    /**
     * The float literal widens to double, so the threshold is the float value nearest -0.9 rather
     * than the double -0.9.
     */
    private static final double ISLAND_NOISE_THRESHOLD = -0.9f;
    private static final String THE_END = "minecraft:the_end";
    private static final String END_HIGHLANDS = "minecraft:end_highlands";
    private static final String END_MIDLANDS = "minecraft:end_midlands";
    private static final String SMALL_END_ISLANDS = "minecraft:small_end_islands";
    private static final String END_BARRENS = "minecraft:end_barrens";

    private final class_3541 islandNoise;

    /**
     * The noise is built once here and reused for every region this instance samples.
     */
    EndBiomeRegionSampler(long seed) {
        class_5820 random = new class_5820(seed);
        random.method_33650(17_292);
        this.islandNoise = new class_3541(random);
    }

    void sampleRegion(int originBlockX, int originBlockZ, int sampleStep, int size, String[] biomeIds) {
        sampleRegion(originBlockX, originBlockZ, sampleStep, size, biomeIds, CancellationToken.NONE);
    }

    void sampleRegion(
            int originBlockX,
            int originBlockZ,
            int sampleStep,
            int size,
            String[] biomeIds,
            CancellationToken cancellationToken
    ) {
        // biomeIds is filled row-major with size * size entries; multiplyExact throws
        // ArithmeticException instead of wrapping when size is huge.
        if (sampleStep <= 0 || size <= 0 || biomeIds.length != Math.multiplyExact(size, size)) {
            throw new IllegalArgumentException("Invalid End biome region");
        }
        cancellationToken.throwIfCancellationRequested();

        // Exact arithmetic makes a region whose last sample lies outside int range fail before any
        // sampling.
        int lastBlockX = Math.addExact(originBlockX, Math.multiplyExact(size - 1, sampleStep));
        int lastBlockZ = Math.addExact(originBlockZ, Math.multiplyExact(size - 1, sampleStep));
        int firstChunkX = Math.floorDiv(originBlockX, 16);
        int firstChunkZ = Math.floorDiv(originBlockZ, 16);
        int lastChunkX = Math.floorDiv(lastBlockX, 16);
        int lastChunkZ = Math.floorDiv(lastBlockZ, 16);

        int firstHalfX = halfNoiseCoordinate(firstChunkX);
        int firstHalfZ = halfNoiseCoordinate(firstChunkZ);
        int lastHalfX = halfNoiseCoordinate(lastChunkX);
        int lastHalfZ = halfNoiseCoordinate(lastChunkZ);
        // The half coordinate never decreases as the chunk coordinate grows, and biomeAtChunk()
        // looks at most CANDIDATE_RADIUS cells away, so widening by that radius on each side
        // covers every lookup. A 256-block region at step 1 from the origin spans chunks 0 to 15
        // and cells -12 to 27, a table of 40 * 40 = 1600 factors.
        CandidateLookup candidates = candidateLookup(
                firstHalfX - CANDIDATE_RADIUS,
                lastHalfX + CANDIDATE_RADIUS,
                firstHalfZ - CANDIDATE_RADIUS,
                lastHalfZ + CANDIDATE_RADIUS,
                cancellationToken
        );
        Map<Long, String> biomeByChunk = new HashMap<>();

        // Samples in the same chunk share one biome, so results are memoized per chunk.
        for (int sampleZ = 0; sampleZ < size; sampleZ++) {
            cancellationToken.throwIfCancellationRequested();
            int blockZ = Math.addExact(originBlockZ, Math.multiplyExact(sampleZ, sampleStep));
            int chunkZ = Math.floorDiv(blockZ, 16);
            int row = sampleZ * size;
            for (int sampleX = 0; sampleX < size; sampleX++) {
                int blockX = Math.addExact(originBlockX, Math.multiplyExact(sampleX, sampleStep));
                int chunkX = Math.floorDiv(blockX, 16);
                // Masking keeps a negative chunkX from sign-extending into the upper half: chunkX
                // -1 contributes 0x00000000FFFFFFFF, and chunkZ occupies the top 32 bits.
                long chunkKey = (chunkX & 0xFFFF_FFFFL) | ((chunkZ & 0xFFFF_FFFFL) << 32);
                biomeIds[row + sampleX] = biomeByChunk.computeIfAbsent(
                        chunkKey,
                        ignored -> biomeAtChunk(chunkX, chunkZ, candidates)
                );
            }
        }
    }

    /**
     * Chunks within the central radius return THE_END without consulting any candidates.
     */
    private String biomeAtChunk(int chunkX, int chunkZ, CandidateLookup candidates) {
        if ((long) chunkX * chunkX + (long) chunkZ * chunkZ <= CENTRAL_RADIUS_SQUARED) {
            return THE_END;
        }

        // Match Vanilla's half-resolution coordinate system and integer division.
        int noiseX = chunkX * 2 + 1;
        int noiseZ = chunkZ * 2 + 1;
        int halfX = noiseX / 2;
        int halfZ = noiseZ / 2;
        // Java's remainder follows the dividend's sign, so chunkX -3 gives noiseX -5, halfX -2 and
        // remainderX -1, while non-negative chunks give remainder 1.
        int remainderX = noiseX % 2;
        int remainderZ = noiseZ % 2;

        int radiusSquared = noiseX * noiseX + noiseZ * noiseZ;
        float height = class_3532.method_15363(
                100.0f - class_3532.method_15355(radiusSquared) * 8.0f,
                -100.0f,
                80.0f
        );

        for (int offsetX = -CANDIDATE_RADIUS; offsetX <= CANDIDATE_RADIUS; offsetX++) {
            long candidateX = (long) halfX + offsetX;
            for (int offsetZ = -CANDIDATE_RADIUS; offsetZ <= CANDIDATE_RADIUS; offsetZ++) {
                long candidateZ = (long) halfZ + offsetZ;
                float factor = candidates.factor(candidateX, candidateZ);
                // A zero factor marks a cell with no island, which adds nothing to the height.
                if (factor == 0.0f) {
                    continue;
                }
                // Offset from the candidate cell to this chunk's point in noise units, each cell
                // being two units wide.
                float deltaX = remainderX - offsetX * 2;
                float deltaZ = remainderZ - offsetZ * 2;
                float contribution = class_3532.method_15363(
                        100.0f - class_3532.method_15355(deltaX * deltaX + deltaZ * deltaZ) * factor,
                        -100.0f,
                        80.0f
                );
                height = Math.max(height, contribution);
            }
        }

        // Erosion thresholds map the island height to an End biome.
        double erosion = (height - 8.0) / 128.0;
        if (erosion > 0.25) {
            return END_HIGHLANDS;
        }
        if (erosion >= -0.0625) {
            return END_MIDLANDS;
        }
        if (erosion < -0.21875) {
            return SMALL_END_ISLANDS;
        }
        return END_BARRENS;
    }

    /**
     * Builds a row-major float table when the window has at most MAX_DENSE_CANDIDATES cells;
     * larger windows fall back to computing a factor on every call, with no storage.
     */
    private CandidateLookup candidateLookup(
            int minX,
            int maxX,
            int minZ,
            int maxZ,
            CancellationToken cancellationToken
    ) {
        int width = Math.addExact(Math.subtractExact(maxX, minX), 1);
        int height = Math.addExact(Math.subtractExact(maxZ, minZ), 1);
        long count = (long) width * height;
        if (count > MAX_DENSE_CANDIDATES) {
            return this::candidateFactor;
        }

        float[] factors = new float[(int) count];
        for (int z = 0; z < height; z++) {
            cancellationToken.throwIfCancellationRequested();
            long candidateZ = (long) minZ + z;
            int row = z * width;
            for (int x = 0; x < width; x++) {
                factors[row + x] = candidateFactor((long) minX + x, candidateZ);
            }
        }
        // Indices are offsets from the window's minimum corner; toIntExact throws rather than
        // truncating a difference beyond int range.
        return (candidateX, candidateZ) -> factors[
                Math.toIntExact(candidateZ - minZ) * width + Math.toIntExact(candidateX - minX)
        ];
    }

    /**
     * A cell gets a nonzero factor only outside the central radius and where the noise is not at
     * or above the threshold; because the comparison is negated, a NaN noise value also counts as
     * below it.
     */
    private float candidateFactor(long candidateX, long candidateZ) {
        if (candidateX * candidateX + candidateZ * candidateZ > CENTRAL_RADIUS_SQUARED
                && !(islandNoise.method_15433(candidateX, candidateZ) >= ISLAND_NOISE_THRESHOLD)) {
            return (class_3532.method_15379(candidateX) * 3_439.0f
                    + class_3532.method_15379(candidateZ) * 147.0f) % 13.0f + 9.0f;
        }
        return 0.0f;
    }

    /**
     * Truncating division: chunks 0 and -1 both map to 0, chunk 1 maps to 1, and chunk -2 maps to
     * -1.
     */
    private static int halfNoiseCoordinate(int chunkCoordinate) {
        return (chunkCoordinate * 2 + 1) / 2;
    }

    /**
     * Lets sampleRegion() use either the dense table or direct computation through the same call.
     */
    @FunctionalInterface
    private interface CandidateLookup {
        float factor(long x, long z);
    }
}
