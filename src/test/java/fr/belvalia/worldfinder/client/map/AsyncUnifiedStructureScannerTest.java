/*
 * Tests a background structure scanner that is polled through requestSnapshot, with the search
 * itself passed in as a lambda. Each test's lambda counts calls, publishes markers through the
 * progress consumer, throws, or spins until its cancellation token fires. The await helper keeps
 * requesting the same key with the village and igloo presets for one session until a predicate on
 * the returned snapshot holds. The tests cover sharing one scan between equal requests,
 * cancellation of a running search, retries of plain failures and no retry after a partial
 * failure.
 */
package fr.belvalia.worldfinder.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.common.map.MapPosition;
import fr.belvalia.worldfinder.common.map.StructureMarker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class AsyncUnifiedStructureScannerTest {
    /**
     * Every request uses this one key, so requests differ only in their presets and session
     * object.
     */
    private static final StructureScanKey KEY = new StructureScanKey(42L, WorldDimension.OVERWORLD, 0, 31, 0, 31);
    private static final WorldgenProfile PROFILE = WorldgenProfile.vanilla("1.21.11", "minecraft:normal");
    private static final StructureTemplateEpoch EPOCH = StructureTemplateEpoch.forTesting(new Object(), true);
    private static final StructurePreset VILLAGE = preset("village");
    private static final StructurePreset IGLOO = preset("igloo");
    private static final StructureMarker MARKER = new StructureMarker("village", "Village", new MapPosition(8, 8), null);

    private static StructurePreset preset(String id) {
        // Throws if no preset in StructurePreset.ALL has the id.
        return StructurePreset.ALL.stream().filter(preset -> preset.id().equals(id)).findFirst().orElseThrow();
    }

    private static AsyncUnifiedStructureScanner.Snapshot request(AsyncUnifiedStructureScanner scanner,
                                                                 List<StructurePreset> presets, Object session) {
        // Each call both asks for the scan and returns its current snapshot, which is why the
        // helpers poll by calling it again.
        return scanner.requestSnapshot(KEY, presets, List.of(), PROFILE, false, Map.of(), session, EPOCH);
    }

    private static AsyncUnifiedStructureScanner.Snapshot await(AsyncUnifiedStructureScanner scanner, Object session,
                                                               Predicate<AsyncUnifiedStructureScanner.Snapshot> done)
            throws InterruptedException {
        // Up to 500 polls 10 ms apart, about five seconds, before the test fails.
        for (int attempt = 0; attempt < 500; attempt++) {
            var snapshot = request(scanner, List.of(VILLAGE, IGLOO), session);
            if (done.test(snapshot)) {
                return snapshot;
            }
            Thread.sleep(10L);
        }
        throw new AssertionError("scan did not settle");
    }

    @Test
    void equalRequestsShareOneScanWhateverTheTargetOrder() throws InterruptedException {
        AtomicInteger searches = new AtomicInteger();
        Object session = new Object();
        try (var scanner = new AsyncUnifiedStructureScanner((key, b, c, x, t, progress, token) -> {
            searches.incrementAndGet();
            return List.of(MARKER);
        })) {
            var done = await(scanner, session, AsyncUnifiedStructureScanner.Snapshot::exactComplete);
            assertEquals(List.of(MARKER), done.markers());
            // The presets in the opposite order give an equal snapshot without a second search.
            assertEquals(done, request(scanner, List.of(IGLOO, VILLAGE), session));
            assertEquals(1, searches.get());
            // A new session object starts a fresh search, taking the count to 2.
            await(scanner, new Object(), AsyncUnifiedStructureScanner.Snapshot::exactComplete);
            assertEquals(2, searches.get());
        }
    }

    @Test
    void cancelPendingStopsTheRunningSearch() throws InterruptedException {
        AtomicBoolean stopped = new AtomicBoolean();
        Object session = new Object();
        try (var scanner = new AsyncUnifiedStructureScanner((key, b, c, x, t, progress, token) -> {
            // Publishing a marker first lets await return while the search is still running.
            progress.accept(List.of(MARKER));
            try {
                while (true) {
                    // The loop ends only when the token throws CancellationException.
                    token.throwIfCancellationRequested();
                    Thread.onSpinWait();
                }
            } catch (CancellationException cancelled) {
                // The flag is set before rethrowing, so the test can see that the running search
                // was stopped.
                stopped.set(true);
                throw cancelled;
            }
        })) {
            await(scanner, session, snapshot -> !snapshot.markers().isEmpty());
            scanner.cancelPending(session);
            // Polls for up to about five seconds until the search observes the cancellation.
            for (int attempt = 0; attempt < 500 && !stopped.get(); attempt++) {
                Thread.sleep(10L);
            }
            assertTrue(stopped.get());
        }
    }

    @Test
    void transientFailuresAreRetriedTwiceThenTerminal() throws InterruptedException {
        AtomicInteger searches = new AtomicInteger();
        Object session = new Object();
        try (var scanner = new AsyncUnifiedStructureScanner((key, b, c, x, t, progress, token) -> {
            searches.incrementAndGet();
            progress.accept(List.of(MARKER));
            // Every attempt publishes a marker and then fails with a plain exception.
            throw new IllegalStateException("transient");
        }, 1L)) {
            var terminal = await(scanner, session,
                    snapshot -> snapshot.state() == AsyncUnifiedStructureScanner.Snapshot.State.TERMINAL_FAILURE);
            // Three searches: the first attempt plus two retries before the state becomes
            // TERMINAL_FAILURE.
            assertEquals(3, searches.get());
            // Markers published before the failures are kept in the terminal snapshot.
            assertEquals(List.of(MARKER), terminal.markers());
            // Requesting again after the terminal failure does not start another search.
            request(scanner, List.of(VILLAGE, IGLOO), session);
            assertEquals(3, searches.get());
        }
    }

    @Test
    void isolatedNativeFailureKeepsPartialMarkersWithoutRetry() throws InterruptedException {
        AtomicInteger searches = new AtomicInteger();
        Object session = new Object();
        try (var scanner = new AsyncUnifiedStructureScanner((key, b, c, x, t, progress, token) -> {
            searches.incrementAndGet();
            progress.accept(List.of(MARKER));
            // The partial exception names igloo as the preset that failed.
            throw new StructureScanPartialException(key, Map.of("igloo", new IllegalStateException("igloo")));
        }, 1L)) {
            var failed = await(scanner, session, AsyncUnifiedStructureScanner.Snapshot::settled);
            // A single attempt ends in TERMINAL_FAILURE and still keeps the published marker.
            assertEquals(AsyncUnifiedStructureScanner.Snapshot.State.TERMINAL_FAILURE, failed.state());
            assertEquals(List.of(MARKER), failed.markers());
            // A later request returns the same snapshot, and searches stays at 1.
            assertEquals(failed, request(scanner, List.of(VILLAGE, IGLOO), session));
            assertEquals(1, searches.get());
        }
    }
}
