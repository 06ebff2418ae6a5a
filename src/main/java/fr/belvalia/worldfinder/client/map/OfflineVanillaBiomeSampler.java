/*
 * Answers offline queries about vanilla world generation for a seed and dimension: biome ids,
 * surface heights, End terrain and topology coverage, ore-vein presence, structure generation
 * points, ring placement positions and natural End gateway positions. Every query first resolves a
 * Context through context(seed, dimension). That call checks a single volatile hot entry, then a
 * synchronized, access-ordered map of at most eight contexts. A Context builds the generator,
 * random state and per-dimension samplers once, and keeps concurrent caches of biome ids and ring
 * candidates that later calls reuse. TileSampler wraps one Context for repeated tile sampling, and
 * cancellation tokens are polled between steps of every long-running query.
 */
package fr.belvalia.worldfinder.client.map;

import com.mojang.datafixers.util.Pair;

import fr.belvalia.worldfinder.api.world.CancellationToken;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.client.MinecraftIdentifierCompat;
import fr.belvalia.worldfinder.client.worldgen.MinecraftBindings;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.common.worldgen.BiomeGenerationProfile;
import fr.belvalia.worldfinder.common.worldgen.GenerationSemanticsId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2169;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_2902;
import net.minecraft.class_2919;
import net.minecraft.class_3021;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3342;
import net.minecraft.class_3351;
import net.minecraft.class_3390;
import net.minecraft.class_3443;
import net.minecraft.class_3485;
import net.minecraft.class_3499;
import net.minecraft.class_3754;
import net.minecraft.class_3790;
import net.minecraft.class_4076;
import net.minecraft.class_4766;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_5539;
import net.minecraft.class_5742;
import net.minecraft.class_5819;
import net.minecraft.class_6624;
import net.minecraft.class_6677;
import net.minecraft.class_6796;
import net.minecraft.class_6871;
import net.minecraft.class_6880;
import net.minecraft.class_6910;
import net.minecraft.class_7058;
import net.minecraft.class_7138;
import net.minecraft.class_7225;
import net.minecraft.class_7510;
import net.minecraft.class_7723;
import net.minecraft.class_7924;

public final class OfflineVanillaBiomeSampler {
    /**
     * Upper bound on cached contexts. context() evicts the least recently used entries until the
     * map is back at this size.
     */
    private static final int MAX_CONTEXTS = 8;
    /**
     * Access order is enabled by the third constructor argument, so each get() moves its key to
     * the end and the first key is always the least recently used one. Every read and write of
     * this map happens inside synchronized (CONTEXTS).
     */
    private static final Map<ContextKey, Context> CONTEXTS = new LinkedHashMap<>(MAX_CONTEXTS, 0.75F, true);
    /**
     * Last context handed out by context(), read without locking as a fast path. It is written
     * only while holding the CONTEXTS lock, and volatile makes the new record visible to other
     * threads' unsynchronized reads.
     */
    private static volatile CachedContext hotContext;

    /**
     * The three fields are fixed at construction. biomeProfile and bindings feed every context
     * lookup key, so two samplers with different bindings objects never share a Context.
     */
    private final GenerationSemanticsId semanticsId;
    private final BiomeGenerationProfile biomeProfile;
    private final MinecraftBindings bindings;

    /**
     * Takes its semantics, profile and bindings from whatever MinecraftGenerationRuntime.current()
     * returns at construction time; later runtime changes do not affect this instance.
     */
    public OfflineVanillaBiomeSampler() {
        this(MinecraftGenerationRuntime.current());
    }

    private OfflineVanillaBiomeSampler(MinecraftGenerationRuntime runtime) {
        this(runtime.semanticsId(), runtime.biomeProfile(), runtime.bindings());
    }

    /**
     * Each argument is null-checked, so a missing dependency fails here with a
     * NullPointerException naming it rather than later inside a query.
     */
    public OfflineVanillaBiomeSampler(
            GenerationSemanticsId semanticsId,
            BiomeGenerationProfile biomeProfile,
            MinecraftBindings bindings
    ) {
        this.semanticsId = Objects.requireNonNull(semanticsId, "semanticsId");
        this.biomeProfile = Objects.requireNonNull(biomeProfile, "biomeProfile");
        this.bindings = Objects.requireNonNull(bindings, "bindings");
    }

    public GenerationSemanticsId semanticsId() {
        return semanticsId;
    }

    public BiomeGenerationProfile biomeProfile() {
        return biomeProfile;
    }

    public MinecraftBindings bindings() {
        return bindings;
    }

    /**
     * Delegates to the cached Context for this seed and dimension. The id string is memoized per
     * biome holder, and a holder without a registry key is reported as "minecraft:plains".
     */
    public String biomeId(long seed, WorldDimension dimension, int blockX, int blockY, int blockZ) {
        return context(seed, dimension).biomeIdAt(blockX, blockY, blockZ);
    }

    /**
     * Returns the raw biome holder rather than its id, for callers in this package that test
     * holders against structure rules.
     */
    class_6880<class_1959> biome(long seed, WorldDimension dimension, int blockX, int blockY, int blockZ) {
        return context(seed, dimension).biomeAt(blockX, blockY, blockZ);
    }

    /**
     * The height comes from the generator using the class_2902.class_2903.field_13194 heightmap
     * type and the context's height accessor and random state.
     */
    public int surfaceY(long seed, WorldDimension dimension, int blockX, int blockZ) {
        return context(seed, dimension).surfaceY(blockX, blockZ);
    }

    /**
     * Always resolves the End context, whatever dimension other calls have used, so the first call
     * for a seed pays the End context creation cost.
     */
    public boolean endHasTerrain(long seed, int blockX, int blockZ) {
        return context(seed, WorldDimension.END).endHasTerrain(blockX, blockZ);
    }

    /**
     * Each call returns a new TileSampler, but all of them share the same cached Context. Only the
     * per-sampler End biome map starts empty.
     */
    TileSampler tileSampler(long seed, WorldDimension dimension) {
        return new TileSampler(context(seed, dimension));
    }

    /**
     * Convenience overload that can never be cancelled.
     */
    public boolean hasOreVein(long seed, boolean copper, int blockX, int blockZ) {
        return hasOreVein(seed, copper, blockX, blockZ, CancellationToken.NONE);
    }

    /**
     * Cancellation is checked before context() because creating an uncached Context builds a full
     * generator. The query always runs in the Overworld context.
     */
    boolean hasOreVein(
            long seed,
            boolean copper,
            int blockX,
            int blockZ,
            CancellationToken cancellationToken
    ) {
        requireActive(cancellationToken);
        return context(seed, WorldDimension.OVERWORLD).hasOreVein(copper, blockX, blockZ, cancellationToken);
    }

    /**
     * Uncancellable overload of the method below.
     */
    StructureGenerationCheck structureGenerationPoint(
            long seed,
            WorldDimension dimension,
            class_6880<class_3195> structure,
            class_1923 chunk,
            class_3485 templateManager,
            boolean resolvePieces
    ) {
        return structureGenerationPoint(
                seed,
                dimension,
                structure,
                chunk,
                templateManager,
                resolvePieces,
                CancellationToken.NONE
        );
    }

    /**
     * When resolvePieces is false, only the generation position is computed. When true, pieces are
     * built to derive the marker position and the per-structure details carried by
     * StructureGenerationCheck.
     */
    StructureGenerationCheck structureGenerationPoint(
            long seed,
            WorldDimension dimension,
            class_6880<class_3195> structure,
            class_1923 chunk,
            class_3485 templateManager,
            boolean resolvePieces,
            CancellationToken cancellationToken
    ) {
        requireActive(cancellationToken);
        return context(seed, dimension).structureGenerationPoint(
                structure,
                chunk,
                templateManager,
                resolvePieces,
                cancellationToken
        );
    }

