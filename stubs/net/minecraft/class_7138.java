// Stand-in for Minecraft's NoiseConfig (class_7138): seeded noises of one dimension, from hashed value noise.
package net.minecraft;

public final class class_7138 {
    private static final class_6910 ZERO = pos -> 0.0D;
    private final class_6953 router;
    private final class_6544.class_6552 climate;

    private class_7138(class_6953 router, class_6544.class_6552 climate) {
        this.router = router;
        this.climate = climate;
    }

    /**
     * Builds value-noise density and climate functions from the seed, and picks End, Nether or
     * Overworld shaping by the settings' default block alone; Minecraft instead evaluates the
     * noise router that it reads from the noise settings.
     */
    public static class_7138 method_41557(class_7225.class_7874 registries, class_5321<class_5284> settingsKey, long seed) {
        class_5284 settings = registries.method_46762(class_7924.field_41243).method_46747(settingsKey).comp_349();
        class_5819 random = new class_6677(seed);
        class_2248 block = settings.comp_475().method_26204();
        if (block == class_2246.field_10471) {
            return end(seed);
        }
        boolean nether = block == class_2246.field_10515;
        class_6910 temperature = climate(new class_3541(random), nether ? 1.0D / 400.0D : 1.0D / 1600.0D);
        class_6910 humidity = climate(new class_3541(random), nether ? 1.0D / 300.0D : 1.0D / 1200.0D);
        class_3541 detail = new class_3541(random);
        if (nether) {
            class_6910 density = pos -> {
                int y = pos.method_33846();
                return 2.2D * detail.method_22416(pos.method_33845() / 70.0D, y / 50.0D, pos.method_33847() / 70.0D)
                        + 0.15D + Math.max(0, 40 - y) / 20.0D + Math.max(0, y - 100) / 14.0D;
            };
            return new class_7138(new class_6953(ZERO, ZERO, ZERO, ZERO, density),
                    new class_6544.class_6552(temperature, humidity, ZERO, ZERO, ZERO, ZERO));
        }
        class_6910 continentalness = climate(new class_3541(random), 1.0D / 2000.0D);
        class_6910 erosion = climate(new class_3541(random), 1.0D / 900.0D);
        class_6910 weirdness = climate(new class_3541(random), 1.0D / 700.0D);
        class_6910 depth = pos -> (surface(continentalness, erosion, pos) - pos.method_33846()) / 128.0D;
        class_6910 density = pos -> (surface(continentalness, erosion, pos) - pos.method_33846()) / 24.0D
                + 0.6D * detail.method_22416(pos.method_33845() / 40.0D, pos.method_33846() / 30.0D, pos.method_33847() / 40.0D);
        class_3541 toggle = new class_3541(random);
        class_3541 ridged = new class_3541(random);
        class_3541 gap = new class_3541(random);
        return new class_7138(new class_6953(depth,
                pos -> 2.2D * toggle.method_22416(pos.method_33845() / 80.0D, pos.method_33846() / 80.0D, pos.method_33847() / 80.0D),
                pos -> 2.2D * Math.abs(ridged.method_22416(pos.method_33845() / 40.0D, pos.method_33846() / 40.0D, pos.method_33847() / 40.0D)) - 0.15D,
                pos -> 2.2D * gap.method_22416(pos.method_33845() / 20.0D, pos.method_33846() / 20.0D, pos.method_33847() / 20.0D),
                density), new class_6544.class_6552(temperature, humidity, continentalness, erosion, depth, weirdness));
    }

    public class_6953 method_42370() {
        return router;
    }

    public class_6544.class_6552 method_42371() {
        return climate;
    }

    /** Two octaves of value noise over x and z, stretched to about [-1, 1]. */
    private static class_6910 climate(class_3541 noise, double scale) {
        return pos -> {
            double x = pos.method_33845() * scale;
            double z = pos.method_33847() * scale;
            double value = 0.75D * noise.method_22416(x, 0.0D, z) + 0.25D * noise.method_22416(x * 4.0D, 10.5D, z * 4.0D);
            return Math.max(-1.0D, Math.min(1.0D, value * 2.6D));
        };
    }

    /** Terrain surface height: continents rise with continentalness, mountains where erosion is low. */
    private static double surface(class_6910 continentalness, class_6910 erosion, class_6910.class_6912 pos) {
        double c = continentalness.method_40464(pos);
        return 64.0D + 60.0D * (c + 0.11D) + 70.0D * Math.max(0.0D, c) * Math.max(0.0D, -erosion.method_40464(pos));
    }

    private static class_7138 end(long seed) {
        class_5820 random = new class_5820(seed);
        random.method_33650(17292);
        class_3541 islands = new class_3541(random);
        ThreadLocal<long[]> keys = ThreadLocal.withInitial(() -> new long[4096]);
        ThreadLocal<float[]> values = ThreadLocal.withInitial(() -> new float[4096]);
        class_6910 erosion = pos -> {
            int x = Math.floorDiv(pos.method_33845(), 8);
            int z = Math.floorDiv(pos.method_33847(), 8);
            long key = class_1923.method_8331(x, z) + 1L;
            int slot = (int) (key * 0x9E3779B97F4A7C15L >>> 52);
            long[] cachedKeys = keys.get();
            float[] cachedValues = values.get();
            if (cachedKeys[slot] != key) {
                cachedKeys[slot] = key;
                cachedValues[slot] = islandHeight(islands, x, z);
            }
            return (cachedValues[slot] - 8.0F) / 128.0D;
        };
        class_6910 density = pos -> 2.0D * erosion.method_40464(pos) - Math.abs(pos.method_33846() - 56) / 40.0D - 0.3D;
        return new class_7138(new class_6953(ZERO, ZERO, ZERO, ZERO, density),
                new class_6544.class_6552(ZERO, ZERO, ZERO, erosion, ZERO, ZERO));
    }

    /** The End's island height at an 8-block noise position: the main island plus scattered outer islands. */
    private static float islandHeight(class_3541 noise, int x, int z) {
        int halfX = x / 2;
        int halfZ = z / 2;
        float height = class_3532.method_15363(100.0F - class_3532.method_15355(x * x + z * z) * 8.0F, -100.0F, 80.0F);
        for (int offsetX = -12; offsetX <= 12; offsetX++) {
            for (int offsetZ = -12; offsetZ <= 12; offsetZ++) {
                long cx = halfX + offsetX;
                long cz = halfZ + offsetZ;
                if (cx * cx + cz * cz > 4096L && noise.method_15433(cx, cz) < -0.9F) {
                    float factor = (Math.abs(cx) * 3439.0F + Math.abs(cz) * 147.0F) % 13.0F + 9.0F;
                    float dx = x % 2 - offsetX * 2;
                    float dz = z % 2 - offsetZ * 2;
                    height = Math.max(height, class_3532.method_15363(
                            100.0F - class_3532.method_15355(dx * dx + dz * dz) * factor, -100.0F, 80.0F));
                }
            }
        }
        return height;
    }
}
