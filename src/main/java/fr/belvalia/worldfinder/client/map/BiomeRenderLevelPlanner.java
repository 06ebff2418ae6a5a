/*
 * Tracks the last level whose textures were complete. On each update it returns the coarser sample
 * steps to draw while the target fills in: a preview step from BiomePreviewPolicy and a cached
 * step from the last complete level of the same world. No plan is produced once the target is
 * complete or when worldgen resolvers are present. The state lives across calls, so updates for
 * one view should arrive in order.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;

import java.util.Map;
import java.util.Objects;

/** Decides which preview and cached biome-resolution levels to draw behind the exact target. */
public final class BiomeRenderLevelPlanner {
    private Level target;
    private Level lastComplete;

    /** Plans for a fixed-Y vanilla target at the given seed, dimension and sample step. */
    public Plan update(long seed,
                       WorldDimension dimension,
                       int targetSampleStep,
                       boolean hasWorldgenResolvers,
                       boolean targetTexturesComplete) {
        // Fills the rest of the identity with fixed values: fixed-Y sampling at Y 64, an
        // unspecified "minecraft:normal" profile, no integrated server and no resolver attributes.
        Objects.requireNonNull(dimension, "dimension");
        return update(
                new Level(
                        seed,
                        dimension,
                        BiomeSamplingMode.FIXED_Y,
                        64,
                        WorldgenProfile.unspecified("minecraft:normal"),
                        false,
                        Map.of(),
                        targetSampleStep
                ),
                hasWorldgenResolvers,
                targetTexturesComplete
        );
    }

    /** Plans against the full identity of the target tile key. */
    public Plan update(BiomeTileKey targetKey,
                       boolean hasWorldgenResolvers,
                       boolean targetTexturesComplete) {
        Objects.requireNonNull(targetKey, "targetKey");
        return update(
                new Level(
                        targetKey.seed(),
                        targetKey.dimension(),
                        targetKey.samplingMode(),
                        targetKey.sampleY(),
                        targetKey.worldgenProfile(),
                        targetKey.integratedServer(),
                        targetKey.resolverAttributes(),
                        targetKey.sampleStep()
                ),
                hasWorldgenResolvers,
                targetTexturesComplete
        );
    }

    private Plan update(Level nextTarget,
                        boolean hasWorldgenResolvers,
                        boolean targetTexturesComplete) {
        int targetSampleStep = nextTarget.sampleStep();
        // Rejects non-positive steps before any state changes.
        if (targetSampleStep <= 0) {
            throw new IllegalArgumentException("Target sample step must be positive");
        }
        if (!nextTarget.equals(target)) {
            target = nextTarget;
        }

        // Records completion before returning, so a later incomplete target in the same world can
        // draw this level as its cached step.
        if (targetTexturesComplete) {
            lastComplete = nextTarget;
            return Plan.NONE;
        }
        // With resolvers present, neither preview nor cache is drawn, and lastComplete is left as
        // it was.
        if (hasWorldgenResolvers) {
            return Plan.NONE;
        }

        int previewStep = BiomePreviewPolicy.previewSampleStep(nextTarget.dimension(), targetSampleStep);
        // The cached step is taken from the last complete level only if it matches the target in
        // everything except sample step.
        int cachedStep = lastComplete != null && lastComplete.sameWorld(nextTarget)
                ? lastComplete.sampleStep()
                : BiomePreviewPolicy.NONE;
        // A cached step equal to the target's step would only repeat the target, so it is dropped.
        if (cachedStep == targetSampleStep) {
            cachedStep = BiomePreviewPolicy.NONE;
        }
        // Example: step 16 completes, then the target becomes 4. The preview step is 16, which
        // equals the cached step, so the cache is dropped. If 64 had completed instead, the plan
        // would be preview 32 and cached 64.
        if (cachedStep == previewStep) {
            cachedStep = BiomePreviewPolicy.NONE;
        }
        return new Plan(previewStep, cachedStep);
    }

    /** Preview and cached sample steps to draw for one target; -1 means none. */
    public record Plan(int previewSampleStep, int cachedSampleStep) {
        private static final Plan NONE = new Plan(BiomePreviewPolicy.NONE, BiomePreviewPolicy.NONE);

        public boolean requestsPreview() {
            return previewSampleStep != BiomePreviewPolicy.NONE;
        }

        public boolean drawsCachedLevel() {
            return cachedSampleStep != BiomePreviewPolicy.NONE;
        }

        /** Returns whether the cached level is coarser than the preview and is drawn before it. */
        public boolean drawsCachedBeforePreview() {
            // Example: preview 32 with cached 64 returns true, because the coarser 64 level is
            // drawn first.
            return requestsPreview()
                    && drawsCachedLevel()
                    && cachedSampleStep > previewSampleStep;
        }
    }

    /**
     * The full identity of one rendered level. Two levels are equal only if every component
     * matches, including the sample step.
     */
    private record Level(long seed,
                         WorldDimension dimension,
                         BiomeSamplingMode samplingMode,
                         int sampleY,
                         WorldgenProfile worldgenProfile,
                         boolean integratedServer,
                         Map<String, String> resolverAttributes,
                         int sampleStep) {
        private Level {
            // Map.copyOf keeps later changes to the caller's map from affecting equality, and it
            // throws on null keys or values.
            resolverAttributes = Map.copyOf(resolverAttributes);
        }

        /** Compares every identity component except the sample step. */
        private boolean sameWorld(Level other) {
            // The sample step is left out so that levels of the same world at different zooms
            // match.
            return seed == other.seed
                    && dimension == other.dimension
                    && samplingMode == other.samplingMode
                    && sampleY == other.sampleY
                    && worldgenProfile.equals(other.worldgenProfile)
                    && integratedServer == other.integratedServer
                    && resolverAttributes.equals(other.resolverAttributes);
        }
    }
}