    /**
     * Uncancellable overload covering every chunk coordinate.
     */
    List<class_1923> ringPositions(
            long seed,
            WorldDimension dimension,
            class_6880<class_3195> structure,
            class_6871 placement
    ) {
        return ringPositions(seed, dimension, structure, placement, CancellationToken.NONE);
    }

    /**
     * Passing the full int range as bounds makes canReach and the final range test accept every
     * candidate, so all ring positions for the placement are returned.
     */
    List<class_1923> ringPositions(
            long seed,
            WorldDimension dimension,
            class_6880<class_3195> structure,
            class_6871 placement,
            CancellationToken cancellationToken
    ) {
        return ringPositions(
                seed,
                dimension,
                structure,
                placement,
                Integer.MIN_VALUE,
                Integer.MAX_VALUE,
                Integer.MIN_VALUE,
                Integer.MAX_VALUE,
                cancellationToken
        );
    }

    /**
     * Bounds are inclusive chunk coordinates. An inverted range yields an empty list without
     * touching the ring cache.
     */
    List<class_1923> ringPositions(
            long seed,
            WorldDimension dimension,
            class_6880<class_3195> structure,
            class_6871 placement,
            int minChunkX,
            int maxChunkX,
            int minChunkZ,
            int maxChunkZ,
            CancellationToken cancellationToken
    ) {
        requireActive(cancellationToken);
        return context(seed, dimension).ringPositions(
                structure,
                placement,
                minChunkX,
                maxChunkX,
                minChunkZ,
                maxChunkZ,
                cancellationToken
        );
    }

    /**
     * Uncancellable overload; the End context is always used.
     */
    List<class_2338> naturalEndGateways(long seed, int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
        return naturalEndGateways(seed, minChunkX, maxChunkX, minChunkZ, maxChunkZ, CancellationToken.NONE);
    }

    /**
     * Gateway positions are computed per chunk in the inclusive chunk range and are filtered to
     * End highlands biomes.
     */
    List<class_2338> naturalEndGateways(
            long seed,
            int minChunkX,
            int maxChunkX,
            int minChunkZ,
            int maxChunkZ,
            CancellationToken cancellationToken
    ) {
        requireActive(cancellationToken);
        return context(seed, WorldDimension.END).naturalEndGateways(
                minChunkX,
                maxChunkX,
                minChunkZ,
                maxChunkZ,
                cancellationToken
        );
    }

    /**
     * Uncancellable overload of the method below.
     */
    boolean matchesStructureBiome(
            long seed,
            WorldDimension dimension,
            class_6880<class_3195> structure,
            int blockX,
            int blockZ
    ) {
        return matchesStructureBiome(seed, dimension, structure, blockX, blockZ, CancellationToken.NONE);
    }

    /**
     * True if the structure's biome rule accepts the biome at the column's surface or at any of
     * the vertical probes made by Context.matchesStructureBiome.
     */
    boolean matchesStructureBiome(
            long seed,
            WorldDimension dimension,
            class_6880<class_3195> structure,
            int blockX,
            int blockZ,
            CancellationToken cancellationToken
    ) {
        requireActive(cancellationToken);
        return context(seed, dimension).matchesStructureBiome(structure, blockX, blockZ, cancellationToken);
    }

    /**
     * A null token fails with NullPointerException. A cancelled token throws from
     * throwIfCancellationRequested before any work starts.
     */
    private static void requireActive(CancellationToken cancellationToken) {
        Objects.requireNonNull(cancellationToken, "cancellationToken").throwIfCancellationRequested();
    }

    /**
     * Non-End dimensions keep their generator unchanged. For the End, a new class_3754 is built
     * that keeps the original method_41541() settings but replaces the first argument with
     * class_2169.method_46680 over the vanilla class_7924.field_41236 registry lookup.
     */
    static class_2794 bindFinalEndBiomeSource(
            WorldDimension dimension,
            class_2794 generator,
            class_7225.class_7874 vanillaRegistries
    ) {
        if (dimension != WorldDimension.END) {
            return generator;
        }
        if (generator instanceof class_3754 noiseGenerator) {
            return new class_3754(
                    class_2169.method_46680(vanillaRegistries.method_46762(class_7924.field_41236)),
                    noiseGenerator.method_41541()
            );
        }
        // Reached only for an End generator that is not a class_3754, which the rest of the End
        // sampling could not use.
        throw new IllegalStateException("Vanilla End generator is not noise based");
    }

    /**
     * Resolves the Context for a seed and dimension. The lookup key includes the dimension's
     * generation semantics and the bindings' cache identity, so a change in either produces a
     * separate context instead of reusing a stale one.
     */
    private Context context(long seed, WorldDimension dimension) {
        GenerationSemanticsId dimensionSemantics = biomeProfile.forDimension(dimension);
        Object bindingIdentity = bindings.cacheIdentity();
        CachedContext hot = hotContext;
        // Fast path without locking. bindingIdentity is compared with ==, matching the reference
        // equality that BindingIdentity uses in the map key.
        if (hot != null
                && hot.dimensionSemantics().equals(dimensionSemantics)
                && hot.bindingIdentity() == bindingIdentity
                && hot.seed() == seed
                && hot.dimension() == dimension) {
            return hot.context();
        }
        // Built only on a hot-cache miss. BindingIdentity wraps the raw identity object so the map
        // compares it by reference.
        ContextKey key = new ContextKey(
                dimensionSemantics,
                new BindingIdentity(bindingIdentity),
                seed,
                dimension
        );
        // Creation happens while holding the lock, so two threads asking for the same key never
        // build two contexts. The cost is that lookups for other keys wait until creation
        // finishes.
        synchronized (CONTEXTS) {
            Context context = CONTEXTS.get(key);
            if (context == null) {
                context = Context.create(seed, dimension, bindings);
                CONTEXTS.put(key, context);
                // With MAX_CONTEXTS at 8, inserting a ninth key removes exactly one entry: the one
                // least recently read or inserted.
                while (CONTEXTS.size() > MAX_CONTEXTS) {
                    CONTEXTS.remove(CONTEXTS.keySet().iterator().next());
                }
            }
            // The hot entry is replaced on every locked lookup, including cache hits, so
            // alternating between two keys keeps taking the locked path.
            hotContext = new CachedContext(
                    dimensionSemantics,
                    bindingIdentity,
                    seed,
                    dimension,
                    context
            );
            return context;
        }
    }

