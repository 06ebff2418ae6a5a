// Stand-in for Minecraft's Random (class_5819): a seedable random source.
package net.minecraft;

/**
 * Skipping here draws bounded ints, not Minecraft's plain nextInt.
 */
public interface class_5819 {
    static class_5819 method_43049(long seed) {
        return new class_5820(seed);
    }

    void method_43052(long seed);

    int method_43048(int bound);

    long method_43055();

    float method_43057();

    double method_43058();

    default void method_33650(int count) {
        for (int i = 0; i < count; i++) {
            method_43048(Integer.MAX_VALUE);
        }
    }
}
