package fr.belvalia.worldfinder.client.map;

import com.mojang.blaze3d.platform.NativeImage;

public final class MinecraftImageCompat1211 implements MinecraftImageBridge {
    @Override
    public void setPixel(NativeImage image, int x, int y, int argb) {
        // Swap the red and blue channels: ARGB to ABGR.
        int abgr = (argb & 0xFF00FF00) | ((argb >>> 16) & 0xFF) | ((argb & 0xFF) << 16);
        // Example: 0xFF112233 becomes 0xFF332211, the order setPixelRGBA expects.
        image.setPixelRGBA(x, y, abgr);
    }
}
