/*
 * Static rules that decide whether markers from an earlier scan still apply and combine them with
 * fresh results. sameSource checks that seed, dimension, session and resource epoch are unchanged,
 * and merge then unites current and previous markers into one list. Both merge forms keep only
 * markers whose structure id is active, place them by chunk, and key them by id plus block
 * coordinates. Current markers are entered first, so they win over previous markers at the same
 * key.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.common.map.StructureMarker;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Pure rules for carrying found markers across viewport refreshes. */
public final class StructureMarkerContinuity {
    private StructureMarkerContinuity() {
    }

    /**
     * A source stays the same while seed, dimension, session identity and resource epoch are
     * unchanged; identities and epochs are compared by reference.
     */
    public static boolean sameSource(long previousSeed,
                                     WorldDimension previousDimension,
                                     Object previousSessionIdentity,
                                     Object previousResourceEpoch,
                                     StructureScanKey currentViewport,
                                     Object currentSessionIdentity,
                                     Object currentResourceEpoch) {
        // Only the dimension and viewport must be non-null; null identities or epochs still match
        // each other under reference comparison.
        Objects.requireNonNull(previousDimension, "previousDimension");
        Objects.requireNonNull(currentViewport, "currentViewport");
        // Identities and epochs are compared by reference, so a new epoch object with equal
        // contents still counts as a different source and drops the old markers.
        return previousSeed == currentViewport.seed()
                && previousDimension == currentViewport.dimension()
                && previousSessionIdentity == currentSessionIdentity
                && previousResourceEpoch == currentResourceEpoch;
    }

    /**
     * Shows every current enabled marker inside the viewport and keeps previous enabled markers
     * that lie inside the viewport.
     */
    public static List<StructureMarker> merge(List<StructureMarker> current,
                                              List<StructureMarker> previous,
                                              Set<String> activeStructureIds,
                                              StructureScanKey viewport) {
        // Treating the whole viewport as the only incomplete cell keeps every active previous
        // marker whose chunk lies in the viewport.
        return merge(current, previous, activeStructureIds, viewport, List.of(viewport));
    }

    /**
     * Shows every current enabled marker inside the viewport and retains previous enabled markers
     * only inside cells whose requests are still incomplete. Current markers win on duplicates.
     */
    public static List<StructureMarker> merge(List<StructureMarker> current,
                                              List<StructureMarker> previous,
                                              Set<String> activeStructureIds,
                                              StructureScanKey viewport,
                                              Collection<StructureScanKey> incompleteCells) {
        Objects.requireNonNull(current, "current");
        Objects.requireNonNull(previous, "previous");
        Objects.requireNonNull(activeStructureIds, "activeStructureIds");
        Objects.requireNonNull(viewport, "viewport");
        Objects.requireNonNull(incompleteCells, "incompleteCells");

        // Insertion order is kept, so the result lists the visible current markers first, in input
        // order, followed by retained previous ones.
        Map<MarkerKey, StructureMarker> merged = new LinkedHashMap<>();
        addVisible(current, activeStructureIds, viewport, merged);

        for (StructureMarker marker : previous) {
            // Previous markers are tested against the incomplete cells, not the viewport, so a
            // cell reaching past the viewport keeps markers outside it.
            if (!activeStructureIds.contains(marker.structureId()) || !insideAny(marker, incompleteCells)) {
                continue;
            }
            // putIfAbsent leaves a current marker in place when a previous marker has the same id
            // and coordinates.
            merged.putIfAbsent(MarkerKey.of(marker), marker);
        }
        return List.copyOf(merged.values());
    }

    private static boolean insideAny(StructureMarker marker, Collection<StructureScanKey> regions) {
        // floorDiv maps blocks to 16-block chunks with negative rounding down: block -1 is chunk
        // -1 and block 17 is chunk 1, which plain division would not give for negatives.
        int chunkX = Math.floorDiv(marker.position().blockX(), 16);
        int chunkZ = Math.floorDiv(marker.position().blockZ(), 16);
        for (StructureScanKey region : regions) {
            if (chunkX >= region.minChunkX() && chunkX <= region.maxChunkX()
                    && chunkZ >= region.minChunkZ() && chunkZ <= region.maxChunkZ()) {
                return true;
            }
        }
        return false;
    }

    private static void addVisible(List<StructureMarker> markers,
                                   Set<String> activeStructureIds,
                                   StructureScanKey viewport,
                                   Map<MarkerKey, StructureMarker> output) {
        for (StructureMarker marker : markers) {
            if (!activeStructureIds.contains(marker.structureId())) {
                continue;
            }
            int chunkX = Math.floorDiv(marker.position().blockX(), 16);
            int chunkZ = Math.floorDiv(marker.position().blockZ(), 16);
            // The viewport bounds are inclusive on both ends in chunk units.
            if (chunkX >= viewport.minChunkX() && chunkX <= viewport.maxChunkX()
                    && chunkZ >= viewport.minChunkZ() && chunkZ <= viewport.maxChunkZ()) {
                output.putIfAbsent(MarkerKey.of(marker), marker);
            }
        }
    }

    /**
     * blockY is part of the key, so markers at the same X and Z but different or missing heights
     * stay separate; other marker fields are ignored for duplicates.
     */
    private record MarkerKey(String id, int blockX, int blockZ, Integer blockY) {
        private static MarkerKey of(StructureMarker marker) {
            return new MarkerKey(marker.structureId(), marker.position().blockX(),
                    marker.position().blockZ(), marker.blockY());
        }
    }
}