    /**
     * Per seed and dimension state. The Overworld-only and End-only samplers are null in other
     * dimensions, and the methods that need them throw IllegalStateException there. biomeIds and
     * ringPositions are concurrent maps because one Context can serve several threads.
     */
    private record Context(long seed,
                           class_2794 generator,
                           class_7138 randomState,
                           class_5455 generationRegistryAccess,
                           class_5539 heightAccessor,
                           int minY,
                           int maxY,
                           VanillaStructureBiomeRules structureBiomeRules,
                           class_4766 overworldBiomeSource,
                           OverworldSurfaceBiomeSampler overworldSurfaceBiomeSampler,
                           EndTerrainSampler endTerrainSampler,
                           EndIslandTopologySampler endIslandTopologySampler,
                           EndBiomeRegionSampler endBiomeRegionSampler,
                           Map<class_6880<class_1959>, String> biomeIds,
                           Map<class_6871, RingPositionCache> ringPositions,
                           EndGatewayPlacement endGatewayPlacement) {
        /**
         * The stem lookup's orElseThrow fails with NoSuchElementException if the normal world
         * dimensions have no stem for this dimension's key. The random state is derived from the
         * dimension's noise settings key and the seed.
         */
        private static Context create(long seed, WorldDimension dimension, MinecraftBindings bindings) {
            class_7225.class_7874 vanillaRegistries = bindings.vanillaRegistries();
            class_7723 dimensions = bindings.createNormalWorldDimensions();
            class_5363 stem = dimensions.method_45514(bindings.levelStemKey(dimension)).orElseThrow();
            class_7138 randomState = bindings.createRandomState(bindings.noiseSettingsKey(dimension), seed);
            class_2874 dimensionType = stem.comp_1012().comp_349();
            // The End generator is rebuilt here, so every End query in this context uses the
            // replaced biome source.
            class_2794 generator = bindFinalEndBiomeSource(dimension, stem.comp_1013(), vanillaRegistries);
            // minY is taken from comp_651(). maxY, set below as comp_651() + comp_652(), is used
            // as an exclusive bound by matchesStructureBiome's vertical loop.
            class_5539 heightAccessor = class_5539.method_39034(dimensionType.comp_651(), dimensionType.comp_652());
            OverworldSurfaceBiomeSampler overworldSurfaceBiomeSampler = null;
            class_4766 overworldBiomeSource = null;
            // The Overworld must have a class_3754 generator whose method_12098() is a class_4766.
            // Otherwise creation fails here rather than during sampling.
            if (dimension == WorldDimension.OVERWORLD) {
                if (!(generator instanceof class_3754 noiseGenerator)) {
                    throw new IllegalStateException("Vanilla Overworld generator is not noise based");
                }
                if (!(generator.method_12098() instanceof class_4766 multiNoiseBiomeSource)) {
                    throw new IllegalStateException("Vanilla Overworld biome source is not multi-noise");
                }
                overworldBiomeSource = multiNoiseBiomeSource;
                overworldSurfaceBiomeSampler = new OverworldSurfaceBiomeSampler(
                        randomState,
                        noiseGenerator.method_41541().comp_349(),
                        heightAccessor
                );
            }
            EndTerrainSampler endTerrainSampler = null;
            // The End terrain sampler needs the same class_3754 settings. bindFinalEndBiomeSource
            // has already guaranteed that type for the End, so this check guards only direct
            // misuse.
            if (dimension == WorldDimension.END) {
                if (!(generator instanceof class_3754 noiseGenerator)) {
                    throw new IllegalStateException("Vanilla End generator is not noise based");
                }
                endTerrainSampler = new EndTerrainSampler(
                        randomState,
                        noiseGenerator.method_41541().comp_349(),
                        heightAccessor
                );
            }
            // The End-only samplers and the gateway placement are built only for the End. The two
            // concurrent maps start empty and are filled lazily by later queries.
            return new Context(
                    seed,
                    generator,
                    randomState,
                    bindings.generationRegistryAccess(),
                    heightAccessor,
                    dimensionType.comp_651(),
                    dimensionType.comp_651() + dimensionType.comp_652(),
                    new VanillaStructureBiomeRules(bindings),
                    overworldBiomeSource,
                    overworldSurfaceBiomeSampler,
                    endTerrainSampler,
                    dimension == WorldDimension.END
                            ? new EndIslandTopologySampler(
                            randomState.method_42370().comp_487()
                    )
                            : null,
                    dimension == WorldDimension.END
                            ? new EndBiomeRegionSampler(seed)
                            : null,
                    new ConcurrentHashMap<>(),
                    new ConcurrentHashMap<>(),
                    dimension == WorldDimension.END
                            ? findEndGatewayPlacement(generator, vanillaRegistries)
                            : null
            );
        }

        /**
         * Each block coordinate is converted with class_5742.method_33100 before it is passed to
         * method_38109, together with randomState.method_42371().
         */
        private class_6880<class_1959> biomeAt(int blockX, int blockY, int blockZ) {
            return generator.method_12098().method_38109(
                    class_5742.method_33100(blockX),
                    class_5742.method_33100(blockY),
                    class_5742.method_33100(blockZ),
                    randomState.method_42371()
            );
        }

        /**
         * computeIfAbsent on the concurrent map memoizes one id per holder. A holder with no
         * registry key maps to "minecraft:plains" and stays cached that way.
         */
        private String biomeIdAt(int blockX, int blockY, int blockZ) {
            class_6880<class_1959> biome = biomeAt(blockX, blockY, blockZ);
            return biomeIds.computeIfAbsent(biome, holder ->
                    holder.method_40230()
                            .map(MinecraftIdentifierCompat::resourceKeyId)
                            .orElse("minecraft:plains")
            );
        }

        /**
         * Shared by endHasTerrain and matchesStructureBiome, so both use the same heightmap type
         * and height accessor.
         */
        private int surfaceY(int blockX, int blockZ) {
            return generator.method_16397(
                    blockX,
                    blockZ,
                    class_2902.class_2903.field_13194,
                    heightAccessor,
                    randomState
            );
        }

        /**
         * A column counts as terrain only when its reported height is above minY. A height equal
         * to the dimension's minimum is treated as empty.
         */
        private boolean endHasTerrain(int blockX, int blockZ) {
            return surfaceY(blockX, blockZ) > minY;
        }

        /**
         * Fills a size by size grid in row-major order, index = sampleZ * size + sampleX. For
         * example, with size 4, step 8 and origin (0, 0), sample (2, 1) reads block (16, 8) and is
         * written to index 6. Biomes come from the class_4766 source at the surface sampler's
         * target, not from biomeAt.
         */
        private void sampleOverworldSurfaceBiomes(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                String[] outputBiomeIds,
                CancellationToken cancellationToken
        ) {
            if (overworldSurfaceBiomeSampler == null) {
                throw new IllegalStateException("Overworld surface-biome sampling is only available in the Overworld");
            }
            if (overworldBiomeSource == null) {
                throw new IllegalStateException("Overworld multi-noise sampling is only available in the Overworld");
            }
            // multiplyExact throws ArithmeticException when size squared overflows, before any
            // sample is taken.
            if (outputBiomeIds.length != Math.multiplyExact(size, size)) {
                throw new IllegalArgumentException("Unexpected Overworld biome output size");
            }
            for (int sampleZ = 0; sampleZ < size; sampleZ++) {
                // Cancellation is polled once per row. Coordinate overflow raises
                // ArithmeticException through addExact and multiplyExact.
                cancellationToken.throwIfCancellationRequested();
                int blockZ = Math.addExact(originBlockZ, Math.multiplyExact(sampleZ, sampleStep));
                int row = sampleZ * size;
                for (int sampleX = 0; sampleX < size; sampleX++) {
                    int blockX = Math.addExact(originBlockX, Math.multiplyExact(sampleX, sampleStep));
                    int index = row + sampleX;
                    class_6880<class_1959> biome = overworldBiomeSource.method_38167(
                            overworldSurfaceBiomeSampler.surfaceBiomeTarget(blockX, blockZ)
                    );
                    outputBiomeIds[index] = biomeIds.computeIfAbsent(biome, holder ->
                            holder.method_40230()
                                    .map(MinecraftIdentifierCompat::resourceKeyId)
                                    .orElse("minecraft:plains")
                    );
                }
            }
        }

        /**
         * Only the End context has an EndTerrainSampler. The sampler fills the coverage array
         * itself.
         */
        private void sampleEndTerrain(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                byte[] coverage,
                CancellationToken cancellationToken
        ) {
            if (endTerrainSampler == null) {
                throw new IllegalStateException("End terrain sampling is only available in the End");
            }
            endTerrainSampler.sampleRegion(originBlockX, originBlockZ, sampleStep, size, coverage, cancellationToken);
        }

        /**
         * Samples topology once per chunk and copies each chunk's value to every output cell
         * inside it. For example, origin 0, step 4 and size 10 give a last block of 36, so chunks
         * 0 to 2 (three per axis); the sample at block 20 falls in chunk 1 and reads offset 1.
         */
        private void sampleEndChunkCenterTopology(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                byte[] coverage,
                CancellationToken cancellationToken
        ) {
            if (endIslandTopologySampler == null) {
                throw new IllegalStateException("End topology sampling is only available in the End");
            }
            int lastBlockX = Math.addExact(originBlockX, Math.multiplyExact(size - 1, sampleStep));
            int lastBlockZ = Math.addExact(originBlockZ, Math.multiplyExact(size - 1, sampleStep));
            int firstChunkX = Math.floorDiv(originBlockX, 16);
            int firstChunkZ = Math.floorDiv(originBlockZ, 16);
            int chunkCountX = Math.subtractExact(Math.floorDiv(lastBlockX, 16), firstChunkX) + 1;
            int chunkCountZ = Math.subtractExact(Math.floorDiv(lastBlockZ, 16), firstChunkZ) + 1;
            // The topology sampler takes a single size, so the chunk grid is square. The two axis
            // counts can differ by one when the origins have different alignment within a chunk;
            // for example, Z origin 12 with step 4 and size 10 spans chunks 0 to 3 (four chunks).
            int chunkGridSize = Math.max(chunkCountX, chunkCountZ);
            // The chunk grid is probed at 16-block spacing, starting from the first chunk's
            // coordinate times 16.
            byte[] chunkCoverage = new byte[Math.multiplyExact(chunkGridSize, chunkGridSize)];
            endIslandTopologySampler.sampleRegion(
                    Math.multiplyExact(firstChunkX, 16),
                    Math.multiplyExact(firstChunkZ, 16),
                    16,
                    chunkGridSize,
                    chunkCoverage,
                    cancellationToken
            );

            for (int sampleZ = 0; sampleZ < size; sampleZ++) {
                cancellationToken.throwIfCancellationRequested();
                int blockZ = Math.addExact(originBlockZ, Math.multiplyExact(sampleZ, sampleStep));
                // The offset lies between 0 and chunkGridSize - 1 because blockZ never passes
                // lastBlockZ.
                int chunkOffsetZ = Math.floorDiv(blockZ, 16) - firstChunkZ;
                int row = sampleZ * size;
                for (int sampleX = 0; sampleX < size; sampleX++) {
                    int blockX = Math.addExact(originBlockX, Math.multiplyExact(sampleX, sampleStep));
                    int chunkOffsetX = Math.floorDiv(blockX, 16) - firstChunkX;
                    coverage[row + sampleX] = chunkCoverage[chunkOffsetZ * chunkGridSize + chunkOffsetX];
                }
            }
        }

        /**
         * Direct per-sample topology, with no chunk grouping. It is used by the pixelated variant
         * whenever no grouping is needed.
         */
        private void sampleEndTopology(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                byte[] coverage,
                CancellationToken cancellationToken
        ) {
            if (endIslandTopologySampler == null) {
                throw new IllegalStateException("End topology sampling is only available in the End");
            }
            endIslandTopologySampler.sampleRegion(
                    originBlockX,
                    originBlockZ,
                    sampleStep,
                    size,
                    coverage,
                    cancellationToken
            );
        }

        /**
         * Single-point topology probe. It is used by TileSampler's pixelated sampling to obtain
         * one value per group of cells.
         */
        private byte endTopologyCoverageAt(int blockX, int blockZ) {
            if (endIslandTopologySampler == null) {
                throw new IllegalStateException("End topology sampling is only available in the End");
            }
            return endIslandTopologySampler.coverageAt(blockX, blockZ);
        }

        /**
         * End biome sampling goes through the region sampler seeded with the world seed, not
         * through biomeAt.
         */
        private void sampleEndBiomes(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                String[] biomeIds,
                CancellationToken cancellationToken
        ) {
            if (endBiomeRegionSampler == null) {
                throw new IllegalStateException("End biome sampling is only available in the End");
            }
            endBiomeRegionSampler.sampleRegion(
                    originBlockX,
                    originBlockZ,
                    sampleStep,
                    size,
                    biomeIds,
                    cancellationToken
            );
        }

        /**
         * Probes three fixed heights: 8, 24 and 40 when copper is true, otherwise -52, -34 and
         * -16. A height matches when the comp_428 value is above 0.4 for copper or below -0.4
         * otherwise, comp_429 is below 0, and comp_430 is above -0.3. The first matching height
         * returns true.
         */
        private boolean hasOreVein(
                boolean copper,
                int blockX,
                int blockZ,
                CancellationToken cancellationToken
        ) {
            int[] sampleYs = copper ? new int[]{8, 24, 40} : new int[]{-52, -34, -16};
            for (int blockY : sampleYs) {
                cancellationToken.throwIfCancellationRequested();
                class_6910.class_6914 point = new class_6910.class_6914(blockX, blockY, blockZ);
                // The three density values are evaluated only as far as the short-circuit &&
                // requires, so a failed first test skips the other two.
                double vein = randomState.method_42370().comp_428().method_40464(point);
                if ((copper ? vein > 0.4D : vein < -0.4D)
                        && randomState.method_42370().comp_429().method_40464(point) < 0.0D
                        && randomState.method_42370().comp_430().method_40464(point) > -0.3D) {
                    return true;
                }
            }
            // Checked again before returning false, so a cancellation during the last probe is not
            // reported as "no vein".
            cancellationToken.throwIfCancellationRequested();
            return false;
        }

        /**
         * Runs the structure's method_47932 against a class_3195.class_7149 context whose biome
         * predicate is structureBiomeRules.matches. No stub yields missing(). Otherwise the stub's
         * position is the generation position, and piece resolution optionally refines the marker
         * and fills the structure-specific fields.
         */
        private StructureGenerationCheck structureGenerationPoint(
                class_6880<class_3195> structure,
                class_1923 chunk,
                class_3485 templateManager,
                boolean resolvePieces,
                CancellationToken cancellationToken
        ) {
            cancellationToken.throwIfCancellationRequested();
            class_3195.class_7149 generationContext = new class_3195.class_7149(
                    generationRegistryAccess,
                    generator,
                    generator.method_12098(),
                    randomState,
                    templateManager,
                    seed(),
                    chunk,
                    heightAccessor,
                    biome -> structureBiomeRules.matches(structure, biome)
            );
            cancellationToken.throwIfCancellationRequested();
            Optional<class_3195.class_7150> generationStub = structure.comp_349().method_47932(generationContext);
            cancellationToken.throwIfCancellationRequested();
            if (generationStub.isEmpty()) {
                return StructureGenerationCheck.missing();
            }
            class_2338 generationPosition = generationStub.get().comp_571();
            class_2338 markerPosition = generationPosition;
            Optional<Boolean> endCityHasShip = Optional.empty();
            Optional<Boolean> iglooHasBasement = Optional.empty();
            Optional<String> bastionVariant = Optional.empty();
            List<class_2338> blazeSpawnerPositions = List.of();
            boolean piecesResolved = false;
            if (resolvePieces) {
                // Pieces are built under a lock on the template manager when one is supplied, so
                // concurrent checks that share a manager build pieces one at a time.
                try {
                    cancellationToken.throwIfCancellationRequested();
                    class_6624 pieces;
                    if (templateManager == null) {
                        pieces = generationStub.get().method_44019().method_38714();
                    } else {
                        synchronized (templateManager) {
                            pieces = generationStub.get().method_44019().method_38714();
                        }
                    }
                    cancellationToken.throwIfCancellationRequested();
                    piecesResolved = true;
                    // The marker, blaze spawner, bastion and igloo details are derived only when
                    // method_38708() is false. Otherwise the marker stays at the generation
                    // position.
                    if (!pieces.method_38708()) {
                        // For class_3021 structures, the marker stays at the generation position
                        // instead of being moved to the centre-style point of the piece bounds.
                        if (!(structure.comp_349() instanceof class_3021)) {
                            class_3341 bounds = structure.comp_349()
                                    .method_41609(pieces.method_38712());
                            markerPosition = markerPosition(bounds);
                        }
                        // Blaze spawner positions are computed only for structures that pass
                        // method_40225(class_7058.field_37182), and only from
                        // class_3390.class_3402 pieces.
                        if (structure.method_40225(class_7058.field_37182)) {
                            blazeSpawnerPositions = pieces.comp_132().stream()
                                    .peek(piece -> cancellationToken.throwIfCancellationRequested())
                                    .filter(piece -> piece instanceof class_3390.class_3402)
                                    .map(OfflineVanillaBiomeSampler::blazeSpawnerPosition)
                                    .toList();
                        }
                        // The first piece whose pool element matches a known bastion pattern
                        // decides the variant. If none matches, the variant stays empty.
                        if (isBastion(structure)) {
                            bastionVariant = pieces.comp_132().stream()
                                    .peek(piece -> cancellationToken.throwIfCancellationRequested())
                                    .map(OfflineVanillaBiomeSampler::bastionVariant)
                                    .flatMap(Optional::stream)
                                    .findFirst();
                        }
                        // The basement test compares template identity (==) against the manager's
                        // "igloo/bottom" template, so it requires a template manager and is
                        // skipped without one.
                        if (isIgloo(structure) && templateManager != null) {
                            cancellationToken.throwIfCancellationRequested();
                            class_3499 basementTemplate = templateManager.method_15091(
                                    MinecraftIdentifierCompat.withDefaultNamespace("igloo/bottom")
                            );
                            boolean hasBasement = pieces.comp_132().stream()
                                    .peek(piece -> cancellationToken.throwIfCancellationRequested())
                                    .filter(piece -> piece instanceof class_3351.class_3352)
                                    .map(piece -> (class_3351.class_3352) piece)
                                    .anyMatch(piece -> piece.method_41624() == basementTemplate);
                            iglooHasBasement = Optional.of(hasBasement);
                        }
                    }

                    // This check sits outside the method_38708() block, so the ship flag is set
                    // even when that call returns true, provided pieces were built and a manager
                    // exists.
                    if (structure.comp_349() instanceof class_3021 && templateManager != null) {
                        cancellationToken.throwIfCancellationRequested();
                        class_3499 shipTemplate = templateManager.method_15091(
                                MinecraftIdentifierCompat.withDefaultNamespace("end_city/ship")
                        );
                        boolean hasShip = pieces.comp_132().stream()
                                .peek(piece -> cancellationToken.throwIfCancellationRequested())
                                .filter(piece -> piece instanceof class_3342.class_3343)
                                .map(piece -> (class_3342.class_3343) piece)
                                .anyMatch(piece -> piece.method_41624() == shipTemplate);
                        endCityHasShip = Optional.of(hasShip);
                    }
                } catch (CancellationException exception) {
                    throw exception;
                } catch (RuntimeException exception) {
                    if (templateManager != null) {
                        throw exception;
                    }
                    markerPosition = generationPosition;
                    blazeSpawnerPositions = List.of();
                    iglooHasBasement = Optional.empty();
                    bastionVariant = Optional.empty();
                    piecesResolved = false;
                }
            }
            cancellationToken.throwIfCancellationRequested();
            return new StructureGenerationCheck(
                    Optional.of(generationPosition),
                    Optional.of(markerPosition),
                    piecesResolved,
                    endCityHasShip,
                    iglooHasBasement,
                    bastionVariant,
                    blazeSpawnerPositions
            );
        }

        /**
         * Returns the adjusted ring positions of the placement that fall inside the inclusive
         * chunk bounds. A placement count (method_41630) of zero or an inverted range returns an
         * empty list early.
         */
        private List<class_1923> ringPositions(
                class_6880<class_3195> structure,
                class_6871 placement,
                int minChunkX,
                int maxChunkX,
                int minChunkZ,
                int maxChunkZ,
                CancellationToken cancellationToken
        ) {
            cancellationToken.throwIfCancellationRequested();
            if (maxChunkX < minChunkX || maxChunkZ < minChunkZ || placement.method_41630() == 0) {
                return List.of();
            }
            // One candidate list per placement in this context. The concurrent computeIfAbsent
            // builds it once, and later calls for any structure with the same placement reuse it.
            RingPositionCache cache = ringPositions.computeIfAbsent(
                    placement,
                    ignored -> RingPositionCache.create(seed, placement)
            );
            List<class_1923> positions = new ArrayList<>();
            for (RingCandidate candidate : cache.candidates()) {
                cancellationToken.throwIfCancellationRequested();
                // Cheap pre-filter, so the costly biome search runs only for candidates whose
                // adjusted chunk could land in range.
                if (!candidate.canReach(minChunkX, maxChunkX, minChunkZ, maxChunkZ)) {
                    continue;
                }
                class_1923 adjusted = adjustedRingPosition(structure, candidate);
                cancellationToken.throwIfCancellationRequested();
                // The range test is applied to the adjusted chunk, because the biome search can
                // move a candidate into or out of the bounds.
                if (MinecraftChunkPosCompat.x(adjusted) >= minChunkX
                        && MinecraftChunkPosCompat.x(adjusted) <= maxChunkX
                        && MinecraftChunkPosCompat.z(adjusted) >= minChunkZ
                        && MinecraftChunkPosCompat.z(adjusted) <= maxChunkZ) {
                    positions.add(adjusted);
                }
            }
            cancellationToken.throwIfCancellationRequested();
            // The returned list is an immutable copy, in candidate generation order.
            return List.copyOf(positions);
        }

        /**
         * Uses double-checked locking on the candidate's volatile field. The first caller runs the
         * biome search under the candidate's monitor, and later callers return the stored chunk
         * without locking. The stored result is returned on every later call for this candidate.
         */
        private class_1923 adjustedRingPosition(
                class_6880<class_3195> structure,
                RingCandidate candidate
        ) {
            class_1923 cached = candidate.adjusted();
            if (cached != null) {
                return cached;
            }
            synchronized (candidate) {
                cached = candidate.adjusted();
                if (cached != null) {
                    return cached;
                }
                // The search starts at block coordinate class_4076.method_32205(chunk, 8) on each
                // axis and Y 0, with a 112-block radius. It is seeded with the candidate's
                // searchSeed, so repeated runs give the same result.
                Pair<class_2338, class_6880<class_1959>> preferredBiome = generator.method_12098()
                        .method_8762(
                                class_4076.method_32205(candidate.chunkX(), 8),
                                0,
                                class_4076.method_32205(candidate.chunkZ(), 8),
                                RingCandidate.BIOME_SEARCH_RADIUS_BLOCKS,
                                biome ->
                                        structureBiomeRules.matchesRingPreferredBiome(structure, biome),
                                class_5819.method_43049(candidate.searchSeed()),
                                randomState.method_42371()
                        );
                // No matching biome in the radius leaves the candidate at its original chunk.
                // Otherwise the found position is converted back with class_4076.method_18675.
                if (preferredBiome == null) {
                    cached = new class_1923(candidate.chunkX(), candidate.chunkZ());
                } else {
                    class_2338 position = preferredBiome.getFirst();
                    cached = new class_1923(
                            class_4076.method_18675(position.method_10263()),
                            class_4076.method_18675(position.method_10260())
                    );
                }
                candidate.adjusted(cached);
                return cached;
            }
        }

        /**
         * Returns gateway positions for each chunk in the inclusive range whose seeded random
         * draws pass the chance test, that lie outside the central 1024-block radius, and whose
         * final position is in "minecraft:end_highlands". An End context without a found placement
         * returns an empty list.
         */
        private List<class_2338> naturalEndGateways(
                int minChunkX,
                int maxChunkX,
                int minChunkZ,
                int maxChunkZ,
                CancellationToken cancellationToken
        ) {
            cancellationToken.throwIfCancellationRequested();
            if (endGatewayPlacement == null || maxChunkX < minChunkX || maxChunkZ < minChunkZ) {
                return List.of();
            }
            // A single random instance is reused for every chunk. Each chunk calls method_12661
            // and method_12664 on it before drawing anything.
            class_2919 random = new class_2919(new class_6677(0L));
            List<class_2338> positions = new ArrayList<>();
            // The loop counters are long because a bound of Integer.MAX_VALUE would make an int
            // counter overflow and loop forever.
            for (long chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                cancellationToken.throwIfCancellationRequested();
                for (long chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                    cancellationToken.throwIfCancellationRequested();
                    // Chunks whose block range does not fit in an int are skipped, which keeps the
                    // int casts below exact.
                    if (!chunkHasRepresentableBlocks(chunkX) || !chunkHasRepresentableBlocks(chunkZ)) {
                        continue;
                    }
                    int chunkBlockX = (int) (chunkX * 16L);
                    int chunkBlockZ = (int) (chunkZ * 16L);
                    // The order of random calls (decoration seed, feature seeding with
                    // featureIndex and stepIndex, the float draw, x, z and y offsets) determines
                    // every value. Reordering them changes which positions are produced.
                    long decorationSeed = random.method_12661(seed, chunkBlockX, chunkBlockZ);
                    random.method_12664(
                            decorationSeed,
                            endGatewayPlacement.featureIndex(),
                            endGatewayPlacement.stepIndex()
                    );
                    // Most chunks stop here. Only a float draw below 0.0014285714F continues to
                    // the position draws.
                    if (random.method_43057() >= 0.0014285714F) {
                        continue;
                    }

                    int blockX = chunkBlockX + random.method_43048(16);
                    int blockZ = chunkBlockZ + random.method_43048(16);
                    // Skip positions within 1024 blocks of the origin.
                    if (blockX >= -1024 && blockX <= 1024 && blockZ >= -1024 && blockZ <= 1024
                            && ((long) blockX * blockX + (long) blockZ * blockZ) <= (1024L * 1024L)) {
                        continue;
                    }
                    cancellationToken.throwIfCancellationRequested();
                    int surfaceY = generator.method_16397(
                            blockX,
                            blockZ,
                            class_2902.class_2903.field_13197,
                            heightAccessor,
                            randomState
                    );
                    cancellationToken.throwIfCancellationRequested();
                    // Y is placed 3 to 9 blocks above the class_2902.class_2903.field_13197
                    // height, because method_43048(7) returns 0 to 6.
                    int blockY = surfaceY + 3 + random.method_43048(7);
                    if (biomeIdAt(blockX, blockY, blockZ).equals("minecraft:end_highlands")) {
                        positions.add(new class_2338(blockX, blockY, blockZ));
                    }
                }
            }
            cancellationToken.throwIfCancellationRequested();
            return List.copyOf(positions);
        }

        /**
         * Tries the surface height first, then probes every 16 blocks from minY up to but
         * excluding maxY. For example, with minY -64 and maxY 320 it probes Y = -64, -48, ...,
         * 304, which is 24 heights. It stops at the first height whose biome matches.
         */
        private boolean matchesStructureBiome(
                class_6880<class_3195> structure,
                int blockX,
                int blockZ,
                CancellationToken cancellationToken
        ) {
            cancellationToken.throwIfCancellationRequested();
            if (structureBiomeRules.matches(structure, biomeAt(blockX, surfaceY(blockX, blockZ), blockZ))) {
                return true;
            }
            for (int blockY = minY; blockY < maxY; blockY += 16) {
                cancellationToken.throwIfCancellationRequested();
                if (structureBiomeRules.matches(structure, biomeAt(blockX, blockY, blockZ))) {
                    return true;
                }
            }
            cancellationToken.throwIfCancellationRequested();
            return false;
        }
    }

