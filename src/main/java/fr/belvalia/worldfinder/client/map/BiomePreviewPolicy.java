package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.WorldDimension;

/** Selects coarser Overworld preview passes for a target sample step. */
public final class BiomePreviewPolicy {
    /** Returned when no bounded preview pass is useful. */
    public static final int NONE = -1;

    /** Largest preview sample step allowed. */
    private static final int MAX_PREVIEW_SAMPLE_STEP = 2_097_152;

    private BiomePreviewPolicy() {
    }

    /** Returns a step two levels coarser below step 64 and one level coarser otherwise, or NONE. */
    public static int previewSampleStep(WorldDimension dimension, int targetSampleStep) {
        // Only Overworld steps that are powers of two from 4 to 1,048,576 qualify.
        if (dimension != WorldDimension.OVERWORLD
                || targetSampleStep < 4
                || targetSampleStep > 1_048_576
                || Integer.bitCount(targetSampleStep) != 1) {
            return NONE;
        }
        // For example, 16 gives 64, 64 gives 128, and 1,048,576 gives 2,097,152. The loop cap
        // keeps the preview at or below the maximum.
        int levels = targetSampleStep < 64 ? 2 : 1;
        int preview = targetSampleStep;
        for (int level = 0; level < levels && preview < MAX_PREVIEW_SAMPLE_STEP; level++) {
            preview *= 2;
        }
        return preview == targetSampleStep ? NONE : preview;
    }
}
