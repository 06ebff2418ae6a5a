// Stand-in for Blaze3D's GpuSampler: the filter a texture is drawn with.
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {
}
