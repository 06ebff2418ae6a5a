// Stand-in for Minecraft's ChunkSectionPos (class_4076): 16-block section coordinate helpers.
package net.minecraft;

public final class class_4076 {
    private class_4076() {
    }

    public static int method_18675(int blockCoord) {
        return blockCoord >> 4;
    }

    public static int method_18688(int sectionCoord) {
        return sectionCoord << 4;
    }

    public static int method_32205(int sectionCoord, int offset) {
        return (sectionCoord << 4) + offset;
    }
}
