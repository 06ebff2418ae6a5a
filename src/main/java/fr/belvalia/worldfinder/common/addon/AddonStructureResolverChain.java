package fr.belvalia.worldfinder.common.addon;

import fr.belvalia.worldfinder.api.world.ResolverResult;
import fr.belvalia.worldfinder.api.world.StructureQuery;
import fr.belvalia.worldfinder.api.world.StructureResult;
import fr.belvalia.worldfinder.api.world.WorldgenCapability;
import fr.belvalia.worldfinder.api.world.WorldgenContext;
import fr.belvalia.worldfinder.api.world.WorldgenResolver;

import java.util.List;
import java.util.Objects;

/**
 * Asks the add-on resolvers for structures in registration order; the first handled result wins.
 */
public final class AddonStructureResolverChain {
    private final List<WorldgenResolver> resolvers;
    private final AddonIssueReporter reporter;

    public AddonStructureResolverChain(List<WorldgenResolver> resolvers, AddonIssueReporter reporter) {
        this.resolvers = List.copyOf(resolvers);
        this.reporter = Objects.requireNonNull(reporter, "reporter");
    }

    /** Opens the session that serves one scan cell, across all of its targets. */
    public ScanSession openScanSession(WorldgenContext context) {
        Objects.requireNonNull(context, "context");
        return new ScanSession(new ResolverSession(resolvers, reporter));
    }

    /**
     * A resolver that throws is reported once and not asked again in this session; the session
     * then reports {@link #failureObserved()} so the cell's result is known to be incomplete.
     */
    public static final class ScanSession {
        private final ResolverSession session;

        private ScanSession(ResolverSession session) {
            this.session = session;
        }

        public ResolverResult<List<StructureResult>> resolveStructures(StructureQuery query) {
            return session.resolve(WorldgenCapability.STRUCTURES,
                    AddonIssue.Operation.STRUCTURE_RESOLUTION, resolver -> {
                        ResolverResult<List<StructureResult>> answer = resolver.resolveStructures(query);
                        // A null list or null entry is the resolver's fault, caught like a throw.
                        return answer.handled() ? ResolverResult.handled(List.copyOf(answer.value())) : answer;
                    });
        }

        public boolean failureObserved() {
            return session.failureObserved();
        }
    }
}
