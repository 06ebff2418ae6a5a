// Stand-in for Minecraft's ChunkRandom (class_2919): a random reseeded per chunk for decoration.
package net.minecraft;

public class class_2919 implements class_5819 {
    private final class_5819 base;

    public class_2919(class_5819 base) {
        this.base = base;
    }

    /** Seeds from the world seed and a chunk's block origin; returns the population seed. */
    public long method_12661(long worldSeed, int blockX, int blockZ) {
        method_43052(worldSeed);
        long a = method_43055() | 1L;
        long b = method_43055() | 1L;
        long seed = (long) blockX * a + (long) blockZ * b ^ worldSeed;
        method_43052(seed);
        return seed;
    }

    /** Seeds one feature of one generation step from the population seed. */
    public void method_12664(long populationSeed, int index, int step) {
        method_43052(populationSeed + index + 10000L * step);
    }

    @Override
    public void method_43052(long seed) {
        base.method_43052(seed);
    }

    @Override
    public int method_43048(int bound) {
        return base.method_43048(bound);
    }

    @Override
    public long method_43055() {
        return base.method_43055();
    }

    @Override
    public float method_43057() {
        return base.method_43057();
    }

    @Override
    public double method_43058() {
        return base.method_43058();
    }
}
