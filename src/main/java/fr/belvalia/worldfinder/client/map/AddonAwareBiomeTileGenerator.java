/*
 * Builds biome overlay tiles in up to three stages: the whole tile is first offered to addon
 * resolvers as one region; if none handles it, the native generator's tile becomes the base and
 * addons may override single samples; with no resolvers at all the native tile is returned as is.
 * The resolver and biome-catalog suppliers are read again for every tile, so registry changes only
 * affect later tiles. One tile session from the resolver chain serves both the regional query and
 * all point queries of a tile. Sample colors come from addon biome targets first and from the
 * vanilla palette otherwise.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.api.world.BiomeQuery;
import fr.belvalia.worldfinder.api.world.BiomeRegion;
import fr.belvalia.worldfinder.api.world.BiomeRegionQuery;
import fr.belvalia.worldfinder.api.world.CancellationToken;
import fr.belvalia.worldfinder.api.world.ResolverResult;
import fr.belvalia.worldfinder.api.world.TerrainCoverageResolution;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenContext;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.api.world.WorldgenResolver;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.common.addon.AddonBiomeResolverChain;
import fr.belvalia.worldfinder.common.addon.AddonIssueReporter;
import fr.belvalia.worldfinder.common.addon.WorldFinderAddons;
import fr.belvalia.worldfinder.common.map.BiomeTile;
import fr.belvalia.worldfinder.common.map.BiomeTileGenerator;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Applies addon biome resolvers to per-pixel overlay textures and preserves regional output. */
public final class AddonAwareBiomeTileGenerator implements BiomeTileGenerator {
    /** Logger used for issues reported by addon resolvers. */
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/Biomes");

    /** Native point sampler used as fallback. */
    private final BiomeTileGenerator vanillaGenerator;

    /** Identifies profile families for which the native surface sampler may contribute coverage. */
    private final Predicate<WorldgenProfile> nativeProfileSupport;

    /** Re-read for every tile so lifecycle changes affect only subsequent tiles. */
    private final Supplier<List<WorldgenResolver>> resolverSupplier;

    /** Biome catalog plus addon display colors. */
    private final Supplier<List<BiomeSearchTarget>> biomeTargetSupplier;

    /**
     * Takes the native generator from the current Minecraft generation runtime, while the two
     * lambdas defer reading the addon registry until each tile is generated.
     */
    public AddonAwareBiomeTileGenerator() {
        this(
                MinecraftGenerationRuntime.current().biomeTileGenerator(),
                () -> WorldFinderAddons.registry().resolvers(),
                () -> WorldFinderAddons.registry().biomes()
        );
    }

    /** Uses the live addon registry while preserving an injected point fallback. */
    public AddonAwareBiomeTileGenerator(BiomeTileGenerator vanillaGenerator) {
        this(
                vanillaGenerator,
                () -> WorldFinderAddons.registry().resolvers(),
                () -> WorldFinderAddons.registry().biomes()
        );
    }

    /** Creates the generator from injectable vanilla and addon suppliers. */
    AddonAwareBiomeTileGenerator(BiomeTileGenerator vanillaGenerator,
                                 Supplier<List<WorldgenResolver>> resolverSupplier,
                                 Supplier<List<BiomeSearchTarget>> biomeTargetSupplier) {
        // Derives native profile support from the generator's concrete type, so the predicate is
        // never passed in directly here.
        this(
                vanillaGenerator,
                nativeProfileSupport(vanillaGenerator),
                resolverSupplier,
                biomeTargetSupplier
        );
    }

