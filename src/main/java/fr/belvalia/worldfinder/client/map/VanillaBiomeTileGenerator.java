/*
 * Fills one square biome tile by sampling a vanilla biome source for the key's seed and dimension,
 * then coloring each sample through VanillaBiomePalette. Construction checks that the sampler's
 * biome profile and generation semantics match the native contract, and each generate call checks
 * the key's worldgen profile again before sampling. End tiles use bulk biome sampling plus an
 * island-topology pass that fills a terrain-coverage array. Overworld surface tiles use bulk
 * surface sampling, and every other case samples one biome per pixel at the key's fixed Y.
 * Cancellation is polled between rows and once more before the tile is built.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;
import fr.belvalia.worldfinder.api.world.CancellationToken;
import fr.belvalia.worldfinder.api.world.TerrainCoverageResolution;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.common.map.BiomeTile;
import fr.belvalia.worldfinder.common.map.BiomeTileGenerator;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;
import fr.belvalia.worldfinder.common.worldgen.BiomeGenerationProfile;
import fr.belvalia.worldfinder.common.worldgen.GenerationSemanticsId;
import fr.belvalia.worldfinder.common.worldgen.NativeWorldgenContract;

import java.util.Objects;

/** Generates biome tiles from an isolated vanilla biome source. */
public final class VanillaBiomeTileGenerator implements BiomeTileGenerator {
    /**
     * Beyond this sample step, one direct End-noise evaluation per image pixel is both smooth
     * and unnecessarily expensive. Lower steps evaluate sixteen-block relief anchors instead.
     */
    static final int MIN_DIRECT_END_TOPOLOGY_SAMPLE_STEP = 16;
    /**
     * Forty-eight terrain columns per axis are sufficient at low zoom and bound each native,
     * cancellable sampling operation much more tightly than a full high-resolution End tile.
     */
    static final int MAX_END_TOPOLOGY_SAMPLES_PER_AXIS = 48;

    private final BiomeGenerationProfile biomeProfile;
    private final NativeWorldgenContract nativeContract;
    private final OfflineVanillaBiomeSampler sampler;

    /**
     * Takes the profile, contract and sampler from MinecraftGenerationRuntime.current(), so the
     * runtime must be available when this constructor runs.
     */
    public VanillaBiomeTileGenerator() {
        this(MinecraftGenerationRuntime.current());
    }

    private VanillaBiomeTileGenerator(MinecraftGenerationRuntime runtime) {
        this(runtime.biomeProfile(), runtime.nativeContract(), runtime.biomeSampler());
    }

    /**
     * Derives an exact-vanilla contract from the sampler's own Minecraft version. The sampler is
     * null-checked here because its bindings are read before the main constructor runs.
     */
    public VanillaBiomeTileGenerator(
            BiomeGenerationProfile biomeProfile, OfflineVanillaBiomeSampler sampler
    ) {
        this(
                biomeProfile,
                NativeWorldgenContract.exactVanilla(
                        Objects.requireNonNull(sampler, "sampler").bindings().minecraftVersion()
                ),
                sampler
        );
    }

    public VanillaBiomeTileGenerator(
            BiomeGenerationProfile biomeProfile,
            NativeWorldgenContract nativeContract,
            OfflineVanillaBiomeSampler sampler
    ) {
        this.biomeProfile = Objects.requireNonNull(biomeProfile, "biomeProfile");
        this.nativeContract = Objects.requireNonNull(nativeContract, "nativeContract");
        this.sampler = Objects.requireNonNull(sampler, "sampler");
        // A sampler built for another biome profile is rejected once at construction rather than
        // on each tile.
        if (!biomeProfile.equals(sampler.biomeProfile())) {
            throw new IllegalArgumentException("Generator and sampler biome profiles must match");
        }
        // Semantics are resolved for the vanilla "minecraft:normal" profile at the contract's
        // compiled version and must be the ones the sampler reports.
        GenerationSemanticsId contractSemantics = nativeContract.requireSemantics(
                WorldgenProfile.vanilla(nativeContract.compiledAgainstVersion(), "minecraft:normal")
        );
        if (!contractSemantics.equals(sampler.semanticsId())) {
            throw new IllegalArgumentException("Generator contract and sampler semantics must match");
        }
    }

    public BiomeGenerationProfile biomeProfile() {
        return biomeProfile;
    }

    /**
     * Package-private check that delegates to the native contract without touching the sampler.
     */
    boolean supports(WorldgenProfile profile) {
        return nativeContract.supports(profile);
    }

    @Override
    public BiomeTile generate(BiomeTileKey key) {
        return generate(key, CancellationToken.NONE);
    }

