/*
 * Static helpers that read the two coordinate fields of a class_1923 and pack an x, z pair into a
 * long through class_1923.method_8331.
 */
package fr.belvalia.worldfinder.client.map;

import net.minecraft.class_1923;

/** Chunk-position coordinate fields. */
final class MinecraftChunkPosCompat {
    private MinecraftChunkPosCompat() {
    }

    static int x(class_1923 position) {
        return position.field_9181;
    }

    static int z(class_1923 position) {
        return position.field_9180;
    }

    static long pack(int x, int z) {
        return class_1923.method_8331(x, z);
    }
}