    /**
     * Wraps one Context for repeated sampling of a single tile. endBiomeIds is a plain HashMap
     * with no locking, so concurrent calls on one instance are not coordinated.
     */
    static final class TileSampler {
        private final Context context;
        private final Map<Long, String> endBiomeIds = new HashMap<>();

        private TileSampler(Context context) {
            this.context = context;
        }

        String biomeId(int blockX, int blockY, int blockZ) {
            return context.biomeIdAt(blockX, blockY, blockZ);
        }

        void sampleOverworldSurfaceBiomes(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                String[] biomeIds,
                CancellationToken cancellationToken
        ) {
            context.sampleOverworldSurfaceBiomes(
                    originBlockX,
                    originBlockZ,
                    sampleStep,
                    size,
                    biomeIds,
                    cancellationToken
            );
        }

        /**
         * Looks up a single column through the 3D biomeIdAt at the Y chosen by
         * surfaceBiomeSampleY. The grid method uses surfaceBiomeTarget with the class_4076 source
         * instead.
         */
        String overworldSurfaceBiomeReferenceId(int blockX, int blockZ) {
            if (context.overworldSurfaceBiomeSampler() == null) {
                throw new IllegalStateException("Overworld surface-biome sampling is only available in the Overworld");
            }
            int sampleY = context.overworldSurfaceBiomeSampler().surfaceBiomeSampleY(blockX, blockZ);
            return context.biomeIdAt(blockX, sampleY, blockZ);
        }

