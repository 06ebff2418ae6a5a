// Stand-in for Minecraft's CheckedRandom (class_5820): the 48-bit linear congruential random.
package net.minecraft;

import java.util.Random;

/**
 * Use from several threads never throws here, unlike Minecraft, which detects it.
 */
public class class_5820 implements class_5819 {
    private final Random random;

    public class_5820(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public void method_43052(long seed) {
        random.setSeed(seed);
    }

    @Override
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long method_43055() {
        return random.nextLong();
    }

    @Override
    public float method_43057() {
        return random.nextFloat();
    }

    @Override
    public double method_43058() {
        return random.nextDouble();
    }
}
