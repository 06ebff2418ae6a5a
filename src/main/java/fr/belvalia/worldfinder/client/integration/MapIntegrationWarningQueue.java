/*
 * Holds the integration warnings waiting to be shown, in report order, with duplicates removed:
 * report enqueues a trimmed id and name only the first time that id is seen, and drain returns
 * everything pending and empties the queue. Both methods lock on the queue, so reports from any
 * thread cannot interleave with the tick loop's drain.
 */
package fr.belvalia.worldfinder.client.integration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

final class MapIntegrationWarningQueue {
    private final Set<String> reportedIntegrationIds = new HashSet<>();
    private final ArrayDeque<Warning> pending = new ArrayDeque<>();

    synchronized boolean report(String integrationId, String displayName) {
        var checkedId = requireText(integrationId, "integrationId");
        var checkedName = requireText(displayName, "displayName");
        // Ids stay in the set after a drain, so each integration is queued at most once for the
        // lifetime of this queue.
        if (!reportedIntegrationIds.add(checkedId)) {
            return false;
        }
        pending.addLast(new Warning(checkedId, checkedName));
        return true;
    }

    synchronized List<Warning> drain() {
        if (pending.isEmpty()) {
            return List.of();
        }
        var warnings = new ArrayList<>(pending);
        pending.clear();
        return List.copyOf(warnings);
    }

    /**
     * Returns the trimmed value, so "  x " and "x" count as the same id.
     */
    private static String requireText(String value, String name) {
        Objects.requireNonNull(value, name);
        var checked = value.trim();
        if (checked.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
        return checked;
    }

    record Warning(String integrationId, String displayName) {
    }
}
