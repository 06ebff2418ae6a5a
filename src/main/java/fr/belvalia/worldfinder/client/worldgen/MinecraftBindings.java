package fr.belvalia.worldfinder.client.worldgen;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_32;
import net.minecraft.class_3300;
import net.minecraft.class_3485;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_7138;
import net.minecraft.class_7225;
import net.minecraft.class_7723;
import net.minecraft.server.MinecraftServer;

/**
 * Narrow Mojang boundary for the Minecraft version running this pack.
 */
public interface MinecraftBindings {
    /**
     * Every call returns the same instance, created once when CurrentMinecraftBindings
     * initializes.
     */
    static MinecraftBindings current() {
        return CurrentMinecraftBindings.instance();
    }

    /**
     * The version this binding serves. An implementation may throw here when the running version
     * is not one it supports.
     */
    String minecraftVersion();

    /** Stable identity of this bindings instance, used as a cache key. */
    Object cacheIdentity();

    class_7225.class_7874 vanillaRegistries();

    class_5455 generationRegistryAccess();

    class_7723 createNormalWorldDimensions();

    /**
     * Each WorldDimension value maps to exactly one key.
     */
    class_5321<class_5363> levelStemKey(WorldDimension dimension);

    class_5321<class_5284> noiseSettingsKey(WorldDimension dimension);

    class_7138 createRandomState(class_5321<class_5284> noiseSettingsKey, long seed);

    /** Vanilla biome membership tags, materialized from Minecraft's bootstrapped biome registry. */
    Map<String, Set<class_5321<class_1959>>> loadVanillaBiomeTags();

    /**
     * Reads state from the given server, so it needs a running one; the vanilla variant below
     * covers the case without a server.
     */
    class_3485 createStructureTemplateManager(MinecraftServer server, class_3300 resourceManager);

    /**
     * Creates a structure template manager for the given resources without requiring a live server.
     */
    class_3485 createVanillaStructureTemplateManager(class_3300 resourceManager,
            class_32.class_5143 storageAccess);
}
