/*
 * Supplies Minecraft 1.21.1 worldgen objects: vanilla registry lookups, a generation registry
 * access, noise random states, structure template managers and vanilla biome tags read from the
 * game jar. A single vanilla lookup is built per instance, and the other members read from it. The
 * generation registry access joins the built-in registries with a frozen copy of the template-pool
 * registry. Biome tags are loaded on first request and then reused.
 */
package fr.belvalia.worldfinder.client.worldgen;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.VanillaPackResourcesBuilder;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelStorageSource;

/** Implements Minecraft 1.21.1 worldgen integration behind a version-free boundary. */
public final class MinecraftBindings1211 implements MinecraftBindings {
    /**
     * A plain object, distinct for each instance, returned by cacheIdentity(); it holds no data.
     */
    private final Object cacheIdentity = new Object();
    /**
     * Must stay declared above generationRegistryAccess. Field initializers run in textual order,
     * and createGenerationRegistryAccess reads this lookup through materializeRegistry, so
     * swapping the two would hit a null field.
     */
    private final HolderLookup.Provider vanillaRegistries = VanillaRegistries.createLookup();
    private final RegistryAccess generationRegistryAccess = createGenerationRegistryAccess();
    /**
     * Null until the first loadVanillaBiomeTags call. It is written only inside that synchronized
     * method.
     */
    private volatile Map<String, Set<ResourceKey<Biome>>> vanillaBiomeTags;

    @Override public String minecraftVersion() {
        String runtimeVersion = MinecraftVersionCompat.currentVersionName();
        // Refuses any runtime other than exactly 1.21.1, so a mismatched bindings choice fails
        // here instead of producing wrong worldgen data.
        if (!"1.21.1".equals(runtimeVersion)) {
            throw new IllegalStateException("Minecraft 1.21.1 bindings cannot serve " + runtimeVersion);
        }
        return runtimeVersion;
    }

    @Override public Object cacheIdentity() { return cacheIdentity; }

    @Override public HolderLookup.Provider vanillaRegistries() { return vanillaRegistries; }

    @Override public RegistryAccess generationRegistryAccess() { return generationRegistryAccess; }

