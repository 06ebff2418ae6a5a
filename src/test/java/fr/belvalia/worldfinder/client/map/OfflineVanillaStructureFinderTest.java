/*
 * Runs the vanilla structure finder of the current generation runtime against fixed seeds. It
 * checks where strongholds fall in the first ring, that markers stay close to the scanned key,
 * that a cancelled token makes find throw, and that a preset with too many placements fails only
 * after the markers for the other presets have been published.
 */
package fr.belvalia.worldfinder.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.api.world.CancellationToken;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.common.map.StructureMarker;

import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.jupiter.api.Test;

class OfflineVanillaStructureFinderTest {
    /**
     * One finder is shared by all tests.
     */
    private static final OfflineVanillaStructureFinder FINDER = MinecraftGenerationRuntime.current().structureFinder();

    private static List<StructurePreset> presets(String... ids) {
        return StructurePreset.ALL.stream().filter(preset -> List.of(ids).contains(preset.id())).toList();
    }

    private static List<StructureMarker> strongholds(long seed) {
        // The key spans -200..199 on both axes, enough for the whole first stronghold ring.
        StructureScanKey key = new StructureScanKey(seed, WorldDimension.OVERWORLD, -200, 199, -200, 199);
        // Progress is ignored and the token never cancels, so only the returned list matters.
        return FINDER.find(key, presets("stronghold"), null, partial -> { }, CancellationToken.NONE);
    }

    @Test
    void firstRingHoldsThreeStrongholdsAThirdOfATurnApart() {
        List<StructureMarker> found = strongholds(12345L);
        assertEquals(3, found.size());
        for (StructureMarker marker : found) {
            // Ring 0 lies 88..168 chunks out, and the biome search moves a stronghold by at most 7 chunks.
            double chunks = Math.hypot(marker.position().blockX(), marker.position().blockZ()) / 16.0;
            // 88 - 7 = 81 and 168 + 7 = 175 chunks, so the 80..177 window leaves a little slack on
            // each side.
            assertTrue(chunks >= 80 && chunks <= 177, "distance " + chunks);
        }
        double first = Math.atan2(found.get(0).position().blockZ(), found.get(0).position().blockX());
        double second = Math.atan2(found.get(1).position().blockZ(), found.get(1).position().blockX());
        // IEEEremainder wraps the angle difference into [-π, π], so a pair on either side of the
        // ±π seam is measured correctly; 2π/3 ≈ 2.094 with 0.35 rad tolerance.
        double gap = Math.abs(Math.IEEEremainder(second - first, 2 * Math.PI));
        assertEquals(2 * Math.PI / 3, gap, 0.35);
        // A different seed must place its strongholds differently.
        assertNotEquals(found, strongholds(54321L));
    }

    @Test
    void markersLieInTheCellAndCancellationStopsTheScan() {
        StructureScanKey cell = new StructureScanKey(99L, WorldDimension.OVERWORLD, -64, -1, 0, 63);
        List<StructureMarker> found = FINDER.find(cell, presets("desert_pyramid", "swamp_hut", "igloo", "shipwreck",
                "ruined_portal", "monument"), null, partial -> { }, CancellationToken.NONE);
        assertFalse(found.isEmpty());
        for (StructureMarker marker : found) {
            // The key's bounds times 16 and widened by 64 blocks on each side: x in [-1088, 64)
            // and z in [-64, 1088).
            assertTrue(marker.position().blockX() >= -64 * 16 - 64 && marker.position().blockX() < 64);
            assertTrue(marker.position().blockZ() >= -64 && marker.position().blockZ() < 64 * 16 + 64);
        }
        // A token that always reports cancellation makes find throw CancellationException.
        assertThrows(CancellationException.class, () -> FINDER.find(cell, presets("igloo"), null,
                partial -> { }, () -> true));
    }

    @Test
    void densePlacementsBeyondTheRegionLimitFailAfterPublishingTheRest() {
        StructureScanKey wide = new StructureScanKey(5L, WorldDimension.OVERWORLD, 0, 127, 0, 127);
        List<List<StructureMarker>> published = new java.util.ArrayList<>();
        // The exception lists only mineshaft, the preset over the limit.
        var failure = assertThrows(StructureScanLimitExceededException.class, () -> FINDER.find(wide,
                presets("mineshaft", "desert_pyramid"), null, published::add, CancellationToken.NONE));
        assertEquals(List.of("mineshaft"), failure.presetIds());
        assertFalse(published.isEmpty());
        // The last published batch holds only desert pyramids, so the other preset's results are
        // delivered before the throw.
        assertTrue(published.getLast().stream().allMatch(marker -> marker.structureId().equals("desert_pyramid")));
    }
}
