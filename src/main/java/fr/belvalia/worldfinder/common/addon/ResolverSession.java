/*
 * Asks resolvers in list order for one answer and returns the first handled result, remembering
 * within the session which resolvers threw so later calls skip them. A chain opens one session per
 * scan cell and calls resolve for each target; failureObserved then tells whether any resolver was
 * dropped.
 */
package fr.belvalia.worldfinder.common.addon;

import fr.belvalia.worldfinder.api.world.ResolverResult;
import fr.belvalia.worldfinder.api.world.WorldgenCapability;
import fr.belvalia.worldfinder.api.world.WorldgenResolver;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/** The resolver loop shared by the biome and structure chains, with the failures of one session. */
final class ResolverSession {
    private final List<WorldgenResolver> resolvers;
    private final AddonIssueReporter reporter;
    /** Indexes of the resolvers that threw in this session. */
    private final Set<Integer> failed = new HashSet<>();

    ResolverSession(List<WorldgenResolver> resolvers, AddonIssueReporter reporter) {
        this.resolvers = resolvers;
        this.reporter = reporter;
    }

    <T> ResolverResult<T> resolve(WorldgenCapability capability, AddonIssue.Operation operation,
                                  Function<WorldgenResolver, ResolverResult<T>> call) {
        for (int index = 0; index < resolvers.size(); index++) {
            if (failed.contains(index)) {
                continue;
            }
            WorldgenResolver resolver = resolvers.get(index);
            try {
                // Inside the try, so a resolver whose capabilities() throws is dropped too.
                if (!resolver.capabilities().contains(capability)) {
                    continue;
                }
                // A null result counts as a failure, like a throw.
                ResolverResult<T> result = Objects.requireNonNull(call.apply(resolver), "resolver result");
                if (result.handled()) {
                    return result;
                }
            } catch (Throwable failure) {
                // Cancellation, interrupts and JVM errors escape here, before the resolver is
                // marked failed.
                WorldFinderAddons.rethrowFatal(failure);
                failed.add(index);
                WorldFinderAddons.report(reporter, new AddonIssue(WorldFinderAddons.sourceId(resolver, resolver::id), operation, failure));
            }
        }
        // Reached when every resolver declined, lacked the capability or failed.
        return ResolverResult.unhandled();
    }

    boolean failureObserved() {
        return !failed.isEmpty();
    }
}
