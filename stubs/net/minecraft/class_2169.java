// Stand-in for Minecraft's TheEndBiomeSource (class_2169): the_end near the origin, outer biomes by island erosion.
package net.minecraft;

public class class_2169 extends class_1966 {
    private class_2169(class_7225.class_7226<class_1959> biomes) {
        super(biomes, class_7887.END);
    }

    public static class_2169 method_46680(class_7225.class_7226<class_1959> biomes) {
        return new class_2169(biomes);
    }

    @Override
    public class_6880<class_1959> method_38109(int biomeX, int biomeY, int biomeZ, class_6544.class_6552 noise) {
        int chunkX = biomeX >> 2;
        int chunkZ = biomeZ >> 2;
        if ((long) chunkX * chunkX + (long) chunkZ * chunkZ <= 4096L) {
            return biomes.get(0);
        }
        double erosion = noise.comp_367().method_40464(new class_6910.class_6914(
                (chunkX * 2 + 1) * 8, class_5742.method_33101(biomeY), (chunkZ * 2 + 1) * 8));
        if (erosion > 0.25D) {
            return biomes.get(1);
        }
        if (erosion >= -0.0625D) {
            return biomes.get(2);
        }
        return erosion < -0.21875D ? biomes.get(3) : biomes.get(4);
    }
}
