package fr.belvalia.worldfinder.common.addon;

import fr.belvalia.worldfinder.api.world.BiomeQuery;
import fr.belvalia.worldfinder.api.world.BiomeRegion;
import fr.belvalia.worldfinder.api.world.BiomeRegionQuery;
import fr.belvalia.worldfinder.api.world.ResolverResult;
import fr.belvalia.worldfinder.api.world.WorldgenCapability;
import fr.belvalia.worldfinder.api.world.WorldgenContext;
import fr.belvalia.worldfinder.api.world.WorldgenResolver;

import java.util.List;
import java.util.Objects;

/**
 * Asks the add-on resolvers for biomes in registration order; the first handled result wins.
 */
public final class AddonBiomeResolverChain {
    private final List<WorldgenResolver> resolvers;
    private final AddonIssueReporter reporter;

    public AddonBiomeResolverChain(List<WorldgenResolver> resolvers, AddonIssueReporter reporter) {
        this.resolvers = List.copyOf(resolvers);
        this.reporter = Objects.requireNonNull(reporter, "reporter");
    }

    /** Opens the session that serves one tile: its regional attempt and all its point queries. */
    public TileSession openTileSession(WorldgenContext context) {
        Objects.requireNonNull(context, "context");
        return new TileSession(new ResolverSession(resolvers, reporter));
    }

    /**
     * A resolver that throws is reported once and not asked again for the rest of the tile.
     */
    public static final class TileSession {
        private final ResolverSession session;

        private TileSession(ResolverSession session) {
            this.session = session;
        }

        public ResolverResult<BiomeRegion> resolveBiomeRegion(BiomeRegionQuery query) {
            return session.resolve(WorldgenCapability.REGION_BIOMES, AddonIssue.Operation.BIOME_REGION_RESOLUTION,
                    resolver -> resolver.resolveBiomeRegion(query));
        }

        public ResolverResult<String> resolveBiome(BiomeQuery query) {
            return session.resolve(WorldgenCapability.POINT_BIOMES, AddonIssue.Operation.BIOME_RESOLUTION,
                    resolver -> resolver.resolveBiome(query));
        }
    }
}
