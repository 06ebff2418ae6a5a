/*
 * Estimates a surface height per column by treating depth as linear in Y: the slope is measured
 * once at the origin between Y 0 and 128, and each column solves for zero from its value at Y 0.
 * sampleRegion fills a row-major grid with these heights. surfaceBiomeTarget reuses the estimate
 * to evaluate five climate-sampler functions and an extrapolated depth, then combines them with
 * class_6544.method_38116. Both pass X and Z through class_5742.method_33100 then method_33101 and
 * clamp Y into the configured range.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.CancellationToken;

import net.minecraft.class_5284;
import net.minecraft.class_5309;
import net.minecraft.class_5539;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6910;
import net.minecraft.class_7138;

/**
 * Estimates a terrain surface height from the depth density function, assuming it is linear in Y,
 * and samples the climate noises at that height to build a surface biome target.
 */
final class OverworldSurfaceBiomeSampler {
    private final class_6910 depth;
    private final class_6544.class_6552 climateSampler;
    /**
     * Change in depth per block of Y, (depth at 128 minus depth at 0) / 128, measured only at
     * column 0, 0 and reused for every column.
     */
    private final double verticalSlope;
    /**
     * Used when the slope is within 1e-9 of zero, where dividing by it would give huge or infinite
     * heights.
     */
    private final int fallbackY;
    private final int minY;
    private final int maxY;

    OverworldSurfaceBiomeSampler(
            class_7138 randomState,
            class_5284 generatorSettings,
            class_5539 heightAccessor) {
        this.depth = randomState.method_42370().comp_424();
        this.climateSampler = randomState.method_42371();
        this.fallbackY = generatorSettings.comp_479();
        class_5309 settings = generatorSettings.comp_474().method_42368(heightAccessor);
        this.minY = settings.comp_173();
        // maxY is comp_173 plus comp_174 with overflow checking; estimates are clamped into [minY,
        // maxY].
        this.maxY = Math.addExact(settings.comp_173(), settings.comp_174());

        double depthAtZero = this.depth.method_40464(new class_6910.class_6914(0, 0, 0));
        double depthAt128 = this.depth.method_40464(new class_6910.class_6914(0, 128, 0));
        this.verticalSlope = (depthAt128 - depthAtZero) / 128.0d;
    }

    void sampleRegion(
            int originBlockX,
            int originBlockZ,
            int sampleStep,
            int size,
            int[] sampleYs,
            CancellationToken cancellationToken) {
        if (sampleStep <= 0
                || size <= 0
                || sampleYs.length != Math.multiplyExact(size, size)) {
            throw new IllegalArgumentException("Invalid Overworld surface-biome region");
        }
        cancellationToken.throwIfCancellationRequested();
        for (int sampleZ = 0; sampleZ < size; sampleZ++) {
            cancellationToken.throwIfCancellationRequested();
            int blockZ = Math.addExact(
                    originBlockZ,
                    Math.multiplyExact(sampleZ, sampleStep));
            int row = sampleZ * size;
            for (int sampleX = 0; sampleX < size; sampleX++) {
                int blockX = Math.addExact(
                        originBlockX,
                        Math.multiplyExact(sampleX, sampleStep));
                sampleYs[row + sampleX] = surfaceBiomeSampleY(blockX, blockZ);
            }
        }
    }

    int surfaceBiomeSampleY(int blockX, int blockZ) {
        int alignedX = class_5742.method_33101(class_5742.method_33100(blockX));
        int alignedZ = class_5742.method_33101(class_5742.method_33100(blockZ));
        double depthAtZero = this.depth.method_40464(
                new class_6910.class_6914(alignedX, 0, alignedZ));
        // The linear model depthAtZero + slope*y is zero at y = -depthAtZero/slope: depthAtZero
        // 0.5 and slope -0.0078125 give 64, which is then clamped into range.
        int estimatedY = Math.abs(this.verticalSlope) < 1.0e-9d
                ? this.fallbackY
                : (int) Math.round(-depthAtZero / this.verticalSlope);
        return Math.max(this.minY, Math.min(this.maxY, estimatedY));
    }

    class_6544.class_6553 surfaceBiomeTarget(int blockX, int blockZ) {
        int alignedX = class_5742.method_33101(class_5742.method_33100(blockX));
        int alignedZ = class_5742.method_33101(class_5742.method_33100(blockZ));
        class_6910.class_6914 zeroContext = new class_6910.class_6914(alignedX, 0, alignedZ);
        double depthAtZero = this.depth.method_40464(zeroContext);
        int estimatedY = Math.abs(this.verticalSlope) < 1.0e-9d
                ? this.fallbackY
                : (int) Math.round(-depthAtZero / this.verticalSlope);
        int sampleY = Math.max(this.minY, Math.min(this.maxY, estimatedY));
        // The clamped height is aligned the same way as X and Z before the climate functions are
        // evaluated.
        int alignedY = class_5742.method_33101(class_5742.method_33100(sampleY));
        class_6910.class_6914 surfaceContext = new class_6910.class_6914(
                alignedX,
                alignedY,
                alignedZ);
        // Depth is extrapolated from the Y 0 value with the shared slope, not evaluated at the
        // surface: with the numbers above and alignedY 64 it is 0.5 - 0.0078125*64 = 0.
        float surfaceDepth = (float) (depthAtZero + this.verticalSlope * alignedY);
        return class_6544.method_38116(
                (float) this.climateSampler.comp_364().method_40464(surfaceContext),
                (float) this.climateSampler.comp_365().method_40464(surfaceContext),
                (float) this.climateSampler.comp_366().method_40464(surfaceContext),
                (float) this.climateSampler.comp_367().method_40464(surfaceContext),
                surfaceDepth,
                (float) this.climateSampler.comp_369().method_40464(surfaceContext));
    }
}
