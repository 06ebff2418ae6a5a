// Stand-in for Minecraft's Xoroshiro128PlusPlusRandom (class_6677): a 128-bit xoroshiro++ random.
package net.minecraft;

public class class_6677 implements class_5819 {
    private long low;
    private long high;

    public class_6677(long seed) {
        method_43052(seed);
    }

    @Override
    public void method_43052(long seed) {
        low = mix(seed ^ 0x6A09E667F3BCC909L);
        high = mix(low + 0x9E3779B97F4A7C15L);
    }

    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    @Override
    public long method_43055() {
        long l = low;
        long h = high;
        long result = Long.rotateLeft(l + h, 17) + l;
        h ^= l;
        low = Long.rotateLeft(l, 49) ^ h ^ (h << 21);
        high = Long.rotateLeft(h, 28);
        return result;
    }

    @Override
    public int method_43048(int bound) {
        // Takes the shifted bits modulo the bound, so a zero bound throws ArithmeticException;
        // Minecraft instead uses rejection sampling and throws IllegalArgumentException for any
        // bound not above zero.
        return (int) Math.floorMod(method_43055() >>> 1, (long) bound);
    }

    @Override
    public float method_43057() {
        return (method_43055() >>> 40) * 0x1.0p-24F;
    }

    @Override
    public double method_43058() {
        return (method_43055() >>> 11) * 0x1.0p-53;
    }
}
