// Stand-in for Minecraft's BiomeCoords (class_5742): biomes are stored per 4 blocks.
package net.minecraft;

public final class class_5742 {
    private class_5742() {
    }

    public static int method_33100(int blockCoord) {
        return blockCoord >> 2;
    }

    public static int method_33101(int biomeCoord) {
        return biomeCoord << 2;
    }
}
