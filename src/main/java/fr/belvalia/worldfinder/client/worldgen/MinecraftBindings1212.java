/*
 * Implements MinecraftBindings on a set of vanilla registries built once per instance. From them
 * it derives dimension presets, random states, a separate registry access for generation, biome
 * tags and structure template managers. Field initializers run in declaration order, so
 * vanillaRegistries exists before generationRegistryAccess copies an entry from it. Biome tags are
 * the only lazily built state: they are computed once under the instance lock and then reused.
 * minecraftVersion backs up the choice made in CurrentMinecraftBindings, because the runtime name
 * must also appear in the compiled supported list or the call throws.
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

import net.minecraft.class_1959;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_32;
import net.minecraft.class_3264;
import net.minecraft.class_3268;
import net.minecraft.class_3300;
import net.minecraft.class_3485;
import net.minecraft.class_3503;
import net.minecraft.class_3551;
import net.minecraft.class_5284;
import net.minecraft.class_5317;
import net.minecraft.class_5321;
import net.minecraft.class_5352;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_6861;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import net.minecraft.class_7145;
import net.minecraft.class_7225;
import net.minecraft.class_7665;
import net.minecraft.class_7723;
import net.minecraft.class_7887;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9224;
import net.minecraft.class_9248;
import net.minecraft.server.MinecraftServer;

/** Native bindings used for every runtime version other than Minecraft 1.21.1. */
public final class MinecraftBindings1212 implements MinecraftBindings {
    /**
     * A fresh object per instance, so caches keyed on it are never shared between two bindings
     * instances.
     */
    private final Object cacheIdentity = new Object();
    /**
     * This must stay declared before generationRegistryAccess, whose initializer reads it through
     * materializeRegistry; swapping them would hand that initializer null.
     */
    private final class_7225.class_7874 vanillaRegistries = class_7887.method_46817();
    /** Reusable vanilla registry manager for offline surveying; never a dynamic server registry. */
    private final class_5455 generationRegistryAccess = createGenerationRegistryAccess();
    /**
     * Null until the first loadVanillaBiomeTags call succeeds. A failed build leaves it null, so
     * the next call tries again.
     */
    private volatile Map<String, Set<class_5321<class_1959>>> vanillaBiomeTags;

    @Override
    public String minecraftVersion() {
        // Read on every call rather than cached, and checked against the compiled list. A runtime
        // that reached this class only because it is not "1.21.1" is refused here with an
        // IllegalStateException.
        final var runtimeVersion = MinecraftVersionCompat.currentVersionName();
        if (!CompiledMinecraftTarget.supportsMinecraftVersion(runtimeVersion)) {
            throw new IllegalStateException(
                    "The packaged W1 bindings cannot serve Minecraft " + runtimeVersion);
        }
        return runtimeVersion;
    }

    @Override
    public Object cacheIdentity() {
        return cacheIdentity;
    }

    @Override
    public class_7225.class_7874 vanillaRegistries() {
        return vanillaRegistries;
    }

    @Override
    public class_5455 generationRegistryAccess() {
        return generationRegistryAccess;
    }

    @Override
    public class_7723 createNormalWorldDimensions() {
        // Looks up the class_5317.field_25050 entry in the class_7924.field_41250 lookup of
        // vanillaRegistries and builds the result from that entry's value.
        final class_6880<class_7145> normalPreset = vanillaRegistries
                .method_46762(class_7924.field_41250)
                .method_46747(class_5317.field_25050);
        return normalPreset.comp_349().method_45546();
    }

    @Override
    public class_5321<class_5363> levelStemKey(final WorldDimension dimension) {
        // The switch has no default, so adding a WorldDimension constant stops this and
        // noiseSettingsKey from compiling until both map it.
        return switch (dimension) {
            case OVERWORLD -> class_5363.field_25412;
            case NETHER -> class_5363.field_25413;
            case END -> class_5363.field_25414;
        };
    }

    @Override
    public class_5321<class_5284> noiseSettingsKey(final WorldDimension dimension) {
        return switch (dimension) {
            case OVERWORLD -> class_5284.field_26355;
            case NETHER -> class_5284.field_26357;
            case END -> class_5284.field_26358;
        };
    }

    @Override
    public class_7138 createRandomState(final class_5321<class_5284> noiseSettingsKey, final long seed) {
        // Resolves the key against vanillaRegistries, the registry set held by this instance, not
        // against generationRegistryAccess.
        return class_7138.method_41557(vanillaRegistries, noiseSettingsKey, seed);
    }

    @Override
    public synchronized Map<String, Set<class_5321<class_1959>>> loadVanillaBiomeTags() {
        if (vanillaBiomeTags == null) {
            vanillaBiomeTags = createVanillaBiomeTags();
        }
        return vanillaBiomeTags;
    }

