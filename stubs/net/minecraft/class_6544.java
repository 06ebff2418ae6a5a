// Stand-in for Minecraft's MultiNoiseUtil (class_6544): climate noises and the climate point they give.
package net.minecraft;

/**
 * The sampler record holds only the six noises, without Minecraft's spawn-target list.
 */
public final class class_6544 {
    private class_6544() {
    }

    public static class_6553 method_38116(float temperature, float humidity, float continentalness,
            float erosion, float depth, float weirdness) {
        return new class_6553((long) (temperature * 10000.0F), (long) (humidity * 10000.0F),
                (long) (continentalness * 10000.0F), (long) (erosion * 10000.0F), (long) (depth * 10000.0F),
                (long) (weirdness * 10000.0F));
    }

    public record class_6552(class_6910 comp_364, class_6910 comp_365, class_6910 comp_366, class_6910 comp_367,
            class_6910 comp_368, class_6910 comp_369) {
        /** Samples every climate noise at a biome-coordinate position. */
        public class_6553 method_40444(int biomeX, int biomeY, int biomeZ) {
            class_6910.class_6914 pos = new class_6910.class_6914(biomeX << 2, biomeY << 2, biomeZ << 2);
            return method_38116((float) comp_364.method_40464(pos), (float) comp_365.method_40464(pos),
                    (float) comp_366.method_40464(pos), (float) comp_367.method_40464(pos),
                    (float) comp_368.method_40464(pos), (float) comp_369.method_40464(pos));
        }
    }

    public record class_6553(long temperature, long humidity, long continentalness, long erosion, long depth,
            long weirdness) {
    }
}
