package fr.belvalia.worldfinder.client.worldgen;

import net.minecraft.class_155;

/** Reads the name of the running Minecraft version. */
final class MinecraftVersionCompat {
    private MinecraftVersionCompat() {
    }

    static String currentVersionName() {
        // The result is not cached here, so every caller reads the running version again.
        return class_155.method_16673().comp_4025();
    }
}