    @Override
    public BiomeTile generate(BiomeTileKey key, CancellationToken cancellationToken) {
        cancellationToken.throwIfCancellationRequested();
        // If the key's profile resolves to semantics other than the sampler's, the call fails with
        // IllegalStateException before any arrays are allocated.
        GenerationSemanticsId requestedSemantics = nativeContract.requireSemantics(key.worldgenProfile());
        if (!requestedSemantics.equals(sampler.semanticsId())) {
            throw new IllegalStateException(
                    "Native biome contract selected semantics not owned by the sampler"
            );
        }
        int tileSize = key.tileSize();
        int sampleStep = key.sampleStep();
        // The arrays are row-major: pixel (x, z) lives at z * tileSize + x, so a 256-pixel tile
        // needs 65,536 entries.
        int[] colors = new int[tileSize * tileSize];
        String[] biomeIds = new String[colors.length];
        // Only End tiles carry terrain coverage. Leaving it null selects the three-argument
        // BiomeTile constructor at the end, where the UNKNOWN resolution below goes unused.
        byte[] terrainCoverage = key.dimension() == WorldDimension.END
                ? new byte[colors.length]
                : null;
        TerrainCoverageResolution coverageResolution = TerrainCoverageResolution.UNKNOWN;
        int originX = key.originBlockX();
        int originZ = key.originBlockZ();
        // One tile sampler, bound to the key's seed and dimension, serves every sampling call
        // below.
        OfflineVanillaBiomeSampler.TileSampler tileSampler =
                sampler.tileSampler(key.seed(), key.dimension());
        if (key.dimension() == WorldDimension.END) {
            tileSampler.sampleEndBiomes(
                    originX, originZ, sampleStep, tileSize, biomeIds, cancellationToken
            );
            for (int z = 0; z < tileSize; z++) {
                cancellationToken.throwIfCancellationRequested();
                int row = z * tileSize;
                for (int x = 0; x < tileSize; x++) {
                    int index = row + x;
                    colors[index] = VanillaBiomePalette.color(biomeIds[index]);
                }
            }
            // Steps below 16 blocks, for example 4, use chunk-center relief anchors. A step of 16
            // or more, for example 32, takes the pixelated path, capped at 48 samples per axis.
            if (sampleStep < MIN_DIRECT_END_TOPOLOGY_SAMPLE_STEP) {
                tileSampler.sampleEndChunkCenterTopology(
                        originX,
                        originZ,
                        sampleStep,
                        tileSize,
                        terrainCoverage,
                        cancellationToken
                );
            } else {
                tileSampler.sampleEndTopologyPixelated(
                        originX,
                        originZ,
                        sampleStep,
                        tileSize,
                        MAX_END_TOPOLOGY_SAMPLES_PER_AXIS,
                        terrainCoverage,
                        cancellationToken
                );
            }
            coverageResolution = TerrainCoverageResolution.END_ISLAND_TOPOLOGY;
        } else if (
                key.dimension() == WorldDimension.OVERWORLD
                        && key.samplingMode() == BiomeSamplingMode.SURFACE
        ) {
            tileSampler.sampleOverworldSurfaceBiomes(
                    originX, originZ, sampleStep, tileSize, biomeIds, cancellationToken
            );
            for (int z = 0; z < tileSize; z++) {
                cancellationToken.throwIfCancellationRequested();
                int row = z * tileSize;
                for (int x = 0; x < tileSize; x++) {
                    int index = row + x;
                    colors[index] = VanillaBiomePalette.color(biomeIds[index]);
                }
            }
        } else {
            int sampleY = key.sampleY();
            for (int z = 0; z < tileSize; z++) {
                cancellationToken.throwIfCancellationRequested();
                // Each pixel stands for one block column spaced sampleStep apart. With originX 256
                // and step 4, pixel x = 10 samples blockX 296.
                int blockZ = originZ + z * sampleStep;
                int row = z * tileSize;
                for (int x = 0; x < tileSize; x++) {
                    int blockX = originX + x * sampleStep;
                    String biomeId = tileSampler.biomeId(blockX, sampleY, blockZ);
                    int index = row + x;
                    biomeIds[index] = biomeId;
                    colors[index] = VanillaBiomePalette.color(biomeId);
                }
            }
        }
        // A cancellation that arrives during the last row or during coloring still discards the
        // tile instead of returning it.
        cancellationToken.throwIfCancellationRequested();
        return terrainCoverage == null
                ? new BiomeTile(key, colors, biomeIds)
                : new BiomeTile(key, colors, biomeIds, terrainCoverage, coverageResolution);
    }
}
