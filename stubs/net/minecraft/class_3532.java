// Stand-in for Minecraft's MathHelper (class_3532): float helpers.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static float method_15355(float value) {
        return (float) Math.sqrt(value);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float method_15379(float value) {
        return Math.abs(value);
    }
}
