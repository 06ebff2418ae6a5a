/*
 * Bundles the per-preset failures of one scan cell into a single exception and exposes the failed
 * preset ids in the map's iteration order.
 */
package fr.belvalia.worldfinder.client.map;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A structure scan cell in which at least one isolated preset failed. The first failure is the
 * cause; the others are suppressed.
 */
final class StructureScanPartialException extends RuntimeException {

    private final List<String> presetIds;

    StructureScanPartialException(StructureScanKey key,
                                  Map<String, RuntimeException> failures) {
        // firstFailure runs before the object exists, so an empty map is rejected with
        // IllegalArgumentException, and the first entry becomes the cause.
        super("Structure scan cell " + key + " failed for isolated presets "
                        + failures.keySet(), firstFailure(failures));
        Map<String, RuntimeException> ordered = new LinkedHashMap<>(failures);
        this.presetIds = List.copyOf(ordered.keySet());
        boolean first = true;
        // Every failure except the first is attached as suppressed, because the first is already
        // the cause.
        for (RuntimeException failure : ordered.values()) {
            if (first) {
                first = false;
            } else {
                addSuppressed(failure);
            }
        }
    }

    List<String> presetIds() {
        return presetIds;
    }

    private static RuntimeException firstFailure(Map<String, RuntimeException> failures) {
        if (failures.isEmpty()) {
            throw new IllegalArgumentException("failures must not be empty");
        }
        return failures.values().iterator().next();
    }
}
