package fr.belvalia.worldfinder.common.map;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Generates biome tiles on background workers and keeps the most recently used finished tiles.
 * A request for a key that is already pending shares its future.
 */
public final class AsyncBiomeTileCache {
	private static final AtomicInteger WORKER_INDEX = new AtomicInteger();

	private final int maximumEntries;
	private final BiomeTileGenerator generator;
	private final ExecutorService executor;
	/** Access-ordered, so the first entry is the least recently used tile and is evicted first. */
	private final Map<BiomeTileKey, BiomeTile> ready;
	private final Map<BiomeTileKey, PendingTile> pending = new LinkedHashMap<>();

	public AsyncBiomeTileCache(int maximumEntries, int workerCount, BiomeTileGenerator generator) {
		if (maximumEntries <= 0 || workerCount <= 0) {
			throw new IllegalArgumentException("Biome tile cache size and worker count must be positive");
		}
		this.maximumEntries = maximumEntries;
		this.generator = Objects.requireNonNull(generator, "generator");
		this.ready = new LinkedHashMap<>(maximumEntries, 0.75F, true);
		this.executor = Executors.newFixedThreadPool(workerCount, runnable -> {
			Thread thread = new Thread(runnable, "World Finder biome tile worker " + WORKER_INDEX.incrementAndGet());
			// Daemon workers below normal priority never keep the JVM alive and yield to game threads.
			thread.setDaemon(true);
			thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 1));
			return thread;
		});
	}

	/** The finished tile, or null while it is missing or still being generated. */
	public synchronized BiomeTile getReady(BiomeTileKey key) {
		return ready.get(key);
	}

	/**
	 * Completes with the tile: at once when it is ready, otherwise when a worker has generated it. A
	 * failed or cancelled generation completes the future exceptionally and leaves no entry, so a
	 * later request tries again.
	 */
	public synchronized CompletableFuture<BiomeTile> request(BiomeTileKey key) {
		Objects.requireNonNull(key, "key");
		BiomeTile tile = ready.get(key);
		if (tile != null) {
			return CompletableFuture.completedFuture(tile);
		}
		PendingTile existing = pending.get(key);
		if (existing != null) {
			return existing.result;
		}
		PendingTile created = new PendingTile();
		pending.put(key, created);
		created.task = executor.submit(() -> generate(key, created));
		return created.result;
	}

	/** Cancels every pending request whose key matches; finished tiles stay. Returns how many. */
	public synchronized int cancelPending(Predicate<BiomeTileKey> predicate) {
		int cancelled = 0;
		Iterator<Map.Entry<BiomeTileKey, PendingTile>> iterator = pending.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<BiomeTileKey, PendingTile> entry = iterator.next();
			if (predicate.test(entry.getKey())) {
				iterator.remove();
				PendingTile tile = entry.getValue();
				// The flag stops a running generator at its next check; a queued task never starts.
				tile.cancelled = true;
				tile.task.cancel(false);
				tile.result.cancel(false);
				cancelled++;
			}
		}
		return cancelled;
	}

	private void generate(BiomeTileKey key, PendingTile request) {
		BiomeTile tile;
		try {
			tile = generator.generate(key, () -> request.cancelled);
		} catch (RuntimeException | Error failure) {
			synchronized (this) {
				pending.remove(key, request);
			}
			request.result.completeExceptionally(failure);
			return;
		}
		synchronized (this) {
			// A cancelled request was already removed; its tile is dropped.
			if (!pending.remove(key, request)) {
				return;
			}
			ready.put(key, tile);
			if (ready.size() > maximumEntries) {
				Iterator<BiomeTileKey> eldest = ready.keySet().iterator();
				eldest.next();
				eldest.remove();
			}
		}
		request.result.complete(tile);
	}

	private static final class PendingTile {
		private final CompletableFuture<BiomeTile> result = new CompletableFuture<>();
		private volatile boolean cancelled;
		private Future<?> task;
	}
}
