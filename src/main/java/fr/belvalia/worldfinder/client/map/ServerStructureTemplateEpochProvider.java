/*
 * Polls for a structure-template epoch captured against the integrated server without blocking the
 * caller: each call to update picks up a finished capture, then starts a new one once none is
 * pending and the refresh time has passed. The calls go schedule, then a later collectCompleted,
 * with reset in between whenever the server changes or goes away. A generation counter ties each
 * in-flight future to the server it was started for, so late results for an earlier server are
 * dropped. Every public method is synchronized, so all mutable fields are guarded by this object's
 * monitor.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.client.worldgen.MinecraftBindings;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps structure-resource invalidation work off the render thread.
 *
 * <p>Captures run on the integrated server. A failed capture leaves the last epoch in place
 * instead of clearing it and retries later.</p>
 */
public final class ServerStructureTemplateEpochProvider implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/Structure resources");
    /**
     * Minimum spacing between successful capture starts; nextRefreshNanos is set this far ahead
     * when a capture is scheduled.
     */
    private static final long REFRESH_INTERVAL_NANOS = TimeUnit.MILLISECONDS.toNanos(250L);
    /**
     * Longer back-off applied when scheduling or the capture itself fails.
     */
    private static final long FAILURE_RETRY_NANOS = TimeUnit.SECONDS.toNanos(2L);

    private final MinecraftBindings bindings;
    private MinecraftServer server;
    private StructureTemplateEpoch current = StructureTemplateEpoch.none();
    private CompletableFuture<StructureTemplateEpoch> pending;
    /**
     * Incremented by each effective reset; pendingGeneration records its value when the pending
     * capture started.
     */
    private long generation;
    private long pendingGeneration;
    private long nextRefreshNanos;

    public ServerStructureTemplateEpochProvider(MinecraftBindings bindings) {
        this.bindings = Objects.requireNonNull(bindings, "bindings");
    }

    /** Collects a completed capture and schedules the next one. The returned epoch is current-server only. */
    public synchronized StructureTemplateEpoch update(MinecraftServer candidate) {
        // A null server clears the epoch and cancels any capture, so callers get none() while no
        // integrated server exists.
        if (candidate == null) {
            reset(candidate);
            return current;
        }
        // Switching servers must discard the old epoch and capture before anything is collected,
        // otherwise a result for the previous server could become current.
        if (server != candidate) {
            reset(candidate);
        }

        long now = System.nanoTime();
        collectCompleted(now);
        // The time test uses subtraction, the comparison form System.nanoTime values need; reset
        // sets nextRefreshNanos to 0 so a new server is refreshed promptly.
        if (pending == null && now - nextRefreshNanos >= 0L) {
            schedule(candidate, now);
        }
        return current;
    }

    /** Returns the last value without scheduling work; the epoch never names another server. */
    public synchronized StructureTemplateEpoch current() {
        return current;
    }

    private void schedule(MinecraftServer candidate, long now) {
        // The ticket lets collectCompleted tell whether a reset happened while this capture was
        // running.
        long ticket = generation;
        // The previous epoch is handed to capture as its prior value.
        StructureTemplateEpoch known = current;
        try {
            pendingGeneration = ticket;
            pending = candidate.method_5385(
                    () -> StructureTemplateEpoch.capture(candidate, known, bindings));
            nextRefreshNanos = saturatedAdd(now, REFRESH_INTERVAL_NANOS);
        } catch (RuntimeException rejected) {
            pending = null;
            nextRefreshNanos = saturatedAdd(now, FAILURE_RETRY_NANOS);
            LOGGER.warn("Could not schedule the integrated-server template epoch refresh", rejected);
        }
    }

    private void collectCompleted(long now) {
        if (pending == null || !pending.isDone()) {
            return;
        }

        CompletableFuture<StructureTemplateEpoch> completed = pending;
        long ticket = pendingGeneration;
        pending = null;
        try {
            StructureTemplateEpoch captured = completed.join();
            // A stale ticket means the server changed after scheduling, so the result is thrown
            // away and current stays none() or the newer server's value.
            if (ticket == generation) {
                current = captured;
            }
        } catch (CompletionException | CancellationException failure) {
            // On failure current is left untouched and only the next attempt is delayed by the
            // two-second back-off.
            nextRefreshNanos = saturatedAdd(now, FAILURE_RETRY_NANOS);
            // join wraps task exceptions in CompletionException; logging its cause gives the real
            // error, while a cancellation is logged as is.
            Throwable cause = failure instanceof CompletionException
                    && failure.getCause() != null ? failure.getCause() : failure;
            LOGGER.warn("Could not capture the integrated-server template epoch", cause);
        }
    }

    private void reset(MinecraftServer nextServer) {
        // Skipping an already clear state keeps repeated update(null) or close calls from bumping
        // the generation each time.
        if (server == nextServer && current == StructureTemplateEpoch.none() && pending == null) {
            return;
        }
        generation += 1L;
        if (pending != null) {
            // cancel(false) does not interrupt a capture already running; the generation bump is
            // what keeps its result out.
            pending.cancel(false);
        }
        pending = null;
        server = nextServer;
        current = StructureTemplateEpoch.none();
        nextRefreshNanos = 0L;
    }

    private static long saturatedAdd(long value, long increment) {
        // Clamps instead of wrapping: with value = Long.MAX_VALUE - 100 and a 250 ms increment the
        // result is Long.MAX_VALUE, not a negative time.
        return value > Long.MAX_VALUE - increment ? Long.MAX_VALUE : value + increment;
    }

    @Override
    public synchronized void close() {
        reset(null);
    }
}
