/*
 * Tests how structure markers are chosen for display: StructureMarkerSnapshot.select orders,
 * deduplicates and caps a list while keeping every structure type and the total count.
 * StructureMarkerContinuity.merge combines current markers with older ones while a scan is
 * incomplete.
 */
package fr.belvalia.worldfinder.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.common.map.MapPosition;
import fr.belvalia.worldfinder.common.map.StructureMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class StructureMarkerMergingTest {
    private static StructureMarker marker(String id, String label, int x, int z, Integer y) {
        return new StructureMarker(id, label, new MapPosition(x, z), y);
    }

    @Test
    void selectionIsOrderedDeduplicatedAndPrefersShips() {
        // Three villages share (5,0), two of them without a height, and both End city variants
        // share (9,9).
        List<StructureMarker> markers = new ArrayList<>(List.of(
                marker("village", "B", 5, 0, null), marker("end_city_without_ship", "C", 9, 9, null),
                marker("end_city_ship", "S", 9, 9, 70), marker("village", "A", 5, 0, null),
                marker("igloo", "I", -3, 2, null), marker("village", "V", 5, 0, 64)));
        // The expected list is sorted by id: the ship wins at (9,9), of the two height-less
        // villages B is dropped and A kept, and V with its height comes first.
        List<StructureMarker> expected = List.of(marker("end_city_ship", "S", 9, 9, 70),
                marker("igloo", "I", -3, 2, null), marker("village", "V", 5, 0, 64),
                marker("village", "A", 5, 0, null));
        // A limit of 10 is above the six inputs, so only deduplication removes markers.
        assertEquals(expected, StructureMarkerSnapshot.select(markers, 10, 0, 0).markers());
        // Reversing the input must not change the result.
        java.util.Collections.reverse(markers);
        assertEquals(expected, StructureMarkerSnapshot.select(markers, 10, 0, 0).markers());
    }

    @Test
    void truncatedSelectionKeepsEveryTypeAndCountsTheRest() {
        List<StructureMarker> markers = new ArrayList<>();
        for (int index = 0; index < 20; index++) {
            markers.add(marker("village", "V", index * 16, 0, null));
        }
        markers.add(marker("stronghold", "S", 500, 500, null));
        // Twenty-one markers are capped to four.
        StructureMarkerSnapshot.Selection selection = StructureMarkerSnapshot.select(markers, 4, 0, 0);
        assertEquals(21, selection.totalMarkerCount());
        assertEquals(4, selection.markers().size());
        // The one stronghold survives even though the villages alone could fill the cap.
        assertEquals(1, selection.markers().stream().filter(m -> m.structureId().equals("stronghold")).count());
    }

    @Test
    void continuityKeepsCurrentMarkersAndOldOnesOnlyInIncompleteCells() {
        StructureScanKey viewport = new StructureScanKey(1L, WorldDimension.OVERWORLD, 0, 63, 0, 63);
        StructureScanKey incomplete = new StructureScanKey(1L, WorldDimension.OVERWORLD, 0, 31, 0, 31);
        List<StructureMarker> current = List.of(marker("village", "new", 16, 16, null),
                marker("village", "outside", 2000, 0, null));
        List<StructureMarker> previous = List.of(marker("village", "old", 16, 16, null),
                marker("village", "kept", 100, 100, null), marker("village", "done", 900, 900, null),
                marker("igloo", "inactive", 120, 120, null));
        // Trace: "new" is kept; "outside" at 2000 lies beyond the 64-unit viewport; "old" shares
        // new's position and is dropped; "kept" lies inside the incomplete 32-unit cell; "done"
        // lies outside it; "inactive" is an igloo, which is not among the active ids.
        List<StructureMarker> merged = StructureMarkerContinuity.merge(current, previous, Set.of("village"),
                viewport, List.of(incomplete));
        assertEquals(List.of(marker("village", "new", 16, 16, null), marker("village", "kept", 100, 100, null)),
                merged);
    }
}