    /** Lets callers supply a profile-support predicate without constructing a Minecraft runtime. */
    AddonAwareBiomeTileGenerator(BiomeTileGenerator vanillaGenerator,
                                 Predicate<WorldgenProfile> nativeProfileSupport,
                                 Supplier<List<WorldgenResolver>> resolverSupplier,
                                 Supplier<List<BiomeSearchTarget>> biomeTargetSupplier) {
        this.vanillaGenerator = Objects.requireNonNull(vanillaGenerator, "vanillaGenerator");
        this.nativeProfileSupport =
                Objects.requireNonNull(nativeProfileSupport, "nativeProfileSupport");
        this.resolverSupplier = Objects.requireNonNull(resolverSupplier, "resolverSupplier");
        this.biomeTargetSupplier =
                Objects.requireNonNull(biomeTargetSupplier, "biomeTargetSupplier");
    }

    /** Extracts support from the concrete native generator when one exists. */
    private static Predicate<WorldgenProfile> nativeProfileSupport(BiomeTileGenerator generator) {
        // Only the vanilla generator can report profile support. For any other generator the
        // predicate rejects every profile, so regional End tiles are never given native coverage.
        if (generator instanceof VanillaBiomeTileGenerator nativeGenerator) {
            return nativeGenerator::supports;
        }
        return ignored -> false;
    }

    /** Produces a tile without cancellation. */
    @Override
    public BiomeTile generate(BiomeTileKey key) {
        return generate(key, CancellationToken.NONE);
    }

    /** Produces one background tile through regional-first, point-addon, native-fallback sequencing. */
    @Override
    public BiomeTile generate(BiomeTileKey key, CancellationToken cancellationToken) {
        // Checks for cancellation before reading suppliers or building any query.
        cancellationToken.throwIfCancellationRequested();
        // Takes a snapshot so the resolver list stays fixed for the whole tile. List.copyOf also
        // throws on null elements.
        List<WorldgenResolver> resolvers = List.copyOf(resolverSupplier.get());
        // With no resolvers, the native tile is returned unchanged and no context or chain is
        // created.
        if (resolvers.isEmpty()) {
            return vanillaGenerator.generate(key, cancellationToken);
        }
        WorldgenContext context = new WorldgenContext(
                key.seed(),
                key.dimension(),
                key.worldgenProfile(),
                key.integratedServer(),
                key.resolverAttributes()
        );
        // Each issue an addon reports is logged as a warning together with its failure.
        AddonIssueReporter reporter = issue ->
                LOGGER.warn(issue.message(), issue.failure());
        AddonBiomeResolverChain chain = new AddonBiomeResolverChain(resolvers, reporter);
        // The same session carries the regional query below and every point query in
        // applyPointResolvers.
        AddonBiomeResolverChain.TileSession session = chain.openTileSession(context);
        // The region spans tileSize by tileSize samples starting at the tile origin, spaced
        // sampleStep blocks apart. For example, tileSize 128 with step 4 covers 512 by 512 blocks.
        BiomeRegionQuery regionQuery = new BiomeRegionQuery(
                context,
                key.originBlockX(),
                key.originBlockZ(),
                key.tileSize(),
                key.tileSize(),
                key.sampleStep(),
                key.sampleY(),
                key.samplingMode(),
                cancellationToken
        );
        ResolverResult<BiomeRegion> regional = session.resolveBiomeRegion(regionQuery);
        // A handled regional result replaces native sampling entirely. The native generator is
        // then called again only to borrow End coverage.
        if (regional.handled()) {
            return regionalTile(key, regional.value(), cancellationToken);
        }

        // No resolver handled the region, so the native tile serves as the base that point
        // resolvers may overwrite.
        BiomeTile vanilla = vanillaGenerator.generate(key, cancellationToken);
        return applyPointResolvers(key, context, vanilla, session, cancellationToken);
    }