        /**
         * Memoizes one id per chunkX and chunkZ key, always sampled at the chunk's method_18688
         * block coordinate and Y 64. Every block that maps to the same chunk values returns the
         * same id.
         */
        String endBiomeId(int blockX, int blockZ) {
            int chunkX = class_4076.method_18675(blockX);
            int chunkZ = class_4076.method_18675(blockZ);
            return endBiomeIds.computeIfAbsent(
                    MinecraftChunkPosCompat.pack(chunkX, chunkZ),
                    ignored -> context.biomeIdAt(
                            class_4076.method_18688(chunkX),
                            64,
                            class_4076.method_18688(chunkZ)
                    )
            );
        }

        boolean endHasTerrain(int blockX, int blockZ) {
            return context.endHasTerrain(blockX, blockZ);
        }

        /**
         * Runs with CancellationToken.NONE, so this call cannot be interrupted.
         */
        void sampleEndTerrain(int originBlockX, int originBlockZ, int sampleStep, int size, byte[] coverage) {
            context.sampleEndTerrain(originBlockX, originBlockZ, sampleStep, size, coverage, CancellationToken.NONE);
        }

        void sampleEndChunkCenterTopology(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                byte[] coverage,
                CancellationToken cancellationToken
        ) {
            context.sampleEndChunkCenterTopology(
                    originBlockX,
                    originBlockZ,
                    sampleStep,
                    size,
                    coverage,
                    cancellationToken
            );
        }

