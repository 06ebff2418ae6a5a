/*
 * Reduces raw structure markers to a deterministic list of at most a given size, together with the
 * count before trimming. select sorts into a fixed order, removes duplicates and end cities
 * shadowed by a ship marker, and returns everything if the remainder fits. Otherwise it groups
 * markers by structure id and quadrant around a center, orders each group by distance, shares the
 * limit across groups one slot at a time, and takes evenly spaced picks from each group. normalize
 * derives the center from the markers' bounding box, and selectVisible first filters by structure
 * id.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.common.map.StructureMarker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/** Pure, deterministic reduction of raw marker results to the bounded UI set. */
public final class StructureMarkerSnapshot {
    private static final String END_CITY_WITHOUT_SHIP = "end_city_without_ship";
    private static final String END_CITY_SHIP = "end_city_ship";

    /**
     * A total order over the compared fields, with a missing blockY sorted after any height and
     * label as the final tie-break, so sorting gives the same result for any input order.
     */
    private static final Comparator<StructureMarker> ORDER = Comparator
            .comparing(StructureMarker::structureId)
            .thenComparingInt(marker -> marker.position().blockX())
            .thenComparingInt(marker -> marker.position().blockZ())
            .thenComparing(StructureMarker::blockY, Comparator.nullsLast(Integer::compareTo))
            .thenComparing(StructureMarker::label);

    private static final Comparator<BucketKey> BUCKET_ORDER = Comparator
            .comparing(BucketKey::structureId)
            .thenComparingInt(BucketKey::quadrant);

    private StructureMarkerSnapshot() {
    }

    /**
     * Applies the deterministic reduction centered on the bounding box of the supplied markers.
     * Callers with an explicit anchor should prefer {@link #select(List, int, double, double)}.
     */
    public static List<StructureMarker> normalize(List<StructureMarker> markers, int maximum) {
        Objects.requireNonNull(markers, "markers");
        if (maximum < 0) {
            throw new IllegalArgumentException("maximum must not be negative");
        }
        if (markers.isEmpty()) {
            return List.of();
        }

        int minimumX = Integer.MAX_VALUE;
        int maximumX = Integer.MIN_VALUE;
        int minimumZ = Integer.MAX_VALUE;
        int maximumZ = Integer.MIN_VALUE;
        for (StructureMarker marker : markers) {
            Objects.requireNonNull(marker, "marker");
            minimumX = Math.min(minimumX, marker.position().blockX());
            maximumX = Math.max(maximumX, marker.position().blockX());
            minimumZ = Math.min(minimumZ, marker.position().blockZ());
            maximumZ = Math.max(maximumZ, marker.position().blockZ());
        }
        // Adding as doubles avoids int overflow for extreme coordinates; X from -10 to 30 gives a
        // center of 10.0.
        double centerX = (minimumX + (double) maximumX) * 0.5;
        double centerZ = (minimumZ + (double) maximumZ) * 0.5;
        return select(markers, maximum, centerX, centerZ).markers();
    }

    public static Selection select(List<StructureMarker> markers, int maximum,
                                   double centerX, double centerZ) {
        Objects.requireNonNull(markers, "markers");
        if (maximum < 0) {
            throw new IllegalArgumentException("maximum must not be negative");
        }
        if (!Double.isFinite(centerX) || !Double.isFinite(centerZ)) {
            throw new IllegalArgumentException("selection center must be finite");
        }
        if (markers.isEmpty()) {
            return new Selection(List.of(), 0);
        }

        List<StructureMarker> ordered = new ArrayList<>(markers.size());
        for (StructureMarker marker : markers) {
            ordered.add(Objects.requireNonNull(marker, "marker"));
        }
        ordered.sort(ORDER);
        // Ship positions are gathered in a separate pass so suppression does not depend on whether
        // the ship or the shipless city comes first in the sort.
        Set<HorizontalPosition> endCityShips = new HashSet<>();
        for (StructureMarker marker : ordered) {
            if (marker.structureId().equals(END_CITY_SHIP)) {
                endCityShips.add(HorizontalPosition.of(marker));
            }
        }

        // A fixed, sorted order makes deduplication independent of caller ordering.
        // An end city without ship at the position of a ship marker is dropped in favour of the ship.
        Map<MarkerKey, StructureMarker> unique = new LinkedHashMap<>();
        for (StructureMarker marker : ordered) {
            if (marker.structureId().equals(END_CITY_WITHOUT_SHIP)
                    && endCityShips.contains(HorizontalPosition.of(marker))) {
                continue;
            }
            // MarkerKey omits the label, so markers differing only by label collapse to the one
            // that sorts first by label.
            unique.putIfAbsent(MarkerKey.of(marker), marker);
        }

        int total = unique.size();
        // totalMarkerCount counts markers after deduplication and suppression, not the raw input
        // size.
        if (total <= maximum) {
            return new Selection(List.copyOf(unique.values()), total);
        }
        // With a zero limit the list is empty but the total is still reported, so the selection
        // shows as truncated.
        if (maximum == 0) {
            return new Selection(List.of(), total);
        }

        // Preserve geographic representation and let sparse structure types use unfilled quota that
        // would otherwise be monopolized by a dense type in a coordinate-ordered global slice.
        Map<BucketKey, List<StructureMarker>> buckets = new TreeMap<>(BUCKET_ORDER);
        for (StructureMarker marker : unique.values()) {
            BucketKey bucket = new BucketKey(marker.structureId(), quadrant(marker, centerX, centerZ));
            buckets.computeIfAbsent(bucket, ignored -> new ArrayList<>()).add(marker);
        }

        // Distance ties fall back to ORDER so equally distant markers still sort the same way
        // every run.
        Comparator<StructureMarker> distanceOrder = Comparator
                .comparingDouble((StructureMarker marker) ->
                        squaredDistance(marker, centerX, centerZ))
                .thenComparing(ORDER);
        for (List<StructureMarker> bucket : buckets.values()) {
            bucket.sort(distanceOrder);
        }

        List<List<StructureMarker>> orderedBuckets = List.copyOf(buckets.values());
        int[] quotas = fairQuotas(orderedBuckets, maximum);
        List<StructureMarker> selected = new ArrayList<>(maximum);
        for (int index = 0; index < orderedBuckets.size(); index++) {
            addEvenlySpaced(orderedBuckets.get(index), quotas[index], selected);
        }
        // The final sort puts the picks back into ORDER, so bucket and distance order do not leak
        // into the result.
        selected.sort(ORDER);
        return new Selection(List.copyOf(selected), total);
    }

