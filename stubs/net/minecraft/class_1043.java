// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a texture with its pixel image.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;

public class class_1043 {
    protected GpuSampler field_63613 = RenderSystem.getSamplerCache().method_75297(FilterMode.NEAREST);
    private final class_1011 image;
    private final GpuTexture texture;

    public class_1043(String label, int width, int height, boolean useMipmaps) {
        this.image = new class_1011(width, height, true);
        this.texture = new GpuTexture(width, height);
    }

    public class_1011 method_4525() {
        return image;
    }

    public GpuTexture method_68004() {
        return texture;
    }

    public GpuSampler sampler() {
        return field_63613;
    }

    /**
     * Only the texture is closed, while Minecraft's close also frees the pixel image.
     */
    public void close() {
        texture.close();
    }
}
