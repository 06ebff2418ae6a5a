// Stand-in for Blaze3D's CommandEncoder: uploads image regions into textures.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.class_1011;

public class CommandEncoder {
    /** Copies width x height pixels from (sourceX, sourceY) of the image to (destX, destY) of the texture. */
    public void writeToTexture(GpuTexture texture, class_1011 image, int mipLevel, int depthOrLayer,
            int destX, int destY, int width, int height, int sourceX, int sourceY) {
        if (texture.isClosed()) {
            throw new IllegalStateException("Destination texture is closed");
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                texture.texels().setRGB(destX + x, destY + y, image.method_61940(sourceX + x, sourceY + y));
            }
        }
    }
}