    /** Selects markers for an already-computed effective visibility set. */
    public static Selection selectVisible(List<StructureMarker> markers,
                                          Set<String> visibleStructureIds,
                                          int maximum,
                                          double centerX, double centerZ) {
        Objects.requireNonNull(markers, "markers");
        Objects.requireNonNull(visibleStructureIds, "visibleStructureIds");
        Set<String> visibleIds = Set.copyOf(visibleStructureIds);
        // Empty visible ids yield a total of 0, not the number of hidden markers.
        if (visibleIds.isEmpty() || markers.isEmpty()) {
            return new Selection(List.of(), 0);
        }
        List<StructureMarker> visible = markers.stream()
                .filter(marker -> visibleIds.contains(Objects.requireNonNull(marker, "marker").structureId()))
                .toList();
        return select(visible, maximum, centerX, centerZ);
    }

    private static int[] fairQuotas(List<List<StructureMarker>> buckets, int maximum) {
        int[] quotas = new int[buckets.size()];
        int remaining = maximum;
        // Round-robin, one slot per bucket per pass: sizes [5, 1, 2] with maximum 6 give [1,1,1],
        // then [2,1,2], then [3,1,2]. A bucket is skipped once its quota equals its size.
        while (remaining > 0) {
            boolean progressed = false;
            for (int index = 0; index < buckets.size() && remaining > 0; index++) {
                if (quotas[index] < buckets.get(index).size()) {
                    quotas[index]++;
                    remaining--;
                    progressed = true;
                }
            }
            // If no bucket can take more, the loop stops with the limit partly unused instead of
            // spinning.
            if (!progressed) {
                return quotas;
            }
        }
        return quotas;
    }

    private static void addEvenlySpaced(List<StructureMarker> bucket, int quota,
                                        List<StructureMarker> destination) {
        if (quota == 0) {
            return;
        }
        if (quota == 1) {
            // Each bucket is sorted by distance, so a single slot goes to the marker nearest the
            // center.
            destination.add(bucket.getFirst());
            return;
        }

        int lastIndex = bucket.size() - 1;
        int denominator = quota - 1;
        for (int index = 0; index < quota; index++) {
            // Spreads picks from nearest to farthest: size 10 with quota 4 gives indices 0, 3, 6
            // and 9. The quota never exceeds the bucket size, so indices do not repeat, and the
            // long product cannot overflow.
            int sourceIndex = (int) ((long) index * lastIndex / denominator);
            destination.add(bucket.get(sourceIndex));
        }
    }

    private static int quadrant(StructureMarker marker, double centerX, double centerZ) {
        // Bit 1 marks east (X at or past the center) and bit 2 south (Z at or past the center);
        // with center (0, 0) a marker at (-5, 3) is quadrant 2.
        int east = marker.position().blockX() >= centerX ? 1 : 0;
        int south = marker.position().blockZ() >= centerZ ? 2 : 0;
        return east | south;
    }

    /**
     * The squared distance is enough for ordering, so no square root is taken.
     */
    private static double squaredDistance(StructureMarker marker, double centerX, double centerZ) {
        double deltaX = marker.position().blockX() - centerX;
        double deltaZ = marker.position().blockZ() - centerZ;
        return deltaX * deltaX + deltaZ * deltaZ;
    }

    public record Selection(List<StructureMarker> markers, int totalMarkerCount) {
        public Selection {
            // The markers are copied to an immutable list, and a total below the selection size is
            // rejected, so omittedMarkerCount is never negative.
            markers = List.copyOf(markers);
            if (totalMarkerCount < markers.size()) {
                throw new IllegalArgumentException("total marker count cannot be smaller than selection");
            }
        }

        public boolean truncated() {
            return markers.size() < totalMarkerCount;
        }

        public int omittedMarkerCount() {
            return totalMarkerCount - markers.size();
        }
    }

    private record BucketKey(String structureId, int quadrant) {
    }

    private record HorizontalPosition(int blockX, int blockZ) {
        private static HorizontalPosition of(StructureMarker marker) {
            return new HorizontalPosition(marker.position().blockX(), marker.position().blockZ());
        }
    }

    private record MarkerKey(String structureId, int blockX, Integer blockY, int blockZ) {
        private static MarkerKey of(StructureMarker marker) {
            return new MarkerKey(marker.structureId(), marker.position().blockX(),
                    marker.blockY(), marker.position().blockZ());
        }
    }
}