    private Map<String, Set<class_5321<class_1959>>> createVanillaBiomeTags() {
        final class_7225.class_7226<class_1959> biomes = vanillaRegistries.method_46762(class_7924.field_41236);
        final var location = new class_9224(
                "worldfinder-vanilla-tags",
                class_2561.method_43470("WorldFinder vanilla biome tags"),
                class_5352.field_25348,
                Optional.empty());
        // The pack is limited to the "minecraft" namespace, so only files under that namespace are
        // read; location only labels it with an id and a title.
        final class_3268 vanillaPack = new class_7665().method_45197()
                .method_45206(new String[]{"minecraft"})
                .method_45210(location);
        // The resource manager is closed when this block ends, after the tags have been copied
        // into plain sets.
        try (var resources = new class_6861(class_3264.field_14190, List.of(vanillaPack))) {
            // Each id in a tag file becomes a key in the biome registry and is looked up in
            // biomes; the required flag is not consulted.
            final var loader = new class_3503<class_6880<class_1959>>(
                    (id, required) -> biomes.method_46746(class_5321.method_29179(class_7924.field_41236, id)),
                    class_7924.method_60916(class_7924.field_41236));
            final Map<String, Set<class_5321<class_1959>>> result = new HashMap<>();
            final Map<class_6862<class_1959>, Set<class_5321<class_1959>>> holderTags = new HashMap<>();
            loader.method_18242(loader.method_33174(resources))
                    .forEach((tagId, holders) -> {
                        // Keeps only each holder's key; a holder without one aborts the whole
                        // load, with the tag id in the message.
                        final Set<class_5321<class_1959>> entries = holders.stream()
                                .map(holder -> holder.method_40230().orElseThrow(
                                        () -> new IllegalStateException("Unkeyed vanilla biome in tag " + tagId)))
                                .collect(Collectors.toUnmodifiableSet());
                        // The same unmodifiable set goes into both maps: result is keyed by the
                        // tag id's string form for callers, and holderTags by a tag key for
                        // VanillaHolderTagBinder.
                        result.put(tagId.toString(), entries);
                        holderTags.put(class_6862.method_40092(class_7924.field_41236, tagId), entries);
                    });
            // Finding no tags at all counts as a failed load, which also keeps an empty map from
            // being cached.
            if (result.isEmpty()) {
                throw new IllegalStateException("Minecraft's vanilla biome tags could not be loaded");
            }
            // Binding runs only after every tag has converted without error, so a failure above
            // leaves biomes unbound.
            VanillaHolderTagBinder.bind(biomes, holderTags);
            // Returned as an immutable copy, so callers cannot alter the cached map.
            return Map.copyOf(result);
        }
    }

    @Override
    public class_3485 createStructureTemplateManager(final MinecraftServer server,
            final class_3300 resourceManager) {
        // Everything except the resource manager comes from the live server, including the
        // class_7924.field_41254 registry taken from its method_30611 registry access.
        return new class_3485(
                resourceManager,
                server.field_23784,
                server.method_3855(),
                server.method_30611().method_30530(class_7924.field_41254)
                        .method_45919(server.method_27728().method_45560()));
    }

    @Override
    public class_3485 createVanillaStructureTemplateManager(final class_3300 resourceManager,
            final class_32.class_5143 storageAccess) {
        // The offline counterpart: storage comes from the caller and the registry lookup from
        // vanillaRegistries, so no server object is used.
        return new class_3485(
                resourceManager, storageAccess, class_3551.method_15450(),
                vanillaRegistries.method_46762(class_7924.field_41254));
    }

    private class_5455 createGenerationRegistryAccess() {
        // Starts from every registry in class_7923.field_41167 and appends one copied from
        // vanillaRegistries under class_7924.field_41249. It then wraps the list in a new access
        // object.
        final var builtIns = class_5455.method_40302(class_7923.field_41167);
        final List<class_2378<?>> registries = new ArrayList<>();
        builtIns.method_40311().map(class_5455.class_6892::comp_351).forEach(registries::add);
        registries.add(materializeRegistry(class_7924.field_41249));
        return new class_5455.class_6891(registries).method_40316();
    }

    private <T> class_2378<T> materializeRegistry(final class_5321<? extends class_2378<T>> registryKey) {
        final class_7225.class_7226<T> source = vanillaRegistries.method_46762(registryKey);
        // Registers every holder of the source lookup under its own key and value, then returns
        // the result of method_40276 on the new registry.
        final var registry = new class_2370<T>(registryKey, source.method_46766());
        source.method_42017().forEach(holder -> registry.method_10272(
                holder.method_40237(), holder.comp_349(), class_9248.field_49136));
        return registry.method_40276();
    }
}