        void sampleEndTopology(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                byte[] coverage,
                CancellationToken cancellationToken
        ) {
            context.sampleEndTopology(
                    originBlockX,
                    originBlockZ,
                    sampleStep,
                    size,
                    coverage,
                    cancellationToken
            );
        }

        /**
         * Caps probes per axis at maximumSamplesPerAxis by grouping pixelScale by pixelScale
         * output cells into one probe at the group's middle. For example, size 256 with a cap of
         * 64 gives scale 4 and 64 probes per axis. When scale is 1 or less, every cell is sampled
         * exactly.
         */
        void sampleEndTopologyPixelated(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                int maximumSamplesPerAxis,
                byte[] coverage,
                CancellationToken cancellationToken
        ) {
            if (sampleStep <= 0 || size <= 0 || maximumSamplesPerAxis <= 0
                    || coverage.length != Math.multiplyExact(size, size)) {
                throw new IllegalArgumentException("Invalid pixelated End topology region");
            }
            int pixelScale = Math.ceilDiv(size, maximumSamplesPerAxis);
            if (pixelScale <= 1) {
                sampleEndTopology(
                        originBlockX,
                        originBlockZ,
                        sampleStep,
                        size,
                        coverage,
                        cancellationToken
                );
                return;
            }

            // Edge groups can be narrower than the scale. For example, size 10 with a cap of 4
            // gives scale 3 and four groups per axis, and the last group starts at sample 9 and
            // covers only one cell.
            int sampledSize = Math.ceilDiv(size, pixelScale);
            for (int sampledZ = 0; sampledZ < sampledSize; sampledZ++) {
                cancellationToken.throwIfCancellationRequested();
                int firstSampleZ = Math.multiplyExact(sampledZ, pixelScale);
                int samplesHigh = Math.min(pixelScale, size - firstSampleZ);
                int blockZ = topologyProbeCoordinate(
                        originBlockZ,
                        sampleStep,
                        firstSampleZ,
                        samplesHigh
                );
                for (int sampledX = 0; sampledX < sampledSize; sampledX++) {
                    int firstSampleX = Math.multiplyExact(sampledX, pixelScale);
                    int samplesWide = Math.min(pixelScale, size - firstSampleX);
                    int blockX = topologyProbeCoordinate(
                            originBlockX,
                            sampleStep,
                            firstSampleX,
                            samplesWide
                    );
                    // One topology lookup per group, copied into every cell of the group row by
                    // row.
                    byte sampledCoverage = context.endTopologyCoverageAt(blockX, blockZ);
                    for (int targetZ = firstSampleZ; targetZ < firstSampleZ + samplesHigh; targetZ++) {
                        int targetRow = targetZ * size;
                        Arrays.fill(
                                coverage,
                                targetRow + firstSampleX,
                                targetRow + firstSampleX + samplesWide,
                                sampledCoverage
                        );
                    }
                }
            }
        }