    @Override public WorldDimensions createNormalWorldDimensions() {
        Holder<WorldPreset> normalPreset = vanillaRegistries.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.NORMAL);
        return normalPreset.value().createWorldDimensions();
    }

    @Override public ResourceKey<LevelStem> levelStemKey(WorldDimension dimension) {
        // There is no default branch, so each new WorldDimension constant needs a case here and in
        // noiseSettingsKey.
        return switch (dimension) {
            case OVERWORLD -> LevelStem.OVERWORLD;
            case NETHER -> LevelStem.NETHER;
            case END -> LevelStem.END;
        };
    }

    @Override public ResourceKey<NoiseGeneratorSettings> noiseSettingsKey(WorldDimension dimension) {
        return switch (dimension) {
            case OVERWORLD -> NoiseGeneratorSettings.OVERWORLD;
            case NETHER -> NoiseGeneratorSettings.NETHER;
            case END -> NoiseGeneratorSettings.END;
        };
    }

    @Override public RandomState createRandomState(ResourceKey<NoiseGeneratorSettings> settingsKey, long seed) {
        // settingsKey is resolved against the vanilla lookup only, not against any server's
        // registries.
        return RandomState.create(vanillaRegistries.asGetterLookup(), settingsKey, seed);
    }

    /**
     * Synchronization makes concurrent first callers wait for a single build, and later calls
     * return the same map. If the build throws, the field stays null and the next call tries
     * again.
     */
    @Override public synchronized Map<String, Set<ResourceKey<Biome>>> loadVanillaBiomeTags() {
        if (vanillaBiomeTags == null) vanillaBiomeTags = createVanillaBiomeTags();
        return vanillaBiomeTags;
    }

    private Map<String, Set<ResourceKey<Biome>>> createVanillaBiomeTags() {
        HolderLookup.RegistryLookup<Biome> biomes = vanillaRegistries.lookupOrThrow(Registries.BIOME);
        PackLocationInfo location = new PackLocationInfo("worldfinder-vanilla-tags",
                Component.literal("WorldFinder vanilla biome tags"), PackSource.BUILT_IN, Optional.empty());
        // Builds a pack over the game jar's own resources that exposes only the "minecraft"
        // namespace.
        VanillaPackResources vanillaPack = new VanillaPackResourcesBuilder()
                .pushJarResources().exposeNamespace("minecraft").build(location);
        // The manager is closed when loading ends. The returned sets are built before then, so
        // they outlive it.
        try (MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, List.of(vanillaPack))) {
            // Resolves each tag entry id to a biome holder through the vanilla biome lookup,
            // reading the biome tags directory.
            TagLoader<Holder<Biome>> loader = new TagLoader<>(id ->
                    biomes.get(ResourceKey.create(Registries.BIOME, id)), Registries.tagsDirPath(Registries.BIOME));
            Map<String, Set<ResourceKey<Biome>>> result = new HashMap<>();
            Map<TagKey<Biome>, Set<ResourceKey<Biome>>> holderTags = new HashMap<>();
            loader.loadAndBuild(resources).forEach((tagId, holders) -> {
                // Converts holders to their keys. An unkeyed holder aborts the whole load.
                Set<ResourceKey<Biome>> entries = holders.stream()
                        .map(holder -> holder.unwrapKey().orElseThrow(() ->
                                new IllegalStateException("Unkeyed vanilla biome in tag " + tagId)))
                        .collect(Collectors.toUnmodifiableSet());
                // The same unmodifiable set is stored twice: under the tag id string for callers,
                // and under a TagKey for binding.
                result.put(tagId.toString(), entries);
                holderTags.put(TagKey.create(Registries.BIOME, tagId), entries);
            });
            // Finding no tags counts as a failure rather than a valid empty result, so nothing is
            // bound or cached.
            if (result.isEmpty()) throw new IllegalStateException("Minecraft's vanilla biome tags could not be loaded");
            VanillaHolderTagBinder.bind(biomes, holderTags);
            return Map.copyOf(result);
        }
    }

    @Override public StructureTemplateManager createStructureTemplateManager(MinecraftServer server, ResourceManager resources) {
        // Uses the server's storage, data fixer and block registry, filtered to the world's
        // enabled features.
        return new StructureTemplateManager(resources, server.storageSource, server.getFixerUpper(),
                server.registryAccess().registryOrThrow(Registries.BLOCK)
                        .asLookup().filterFeatures(server.getWorldData().enabledFeatures()));
    }

    @Override public StructureTemplateManager createVanillaStructureTemplateManager(
            ResourceManager resources, LevelStorageSource.LevelStorageAccess storageAccess) {
        // The vanilla variant uses the caller's storage access, the global data fixer and the
        // unfiltered vanilla block lookup.
        return new StructureTemplateManager(resources, storageAccess, DataFixers.getDataFixer(),
                vanillaRegistries.lookupOrThrow(Registries.BLOCK));
    }

    private RegistryAccess createGenerationRegistryAccess() {
        RegistryAccess builtIns = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        List<Registry<?>> registries = new ArrayList<>();
        builtIns.registries().map(RegistryAccess.RegistryEntry::value).forEach(registries::add);
        // Template pools come from a copy built out of the vanilla lookup, then the combined
        // access is frozen.
        registries.add(materializeRegistry(Registries.TEMPLATE_POOL));
        return new RegistryAccess.ImmutableRegistryAccess(registries).freeze();
    }

    private <T> Registry<T> materializeRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        HolderLookup.RegistryLookup<T> source = vanillaRegistries.lookupOrThrow(registryKey);
        // The copy keeps the source lifecycle and registers every element as built-in. Freezing it
        // stops any later registration.
        MappedRegistry<T> registry = new MappedRegistry<>(registryKey, source.registryLifecycle());
        source.listElements().forEach(holder ->
                registry.register(holder.key(), holder.value(), RegistrationInfo.BUILT_IN));
        return registry.freeze();
    }
}
