/*
 * Runtime failure for one scan cell whose random-spread regions exceed a native maximum; its
 * message names the cell key, the limit and the preset ids, and it keeps an unmodifiable copy of
 * those ids for callers.
 */
package fr.belvalia.worldfinder.client.map;

import java.util.Collection;
import java.util.List;

/** A structure scan cell covers more random-spread regions than the native limit allows. */
final class StructureScanLimitExceededException extends RuntimeException {

    private final List<String> presetIds;

    StructureScanLimitExceededException(StructureScanKey key, Collection<String> presetIds,
                                        long maximumRegions) {
        super("Structure scan cell " + key + " exceeds the native limit of "
                + maximumRegions + " random-spread regions for " + presetIds);
        this.presetIds = List.copyOf(presetIds);
    }

    List<String> presetIds() {
        return presetIds;
    }
}