        /**
         * Returns the block coordinate at the middle of a group of samples, rounded down by
         * integer division. For example, origin 100, step 8, first sample 9 and group size 3 give
         * 100 + 72 + 24 / 2 = 184.
         */
        static int topologyProbeCoordinate(
                int originBlock,
                int sampleStep,
                int firstSample,
                int samplesInGroup
        ) {
            if (sampleStep <= 0 || firstSample < 0 || samplesInGroup <= 0) {
                throw new IllegalArgumentException("Invalid topology probe group");
            }
            int groupOrigin = Math.addExact(
                    originBlock,
                    Math.multiplyExact(firstSample, sampleStep)
            );
            int groupSpan = Math.multiplyExact(samplesInGroup, sampleStep);
            return Math.addExact(groupOrigin, groupSpan / 2);
        }

        void sampleEndBiomes(
                int originBlockX,
                int originBlockZ,
                int sampleStep,
                int size,
                String[] biomeIds,
                CancellationToken cancellationToken
        ) {
            context.sampleEndBiomes(
                    originBlockX,
                    originBlockZ,
                    sampleStep,
                    size,
                    biomeIds,
                    cancellationToken
            );
        }
    }

    /**
     * The marker is whatever method_22874 returns for the bounds computed from the pieces.
     */
    static class_2338 markerPosition(class_3341 bounds) {
        return bounds.method_22874();
    }

    /**
     * For each of the four handled method_14934() constants, x and z are offset 3 or 5 from
     * coordinates of the piece bounds. A null or any other value falls back to the fixed
     * coordinates (3, 5), which are not relative to the bounds. Y is always method_35416() + 5.
     */
    static class_2338 blazeSpawnerPosition(class_3443 piece) {
        class_3341 bounds = piece.method_14935();
        int x;
        int z;
        if (piece.method_14934() == null) {
            x = 3;
            z = 5;
        } else {
            switch (piece.method_14934()) {
                case field_11043 -> {
                    x = bounds.method_35415() + 3;
                    z = bounds.method_35420() - 5;
                }
                case field_11035 -> {
                    x = bounds.method_35415() + 3;
                    z = bounds.method_35417() + 5;
                }
                case field_11039 -> {
                    x = bounds.method_35418() - 5;
                    z = bounds.method_35417() + 3;
                }
                case field_11034 -> {
                    x = bounds.method_35415() + 5;
                    z = bounds.method_35417() + 3;
                }
                default -> {
                    x = 3;
                    z = 5;
                }
            }
        }
        return new class_2338(x, bounds.method_35416() + 5, z);
    }

    /**
     * Matches substrings of the pool element's toString(), checked in the order shown, and the
     * first hit wins. Pieces that are not class_3790 have no variant.
     */
    static Optional<String> bastionVariant(class_3443 piece) {
        if (!(piece instanceof class_3790 poolPiece)) {
            return Optional.empty();
        }
        String element = poolPiece.method_16644().toString();
        if (element.contains("minecraft:bastion/units/air_base")) {
            return Optional.of("bastion_housing");
        }
        if (element.contains("minecraft:bastion/hoglin_stable/air_base")) {
            return Optional.of("bastion_hoglin_stable");
        }
        if (element.contains("minecraft:bastion/treasure/big_air_full")) {
            return Optional.of("bastion_treasure");
        }
        if (element.contains("minecraft:bastion/bridge/starting_pieces/entrance_base")) {
            return Optional.of("bastion_bridge");
        }
        return Optional.empty();
    }

    /**
     * Holders without a registry key compare as false, so unregistered structures are never
     * treated as bastions.
     */
    private static boolean isBastion(class_6880<class_3195> structure) {
        return structure.method_40230()
                .map(MinecraftIdentifierCompat::resourceKeyId)
                .map("minecraft:bastion_remnant"::equals)
                .orElse(false);
    }

    /**
     * Same key-id comparison as isBastion. An unregistered holder is never an igloo.
     */
    private static boolean isIgloo(class_6880<class_3195> structure) {
        return structure.method_40230()
                .map(MinecraftIdentifierCompat::resourceKeyId)
                .map("minecraft:igloo"::equals)
                .orElse(false);
    }

    /**
     * Outcome of one structure check. position is empty only in missing(), and markerPosition
     * equals position unless piece resolution moved it.
     */
    record StructureGenerationCheck(
            Optional<class_2338> position,
            Optional<class_2338> markerPosition,
            boolean piecesResolved,
            Optional<Boolean> endCityHasShip,
            Optional<Boolean> iglooHasBasement,
            Optional<String> bastionVariant,
            List<class_2338> blazeSpawnerPositions
    ) {
        /**
         * List.copyOf makes the list immutable and throws on a null list or null elements.
         */
        StructureGenerationCheck {
            blazeSpawnerPositions = List.copyOf(blazeSpawnerPositions);
        }

        /**
         * Result for a chunk where the structure produced no generation stub.
         */
        private static StructureGenerationCheck missing() {
            return new StructureGenerationCheck(
                    Optional.empty(),
                    Optional.empty(),
                    false,
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    List.of()
            );
        }
    }

