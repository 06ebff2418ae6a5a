package fr.belvalia.worldfinder.client.map;

import com.mojang.blaze3d.platform.NativeImage;

/** Writes an ARGB pixel into a NativeImage through the pixel method of the running Minecraft version. */
public interface MinecraftImageBridge {
    /**
     * Takes colour as 0xAARRGGBB; implementations convert it to the image's layout.
     */
    void setPixel(NativeImage image, int x, int y, int argb);
}
