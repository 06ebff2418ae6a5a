/*
 * Creates square dynamic textures, registers them under generated worldfinder identifiers, writes
 * pixels into a native image and copies rectangles of it to the GPU texture. configureFiltering
 * accepts only textures from createAtlas and throws for any other type. registerAtlas returns the
 * identifier string that releaseAtlas later parses back to unregister the same texture.
 */
package fr.belvalia.worldfinder.client.map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Native-image texture registration, pixel writes, and GPU upload. */
final class MinecraftImageCompat {
    /**
     * Shared atomic counter, so each registered atlas gets its own path, biome_atlas/0,
     * biome_atlas/1 and so on, even when called from several threads.
     */
    private static final AtomicLong NEXT_ATLAS_ID = new AtomicLong();

    private MinecraftImageCompat() {
    }

    static void setPixel(class_1011 image, int x, int y, int argb) {
        image.method_61941(x, y, argb);
    }

    static class_1043 createAtlas(int size) {
        return new FilterableDynamicTexture(size);
    }

    static void configureFiltering(class_1043 texture, boolean linear) {
        if (!(texture instanceof FilterableDynamicTexture atlas)) {
            throw new IllegalArgumentException("WorldFinder atlas has an unexpected texture type");
        }
        atlas.configureFiltering(linear);
    }

    static String registerAtlas(class_1043 texture) {
        class_2960 location = class_2960.method_60655(
                "worldfinder",
                "biome_atlas/" + NEXT_ATLAS_ID.getAndIncrement());
        class_310.method_1551().method_1531().method_4616(location, texture);
        return location.toString();
    }

    static void releaseAtlas(String location) {
        class_310.method_1551().method_1531().method_4615(class_2960.method_12829(location));
    }

    static void uploadRegion(
            class_1043 texture,
            class_1011 image,
            int x,
            int y,
            int width,
            int height,
            boolean linear) {
        // Copies the width by height rectangle at x, y of the image to the same x, y in the
        // texture, so image and texture share one coordinate system.
        RenderSystem.getDevice()
                .createCommandEncoder()
                .writeToTexture(texture.method_68004(), image, 0, 0, x, y, width, height, x, y);
    }

    private static final class FilterableDynamicTexture extends class_1043 {
        private FilterableDynamicTexture(int size) {
            super("WorldFinder biome atlas", size, size, true);
        }

        private void configureFiltering(boolean linear) {
            // Replaces field_63613 with the sampler cache entry for LINEAR or NEAREST filtering.
            this.field_63613 = RenderSystem.getSamplerCache().method_75297(
                    linear ? FilterMode.LINEAR : FilterMode.NEAREST);
        }
    }
}