    /**
     * One ring placement slot in chunk coordinates, plus the seed for its biome search. adjusted
     * is filled once and then reused; volatile lets unsynchronized readers see the value published
     * under the candidate's monitor.
     */
    private static final class RingCandidate {
        private static final int BIOME_SEARCH_RADIUS_BLOCKS = 112;
        /**
         * 112 / 16 = 7 chunks, the margin canReach adds around each candidate.
         */
        private static final int BIOME_SEARCH_RADIUS_CHUNKS =
                BIOME_SEARCH_RADIUS_BLOCKS / 16;

        private final int chunkX;
        private final int chunkZ;
        private final long searchSeed;
        private volatile class_1923 adjusted;

        private RingCandidate(int chunkX, int chunkZ, long searchSeed) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.searchSeed = searchSeed;
        }

        private int chunkX() {
            return chunkX;
        }

        private int chunkZ() {
            return chunkZ;
        }

        private long searchSeed() {
            return searchSeed;
        }

        private class_1923 adjusted() {
            return adjusted;
        }

        /**
         * Null is rejected so that a null field always means "not yet computed".
         */
        private void adjusted(class_1923 position) {
            adjusted = Objects.requireNonNull(position, "position");
        }

        /**
         * The long widening keeps the margin arithmetic from overflowing when the bounds are
         * Integer.MIN_VALUE and MAX_VALUE. For example, candidate chunk 100 with minChunkX 105
         * still passes, since 107 >= 105.
         */
        private boolean canReach(int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
            // The preferred-biome search is measured in blocks, while the ring
            // centre is a chunk coordinate. Expand by whole chunks so a
            // candidate is not rejected while an adjusted chunk around it
            // could still fall inside the range.
            return chunkX + (long) BIOME_SEARCH_RADIUS_CHUNKS >= minChunkX
                    && chunkX - (long) BIOME_SEARCH_RADIUS_CHUNKS <= maxChunkX
                    && chunkZ + (long) BIOME_SEARCH_RADIUS_CHUNKS >= minChunkZ
                    && chunkZ - (long) BIOME_SEARCH_RADIUS_CHUNKS <= maxChunkZ;
        }
    }

    /**
     * Immutable list of ring candidates for one seed and placement, in placement order.
     */
    private record RingPositionCache(List<RingCandidate> candidates) {
        private RingPositionCache {
            candidates = List.copyOf(candidates);
        }

        /**
         * Generates the candidates from a random seeded with the world seed. The draws are one
         * start angle, then per candidate a distance jitter double and a long search seed, plus a
         * ring angle jump after each full ring. Reordering these draws changes every later
         * candidate.
         */
        private static RingPositionCache create(long seed, class_6871 placement) {
            if (placement.method_41630() == 0) {
                return new RingPositionCache(List.of());
            }
            class_5819 random = class_5819.method_43049(seed);
            double angle = random.method_43058() * Math.PI * 2.0D;
            int spread = placement.method_41628();
            int placedInRing = 0;
            int ring = 0;
            List<RingCandidate> candidates = new ArrayList<>(placement.method_41630());
            for (int index = 0; index < placement.method_41630(); index++) {
                // For example, with method_41627() = 32, ring 0 and a jitter draw of 0.5, the
                // distance is 4 * 32 = 128 chunks. Each later ring adds 6 * 32 = 192.
                double distance = 4.0D * placement.method_41627()
                        + placement.method_41627() * ring * 6.0D
                        + (random.method_43058() - 0.5D)
                        * placement.method_41627()
                        * 2.5D;
                // Polar to chunk coordinates, rounded to the nearest chunk.
                int candidateChunkX = (int) Math.round(Math.cos(angle) * distance);
                int candidateChunkZ = (int) Math.round(Math.sin(angle) * distance);
                candidates.add(new RingCandidate(
                        candidateChunkX,
                        candidateChunkZ,
                        random.method_43055()
                ));
                angle += Math.PI * 2.0D / spread;
                placedInRing++;
                // After a full ring the spread grows and is clamped to the candidates still left.
                // For example, with spread 3 and count 10, ring 0 holds indices 0 to 2, then
                // spread becomes 3 + 6 / 2 = 6 for indices 3 to 8, then 6 + 12 / 3 = 10 clamped to
                // 10 - 8 = 2.
                if (placedInRing == spread) {
                    ring++;
                    placedInRing = 0;
                    spread += 2 * spread / (ring + 1);
                    spread = Math.min(spread, placement.method_41630() - index);
                    angle += random.method_43058() * Math.PI * 2.0D;
                }
            }
            return new RingPositionCache(candidates);
        }
    }

    /**
     * Map key for CONTEXTS. Record equality combines all four components, with bindings compared
     * by reference through BindingIdentity.
     */
    private record ContextKey(
            GenerationSemanticsId dimensionSemantics,
            BindingIdentity bindingIdentity,
            long seed,
            WorldDimension dimension
    ) {
    }

    /**
     * Overrides record equality to use reference identity and the identity hash, so two distinct
     * binding objects never share a cached Context even if they would compare equal.
     */
    private record BindingIdentity(Object value) {
        private BindingIdentity {
            Objects.requireNonNull(value, "value");
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof BindingIdentity identity
                    && value == identity.value;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(value);
        }
    }

    /**
     * Hot-cache snapshot holding the raw identity object so context() can compare it with ==.
     */
    private record CachedContext(
            GenerationSemanticsId dimensionSemantics,
            Object bindingIdentity,
            long seed,
            WorldDimension dimension,
            Context context
    ) {
    }

    /**
     * Step index and feature index used to seed the per-chunk feature random in
     * naturalEndGateways.
     */
    private record EndGatewayPlacement(int stepIndex, int featureIndex) {
    }

    /**
     * Looks up the "end_gateway_return" entry in the class_7924.field_41245 registry. It builds
     * the ordered step lists with class_7510.method_44210 over the generator's method_28443()
     * biomes and returns the first step containing that entry. Null makes naturalEndGateways
     * return an empty list.
     */
    private static EndGatewayPlacement findEndGatewayPlacement(
            class_2794 generator,
            class_7225.class_7874 vanillaRegistries
    ) {
        class_6796 gateway = vanillaRegistries.method_46762(class_7924.field_41245)
                .method_46747(class_5321.method_29179(
                        class_7924.field_41245,
                        MinecraftIdentifierCompat.withDefaultNamespace("end_gateway_return")
                ))
                .comp_349();
        List<class_7510.class_6827> steps = class_7510.method_44210(
                List.copyOf(generator.method_12098().method_28443()),
                biome -> biome.comp_349().method_30970().method_30983(),
                true
        );
        for (int stepIndex = 0; stepIndex < steps.size(); stepIndex++) {
            int featureIndex = steps.get(stepIndex).comp_303().indexOf(gateway);
            if (featureIndex >= 0) {
                return new EndGatewayPlacement(stepIndex, featureIndex);
            }
        }
        return null;
    }

    /**
     * True when all 16 block coordinates of the chunk fit in an int. For example, chunk 134217727
     * starts at block 2147483632 and passes, while chunk 134217728 would start past
     * Integer.MAX_VALUE and fails.
     */
    private static boolean chunkHasRepresentableBlocks(long chunkCoordinate) {
        long minBlock = chunkCoordinate * 16L;
        return minBlock >= Integer.MIN_VALUE && minBlock + 15L <= Integer.MAX_VALUE;
    }
}
