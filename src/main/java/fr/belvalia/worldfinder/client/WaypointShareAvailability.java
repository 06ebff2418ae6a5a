/*
 * Caches, per provider id, whether a waypoint provider currently has share recipients, so render
 * code can read a boolean without blocking. available returns the last known answer and, at most
 * once per refresh interval, schedules a hasShareRecipients probe on the executor. A finished
 * probe is only picked up by the next available call. retain and close drop entries and cancel
 * their probes, and all map and entry state is touched only under this object's lock.
 */
package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointProviderDescriptor;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.function.LongSupplier;

/** Background cache for waypoint-provider recipient queries used during GUI rendering. */
final class WaypointShareAvailability implements AutoCloseable {
    /**
     * Default minimum gap between harvesting one probe and starting the next.
     */
    private static final long DEFAULT_REFRESH_NANOS = Duration.ofSeconds(2).toNanos();
    /**
     * Shared by every instance built with the no-argument constructor; close does not shut it
     * down.
     */
    private static final ExecutorService SHARED_EXECUTOR = backgroundExecutor();

    private final Executor executor;
    private final LongSupplier nanoTime;
    private final long refreshNanos;
    private final Map<String, Entry> entries = new HashMap<>();

    WaypointShareAvailability() {
        this(SHARED_EXECUTOR, System::nanoTime, DEFAULT_REFRESH_NANOS);
    }

    /** Creates a cache with an explicit, positive refresh interval. */
    WaypointShareAvailability(Executor executor, LongSupplier nanoTime, long refreshNanos) {
        this.executor = Objects.requireNonNull(executor, "executor");
        this.nanoTime = Objects.requireNonNull(nanoTime, "nanoTime");
        // Zero is rejected as well as negatives, because the interval is used as an elapsed-time
        // threshold.
        if (refreshNanos <= 0) {
            throw new IllegalArgumentException("refreshNanos must be positive");
        }
        this.refreshNanos = refreshNanos;
    }

    /** Returns the latest value without waiting for provider code. */
    synchronized boolean available(WaypointProviderDescriptor descriptor) {
        Objects.requireNonNull(descriptor, "descriptor");
        long now = nanoTime.getAsLong();
        Entry entry = entries.get(descriptor.id());
        // A new entry is made when the id is unseen or now maps to a different provider instance,
        // compared by identity. Back-dating lastCompletionNanos by one interval makes the
        // scheduling check below pass on this same call. available still reads false until a later
        // call harvests the result.
        if (entry == null || entry.provider != descriptor.provider()) {
            entry = new Entry(descriptor.provider(), now - refreshNanos);
            entries.put(descriptor.id(), entry);
        }
        if (entry.pending != null && entry.pending.isDone()) {
            try {
                // A fatal error rethrown inside safeProbe completes the future exceptionally.
                // Unwrapping the cause lets rethrowFatal rethrow it here, on the caller's thread.
                entry.available = entry.pending.join();
            } catch (CompletionException failure) {
                rethrowFatal(failure.getCause() == null ? failure : failure.getCause());
                entry.available = false;
            } catch (CancellationException ignored) {
                entry.available = false;
            }
            entry.pending = null;
            // The interval runs from when the result is harvested, not from when the probe
            // finished. With 2 s, a result picked up at t = 5 s allows the next probe from t = 7
            // s.
            entry.lastCompletionNanos = now;
        }
        if (entry.pending == null && now - entry.lastCompletionNanos >= refreshNanos) {
            // Captured in a local so the background task never reads entry fields outside the
            // lock.
            WaypointProvider provider = entry.provider;
            try {
                entry.pending = CompletableFuture.supplyAsync(() -> safeProbe(provider), executor);
            } catch (RejectedExecutionException ignored) {
                entry.available = false;
                // A rejected submission counts as a completed false result, so it is retried only
                // after another full interval.
                entry.lastCompletionNanos = now;
            }
        }
        return entry.available;
    }

    /** Removes state for providers that are no longer registered and cancels their in-flight probes. */
    synchronized void retain(List<WaypointProviderDescriptor> descriptors) {
        // Entries are matched by id only. An id still listed keeps its entry even if its provider
        // changed; available replaces that entry on its next call.
        Set<String> active = new HashSet<>();
        for (WaypointProviderDescriptor descriptor : descriptors) {
            active.add(descriptor.id());
        }
        entries.entrySet().removeIf(entry -> {
            if (active.contains(entry.getKey())) {
                return false;
            }
            if (entry.getValue().pending != null) {
                entry.getValue().pending.cancel(true);
            }
            return true;
        });
    }

    private static boolean safeProbe(WaypointProvider provider) {
        try {
            return provider.hasShareRecipients();
        } catch (Throwable failure) {
            rethrowFatal(failure);
            return false;
        }
    }

    /** Propagates unrecoverable Java failures while treating provider bugs as a cache miss. */
    static void rethrowFatal(Throwable failure) {
        // Only these failures escape. Every other throwable returns normally, and the caller falls
        // back to its own default result.
        if (failure instanceof VirtualMachineError virtualMachineError) {
            throw virtualMachineError;
        }
        if (failure instanceof ThreadDeath threadDeath) {
            throw threadDeath;
        }
        if (failure instanceof InterruptedException) {
            // The exception is not rethrown; only the thread's interrupt flag is set again, so
            // later blocking calls see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized void close() {
        entries.values().forEach(entry -> {
            if (entry.pending != null) {
                entry.pending.cancel(true);
            }
        });
        // The instance stays usable after this; the next available call rebuilds entries from
        // scratch.
        entries.clear();
    }

    private static ExecutorService backgroundExecutor() {
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "World Finder waypoint availability");
            thread.setDaemon(true);
            // Daemon threads do not keep the JVM alive. Their priority is one step below normal,
            // but never below the minimum.
            thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 1));
            return thread;
        };
        return Executors.newFixedThreadPool(2, factory);
    }

    private static final class Entry {
        private final WaypointProvider provider;
        private boolean available;
        private long lastCompletionNanos;
        /**
         * Non-null only while a probe is in flight, or has finished and is not yet harvested.
         */
        private CompletableFuture<Boolean> pending;

        private Entry(WaypointProvider provider, long lastCompletionNanos) {
            this.provider = provider;
            this.lastCompletionNanos = lastCompletionNanos;
        }
    }
}