    /** Converts one regional result into pixel colors and an optional coverage image. */
    private BiomeTile regionalTile(BiomeTileKey key,
                                   BiomeRegion region,
                                   CancellationToken cancellationToken) {
        // Array sizes follow the region's own width and height, not the key's tile size.
        int sampleCount = region.width() * region.height();
        int[] colors = new int[sampleCount];
        String[] biomeIds = new String[sampleCount];
        Map<String, Integer> addonColors = addonColors();
        for (int z = 0; z < region.height(); z++) {
            cancellationToken.throwIfCancellationRequested();
            for (int x = 0; x < region.width(); x++) {
                // Row-major index: with width 128, x 5 and z 2 give 2 * 128 + 5 = 261.
                int index = z * region.width() + x;
                String biomeId = region.biomeIdAt(x, z);
                biomeIds[index] = biomeId;
                // An addon color wins over the palette. getOrDefault still evaluates the palette
                // lookup for every sample.
                colors[index] = addonColors.getOrDefault(biomeId, VanillaBiomePalette.color(biomeId));
            }
        }
        // The copy may be null when the regional result carries no terrain coverage.
        byte[] coverage = region.copyTerrainCoverage();
        TerrainCoverageResolution coverageResolution = region.terrainCoverageResolution();
        // The fallback applies only when three conditions all hold: coverage is missing, the
        // dimension is the End, and the native generator supports the key's profile.
        if (coverage == null
                && key.dimension() == WorldDimension.END
                && nativeProfileSupport.test(key.worldgenProfile())) {
            // Borrow the native End coverage when the regional result provides none.
            BiomeTile vanilla = vanillaGenerator.generate(key, cancellationToken);
            // If the native tile also lacks coverage, the tile is built without it.
            if (vanilla.hasTerrainCoverage()) {
                coverage = vanilla.terrainCoverage();
                coverageResolution = vanilla.terrainCoverageResolution();
            }
        }
        return new BiomeTile(key, colors, biomeIds, coverage, coverageResolution);
    }

    /** Applies per-sample addons on top of the reused vanilla base. */
    private BiomeTile applyPointResolvers(BiomeTileKey key,
                                          WorldgenContext context,
                                          BiomeTile vanilla,
                                          AddonBiomeResolverChain.TileSession session,
                                          CancellationToken cancellationToken) {
        // Starts from the native tile's colors and ids. Only samples an addon handles are
        // overwritten, and all others keep their native values.
        int[] colors = vanilla.colors();
        String[] biomeIds = vanilla.biomeIds();
        Map<String, Integer> addonColors = addonColors();
        for (int z = 0; z < key.tileSize(); z++) {
            cancellationToken.throwIfCancellationRequested();
            // The exact operations throw ArithmeticException instead of wrapping on overflow. For
            // example, origin -1024, z 3 and step 16 give -976.
            int blockZ = Math.addExact(key.originBlockZ(), Math.multiplyExact(z, key.sampleStep()));
            for (int x = 0; x < key.tileSize(); x++) {
                int blockX = Math.addExact(key.originBlockX(), Math.multiplyExact(x, key.sampleStep()));
                ResolverResult<String> result = session.resolveBiome(new BiomeQuery(
                        context,
                        blockX,
                        key.sampleY(),
                        blockZ,
                        key.samplingMode()
                ));
                // Unhandled samples keep the native biome and color.
                if (result.handled()) {
                    int index = z * key.tileSize() + x;
                    String biomeId = result.value();
                    biomeIds[index] = biomeId;
                    colors[index] = addonColors.getOrDefault(biomeId, VanillaBiomePalette.color(biomeId));
                }
            }
        }
        // Coverage is passed on only when the native tile reports it; otherwise null is stored.
        byte[] coverage = vanilla.hasTerrainCoverage() ? vanilla.terrainCoverage() : null;
        return new BiomeTile(key, colors, biomeIds, coverage, vanilla.terrainCoverageResolution());
    }

    /** Pre-indexes active addon colors once for the whole tile. */
    private Map<String, Integer> addonColors() {
        // Built once per tile. When two targets share an id, the later one in the list overwrites
        // the earlier color.
        Map<String, Integer> colors = new HashMap<>();
        for (BiomeSearchTarget target : biomeTargetSupplier.get()) {
            colors.put(target.id(), target.argbColor());
        }
        return colors;
    }
}
