// Stand-in for Blaze3D's RenderSystem: the one GPU device and the shared sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    /** Minecraft's sampler cache; samplers here are values, equal for one filter mode. */
    public static final class SamplerCache {
        public GpuSampler method_75297(FilterMode filter) {
            return new GpuSampler(filter);
        }
    }
}
