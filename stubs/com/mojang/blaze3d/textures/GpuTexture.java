// Stand-in for Blaze3D's GpuTexture: the texels the client draws from, kept in an ARGB image.
package com.mojang.blaze3d.textures;

import java.awt.image.BufferedImage;

public class GpuTexture {
    private final BufferedImage texels;
    private boolean closed;

    public GpuTexture(int width, int height) {
        this.texels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public BufferedImage texels() {
        return texels;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
