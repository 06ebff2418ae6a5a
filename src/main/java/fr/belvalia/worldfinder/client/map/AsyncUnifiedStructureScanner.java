/*
 * Runs structure searches for map cells on a pool of background threads and hands callers the
 * latest snapshot of each search without blocking. Each call to requestSnapshot reduces its inputs
 * to a ScanRequest key and finds or starts a ScanTask. The worker publishes partial markers into
 * that task's AtomicReference and finally sets a complete or failed state. Markers from scans
 * cancelled or evicted before finishing are kept in interruptedSnapshots and seed the next scan of
 * the same request. Deterministic failures are cached for good, while other failures are retried
 * with a growing delay, and every map is bounded and evicted least-recently-used first.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.world.CancellationToken;
import fr.belvalia.worldfinder.api.world.WorldgenContext;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.common.addon.AddonIssueReporter;
import fr.belvalia.worldfinder.common.addon.AddonStructureResolverChain;
import fr.belvalia.worldfinder.common.addon.WorldFinderAddons;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.worldgen.GenerationSemanticsId;
import fr.belvalia.worldfinder.common.worldgen.NativeWorldgenContract;
import fr.belvalia.worldfinder.common.worldgen.UnsupportedWorldgenProfileException;
import fr.belvalia.worldfinder.common.worldgen.VanillaGenerationProfiles;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.minecraft.class_3485;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared maps and interruptedMarkerCount are guarded by this instance's monitor, and each task's
 * snapshot and cancellation flag by its own publicationLock. Code that needs both always takes the
 * monitor first, so worker and caller never wait on each other in opposite order.
 */
public final class AsyncUnifiedStructureScanner implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/Structures");

    /**
     * Upper bound on the size of each of the four request maps; trim and the evict helpers remove
     * the least recently used entries beyond it.
     */
    private static final int MAX_SCANS = 256;
    /**
     * Lists longer than this are thinned by retain to the markers chosen around the cell's centre,
     * while the full count is still kept as totalMarkerCount.
     */
    private static final int MAX_RETAINED_MARKERS_PER_SCAN = 2_048;
    /**
     * Bound on the sum of marker list sizes across interruptedSnapshots, tracked in
     * interruptedMarkerCount.
     */
    private static final int MAX_INTERRUPTED_MARKERS = 32_768;
    /**
     * A transient failure counted as attempt 1 or 2 waits and retries, and attempt 3 becomes
     * TERMINAL_FAILURE.
     */
    private static final int MAX_FAILURE_RETRIES = 2;
    private static final long DEFAULT_RETRY_BASE_NANOS = TimeUnit.SECONDS.toNanos(1L);
    /**
     * Static, so worker thread numbers keep growing across every scanner instance in the process.
     */
    private static final AtomicInteger WORKER_INDEX = new AtomicInteger();
    /**
     * Semantics given to scanners built through the package-private constructors that take a
     * CellSearch directly.
     */
    private static final GenerationSemanticsId DEFAULT_SEMANTICS = VanillaGenerationProfiles.require("1.21.1").semanticsId();
    private final GenerationSemanticsId semanticsId;

    private final CellSearch cellSearch;
    private final ExecutorService executor = Executors.newFixedThreadPool(workerCount(), backgroundThreadFactory());
    /**
     * The third constructor argument true makes these maps access-ordered, so get and put move an
     * entry to the end and keySet().iterator().next() yields the least recently used request for
     * eviction.
     */
    private final Map<ScanRequest, ScanTask> scans =
            new LinkedHashMap<>(MAX_SCANS, 0.75F, true);
    /**
     * Markers of scans that stopped before an exact result, reused as the starting snapshot of a
     * later task for the same request.
     */
    private final Map<ScanRequest, RetainedMarkers> interruptedSnapshots =
            new LinkedHashMap<>(MAX_SCANS, 0.75F, true);
    /**
     * Transient failure counts per request; they outlive a single task so the retry limit spans
     * all retries of a request.
     */
    private final Map<ScanRequest, Integer> failureAttempts =
            new LinkedHashMap<>(MAX_SCANS, 0.75F, true);
    /**
     * Snapshots of deterministic failures, returned directly by requestSnapshot so such a request
     * is never scanned again while cached.
     */
    private final Map<ScanRequest, Snapshot> permanentFailureSnapshots =
            new LinkedHashMap<>(MAX_SCANS, 0.75F, true);
    /**
     * One counter shared by all tasks, so every new snapshot carries a revision higher than any
     * earlier one and callers can detect a change by comparing revisions.
     */
    private final AtomicLong revisions = new AtomicLong();
    private final long retryBaseNanos;
    /**
     * Always equals the sum of markers().size() over interruptedSnapshots; only
     * rememberInterrupted and removeInterrupted change it.
     */
    private int interruptedMarkerCount;

    public AsyncUnifiedStructureScanner() {
        this(MinecraftGenerationRuntime.current());
    }

    private AsyncUnifiedStructureScanner(MinecraftGenerationRuntime runtime) {
        this(runtime.semanticsId(), runtime.nativeContract(), runtime.structureFinder());
    }

    public AsyncUnifiedStructureScanner(
            GenerationSemanticsId semanticsId,
            NativeWorldgenContract nativeContract,
            OfflineVanillaStructureFinder finder) {
        // The production search is built before the checks below run, because a delegating
        // constructor call must come first; the checks still reject the instance before it is
        // returned.
        this(semanticsId, productionCell(
                Objects.requireNonNull(finder, "finder"),
                Objects.requireNonNull(nativeContract, "nativeContract")),
                DEFAULT_RETRY_BASE_NANOS);
        if (!semanticsId.equals(finder.semanticsId())) {
            throw new IllegalArgumentException("Scanner and finder semantics must match");
        }
        // Asks the native contract which semantics it assigns to the normal vanilla profile of the
        // version it was compiled against, and that must match too.
        var contractSemantics = nativeContract.requireSemantics(
                WorldgenProfile.vanilla(nativeContract.compiledAgainstVersion(), "minecraft:normal"));
        if (!semanticsId.equals(contractSemantics)) {
            throw new IllegalArgumentException("Scanner and native contract semantics must match");
        }
    }

    /**
     * Takes the search directly and uses the default semantics, so none of the finder or contract
     * checks apply.
     */
    AsyncUnifiedStructureScanner(CellSearch cellSearch) {
        this(DEFAULT_SEMANTICS, cellSearch, DEFAULT_RETRY_BASE_NANOS);
    }

    AsyncUnifiedStructureScanner(CellSearch cellSearch, long retryBaseNanos) {
        this(DEFAULT_SEMANTICS, cellSearch, retryBaseNanos);
    }

    AsyncUnifiedStructureScanner(GenerationSemanticsId semanticsId, CellSearch cellSearch, long retryBaseNanos) {
        this.semanticsId = Objects.requireNonNull(semanticsId, "semanticsId");
        this.cellSearch = Objects.requireNonNull(cellSearch, "cellSearch");
        // Must be positive, since saturatedRetryDeadline shifts it left to build the backoff
        // delay.
        if (retryBaseNanos <= 0L) {
            throw new IllegalArgumentException("Retry delay must be positive");
        }
        this.retryBaseNanos = retryBaseNanos;
    }

    /**
     * Returns the current snapshot for the request at once, starting a scan if none exists or if a
     * failed one's retry delay has passed. A cached permanent failure wins over everything else.
     */
    public synchronized Snapshot requestSnapshot(
            StructureScanKey key,
            List<StructurePreset> builtins,
            List<StructureSearchTarget> customTargets,
            WorldgenProfile profile,
            boolean integratedServer,
            Map<String, String> attributes,
            Object sessionIdentity,
            StructureTemplateEpoch templateEpoch) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(builtins, "builtins");
        Objects.requireNonNull(customTargets, "customTargets");
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(attributes, "attributes");
        Objects.requireNonNull(sessionIdentity, "sessionIdentity");
        Objects.requireNonNull(templateEpoch, "templateEpoch");
        // Immutable copies, so a caller changing its lists afterwards cannot alter the request key
        // or what the worker reads.
        List<StructurePreset> builtinSnapshot = List.copyOf(builtins);
        List<StructureSearchTarget> customSnapshot = List.copyOf(customTargets);
        Map<String, String> attributeSnapshot = Map.copyOf(attributes);
        // Sorting makes the key independent of the order in which presets and targets are passed;
        // duplicates are kept.
        List<String> sortedTargetIds = sortedTargetIds(builtinSnapshot, customSnapshot);
        ScanRequest request = new ScanRequest(
                semanticsId, key, sortedTargetIds, profile, integratedServer, attributeSnapshot,
                IdentityKey.of(sessionIdentity),
                WeakIdentityKey.of(templateEpoch.resourceIdentity()),
                templateEpoch.templateInspectionAvailable());
        // The get also refreshes this entry's recency, delaying its eviction.
        var permanentFailure = permanentFailureSnapshots.get(request);
        if (permanentFailure != null) {
            return permanentFailure;
        }
        ScanTask task = scans.get(request);
        // Only a finished task in RETRY_WAIT whose deadline has passed is replaced; a running or
        // settled task is returned as is.
        if (task != null && task.retryReady(System.nanoTime())) {
            scans.remove(request);
            // Markers found before the failure are kept, so the new task's first snapshot already
            // shows them. failureAttempts is left alone here so the retry count keeps growing.
            rememberInterrupted(request, task.snapshot());
            task = null;
        }
        if (task == null) {
            task = createTask(
                    request, key, builtinSnapshot, customSnapshot, profile, integratedServer,
                    attributeSnapshot, templateEpoch.templateManager());
            scans.put(request, task);
        }
        // Runs after the put, so the request just made is the most recent entry and the last one
        // evicted.
        trim();
        return task.snapshot();
    }

    /**
     * Cancels this session's unfinished scans whose key is not among activeKeys. The other
     * arguments must match those given to requestSnapshot, or the built requests will not equal
     * the running ones and those scans get cancelled too.
     */
    public synchronized void retainPending(
            Collection<StructureScanKey> activeKeys,
            List<StructurePreset> builtins,
            List<StructureSearchTarget> customTargets,
            WorldgenProfile profile,
            boolean integratedServer,
            Map<String, String> attributes,
            Object sessionIdentity,
            StructureTemplateEpoch templateEpoch) {
        Objects.requireNonNull(activeKeys, "activeKeys");
        Objects.requireNonNull(builtins, "builtins");
        Objects.requireNonNull(customTargets, "customTargets");
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(attributes, "attributes");
        Objects.requireNonNull(sessionIdentity, "sessionIdentity");
        Objects.requireNonNull(templateEpoch, "templateEpoch");
        List<String> targetIds = sortedTargetIds(builtins, customTargets);
        Map<String, String> attributeSnapshot = Map.copyOf(attributes);
        IdentityKey sessionKey = IdentityKey.of(sessionIdentity);
        Set<ScanRequest> retained = new HashSet<>();
        for (StructureScanKey activeKey : activeKeys) {
            retained.add(new ScanRequest(
                    semanticsId, Objects.requireNonNull(activeKey, "active key"), targetIds, profile,
                    integratedServer, attributeSnapshot, sessionKey,
                    WeakIdentityKey.of(templateEpoch.resourceIdentity()),
                    templateEpoch.templateInspectionAvailable()));
        }
        Iterator<Map.Entry<ScanRequest, ScanTask>> iterator = scans.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // Other sessions' scans and finished tasks, completed or waiting to retry, are left
            // untouched.
            if (entry.getKey().sessionIdentity().equals(sessionKey)
                    && !entry.getValue().isFinished() && !retained.contains(entry.getKey())) {
                Snapshot snapshot = entry.getValue().cancelAndSnapshot();
                // The task may have settled between isFinished and taking its lock; a settled
                // result is kept in the map rather than cancelled.
                if (snapshot.settled()) {
                    continue;
                }
                iterator.remove();
                // Partial markers go to interruptedSnapshots and the failure count is reset, so a
                // later request of the same key starts fresh but not empty.
                rememberInterrupted(entry.getKey(), snapshot);
                failureAttempts.remove(entry.getKey());
            }
        }
    }

    /**
     * Same cancellation as retainPending, applied to every unfinished scan of the session.
     */
    public synchronized void cancelPending(Object sessionIdentity) {
        IdentityKey sessionKey = IdentityKey.of(Objects.requireNonNull(sessionIdentity, "sessionIdentity"));
        Iterator<Map.Entry<ScanRequest, ScanTask>> iterator = scans.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (entry.getKey().sessionIdentity().equals(sessionKey) && !entry.getValue().isFinished()) {
                Snapshot snapshot = entry.getValue().cancelAndSnapshot();
                if (snapshot.settled()) {
                    continue;
                }
                iterator.remove();
                rememberInterrupted(entry.getKey(), snapshot);
                failureAttempts.remove(entry.getKey());
            }
        }
    }

    /**
     * Builds the task and submits its worker; the caller must hold this monitor because
     * interruptedSnapshots is read here.
     */
    private ScanTask createTask(
            ScanRequest request,
            StructureScanKey key,
            List<StructurePreset> builtins,
            List<StructureSearchTarget> customTargets,
            WorldgenProfile profile,
            boolean integratedServer,
            Map<String, String> attributes,
            class_3485 templateManager) {
        // The search stops only by polling this token; the future's own cancel does not stop the
        // running code.
        AtomicBoolean cancellationRequested = new AtomicBoolean();
        CancellationToken cancellationToken = cancellationRequested::get;
        // A new task starts from the markers of an earlier interrupted scan of the same request,
        // in RUNNING state.
        RetainedMarkers interrupted = interruptedSnapshots.getOrDefault(request, RetainedMarkers.EMPTY);
        AtomicReference<Snapshot> partial = new AtomicReference<>(snapshot(
                interrupted, revisions.incrementAndGet(), Snapshot.State.RUNNING));
        // Guards partial and the cancellation flag of this task only, so progress publication
        // never needs the scanner monitor.
        Object publicationLock = new Object();
        // Deadline in System.nanoTime units; Long.MAX_VALUE until a retryable failure sets it.
        AtomicLong retryAfterNanos = new AtomicLong(Long.MAX_VALUE);
        // Progress callback for the search: each partial list is thinned, merged with interrupted
        // markers and published, with the work done before taking the lock.
        Consumer<List<StructureMarker>> publish = markers -> {
            RetainedMarkers current = retain(key, markers);
            RetainedMarkers candidate = mergeRetained(
                    key, interrupted, current);
            synchronized (publicationLock) {
                // After cancellation, late progress is dropped so the snapshot that
                // cancelAndSnapshot returned stays the last one.
                if (cancellationRequested.get()) {
                    return;
                }
                Snapshot previous = partial.get();
                // A new revision is issued only when the count or the marker list actually
                // changed, so repeated identical progress does not look like an update.
                if (previous.totalMarkerCount() != candidate.totalMarkerCount()
                        || !previous.markers().equals(candidate.markers())) {
                    partial.set(snapshot(candidate, revisions.incrementAndGet(), Snapshot.State.RUNNING));
                }
            }
        };
        // The worker runs on the scanner's pool; its outcome is written into partial, not returned
        // through the future.
        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
            try {
                WorldgenContext context = new WorldgenContext(
                        key.seed(), key.dimension(), profile, integratedServer, attributes);
                List<StructureMarker> markers = cellSearch.find(
                        key, builtins, customTargets, context, templateManager, publish,
                        cancellationToken);
                RetainedMarkers retained = retain(key, markers);
                // Monitor then publicationLock, the same order callers use when cancelling, since
                // removeInterrupted and failureAttempts need the monitor.
                synchronized (this) {
                    synchronized (publicationLock) {
                        if (cancellationRequested.get()) {
                            return;
                        }
                        // The final list replaces the merged partial result, so interrupted
                        // markers no longer count once an exact result exists.
                        partial.set(snapshot(retained, revisions.incrementAndGet(), Snapshot.State.EXACT_COMPLETE));
                        removeInterrupted(request);
                        failureAttempts.remove(request);
                    }
                }
            } catch (Throwable failure) {
                // Errors wrapped in CompletionException are unwrapped before being classified.
                Throwable cause = unwrap(failure);
                // JVM errors such as running out of memory are rethrown rather than recorded as a
                // scan failure.
                if (cause instanceof VirtualMachineError fatal) {
                    throw fatal;
                }
                // ThreadDeath is matched by class name and rethrown as well.
                if (cause.getClass().getName().equals("java.lang.ThreadDeath")) {
                    throw (Error) cause;
                }
                // A cancelled scan's failure is neither logged nor recorded.
                if (cancellationRequested.get()) {
                    return;
                }
                boolean permanentLimit = cause instanceof StructureScanLimitExceededException;
                boolean unsupportedProfile = cause instanceof UnsupportedWorldgenProfileException;
                boolean isolatedNativeFailure = cause instanceof StructureScanPartialException;
                // These three causes give the same result on every attempt, so they are never
                // retried.
                boolean deterministicFailure = permanentLimit || unsupportedProfile || isolatedNativeFailure;
                if (permanentLimit) {
                    LOGGER.warn("Unified structure scan is partial for {}: {}",
                            key, cause.getMessage());
                } else if (unsupportedProfile) {
                    LOGGER.warn("Unified structure scan refused an unsupported worldgen profile for {}: {}",
                            key, cause.getMessage());
                } else if (isolatedNativeFailure) {
                    LOGGER.warn("Unified structure scan kept unrelated markers after isolated native failures for {}: {}",
                            key, cause.getMessage(), cause);
                } else {
                    LOGGER.error("Unified structure scan failed for {}", key, cause);
                }
                synchronized (this) {
                    synchronized (publicationLock) {
                        if (cancellationRequested.get()) {
                            return;
                        }
                        // Deterministic failures use 0 and skip the counter. Otherwise merge
                        // increments it: first failure 1, second 2, third 3, and 3 >
                        // MAX_FAILURE_RETRIES is terminal.
                        int attempts = deterministicFailure
                                ? 0 : failureAttempts.merge(request, 1, Integer::sum);
                        boolean terminal = deterministicFailure
                                || attempts > MAX_FAILURE_RETRIES;
                        if (deterministicFailure) {
                            failureAttempts.remove(request);
                        }
                        // Terminal failures get Long.MAX_VALUE, and retryReady also requires
                        // RETRY_WAIT, so they never restart.
                        retryAfterNanos.set(terminal ? Long.MAX_VALUE : saturatedRetryDeadline(attempts));
                        Snapshot previous = partial.get();
                        // Markers found before the failure stay visible; only the state and
                        // revision change.
                        Snapshot failureSnapshot = new Snapshot(
                                previous.markers(), previous.totalMarkerCount(),
                                revisions.incrementAndGet(),
                                terminal ? Snapshot.State.TERMINAL_FAILURE : Snapshot.State.RETRY_WAIT);
                        partial.set(failureSnapshot);
                        // Interrupted markers are dropped and the failure snapshot is cached, so
                        // requestSnapshot returns it without starting another scan.
                        if (deterministicFailure) {
                            removeInterrupted(request);
                            permanentFailureSnapshots.put(request, failureSnapshot);
                            evictPermanentFailuresIfNeeded();
                        }
                    }
                }
            }
        }, executor);
        // The task shares these objects with the worker, which lets callers read progress and
        // request cancellation.
        return new ScanTask(future, partial, cancellationRequested, publicationLock, retryAfterNanos);
    }

    /**
     * Delay grows as base << (attempts - 1), shift at most 4, capped at 30 seconds. With a base of
     * one second, attempt 1 waits 1s and attempt 2 waits 2s.
     */
    private long saturatedRetryDeadline(int attempts) {
        int shift = Math.min(4, Math.max(0, attempts - 1));
        long maximumDelay = TimeUnit.SECONDS.toNanos(30L);
        // Compares against maximumDelay >> shift before shifting, so a large base cannot overflow.
        // With a 3s base and shift 4, 3s >= 1.875s gives the 30s cap.
        long delay = retryBaseNanos >= (maximumDelay >> shift)
                ? maximumDelay : retryBaseNanos << shift;
        return System.nanoTime() + delay;
    }

    private static List<String> sortedTargetIds(List<StructurePreset> builtins, List<StructureSearchTarget> customTargets) {
        List<String> targetIds = new ArrayList<>(builtins.size() + customTargets.size());
        builtins.forEach(preset -> targetIds.add(preset.resolverTargetId()));
        customTargets.forEach(target -> targetIds.add(target.id()));
        targetIds.sort(String::compareTo);
        return List.copyOf(targetIds);
    }

    /**
     * Adapts the production search to CellSearch so it and any other CellSearch are used the same
     * way.
     */
    private static CellSearch productionCell(
            OfflineVanillaStructureFinder finder, NativeWorldgenContract nativeContract) {
        return (key, builtins, customTargets, context, templateManager, progress, cancellationToken) ->
                findProductionCell(finder, nativeContract, key, builtins, customTargets, context,
                        templateManager, progress, cancellationToken);
    }

    private static List<StructureMarker> findProductionCell(
            OfflineVanillaStructureFinder vanillaFinder,
            NativeWorldgenContract nativeContract,
            StructureScanKey key,
            List<StructurePreset> builtins,
            List<StructureSearchTarget> customTargets,
            WorldgenContext context,
            class_3485 templateManager,
            Consumer<List<StructureMarker>> progress,
            CancellationToken cancellationToken) {
        // Addon problems are logged as warnings and do not fail the scan.
        AddonIssueReporter reporter = issue -> LOGGER.warn(issue.message(), issue.failure());
        // The chain is rebuilt from the registry on every search, so each scan uses the resolvers
        // registered at that moment.
        var chain = new AddonStructureResolverChain(WorldFinderAddons.registry().resolvers(), reporter);
        var search = new UnifiedStructureSearch(chain, vanillaFinder::find, nativeContract);
        return search.find(key, builtins, customTargets, context, templateManager, progress, cancellationToken);
    }

    /**
     * Cancels every task and forgets all cached state. Workers still running see their flag set
     * and drop any later result.
     */
    public synchronized void clear() {
        scans.values().forEach(ScanTask::cancel);
        scans.clear();
        interruptedSnapshots.clear();
        failureAttempts.clear();
        permanentFailureSnapshots.clear();
        interruptedMarkerCount = 0;
    }

    /**
     * Enforces the map bounds after a request; evicted unfinished scans keep their partial markers
     * like other interrupted scans.
     */
    private void trim() {
        while (scans.size() > MAX_SCANS) {
            // Least recently used request, because scans is access-ordered.
            ScanRequest eldest = scans.keySet().iterator().next();
            ScanTask candidate = scans.get(eldest);
            if (candidate == null) {
                break;
            }
            // Settled tasks are not cancelled, but their snapshot still goes through
            // rememberInterrupted, which ignores exact results.
            Snapshot snapshot = candidate.cancelAndSnapshot();
            scans.remove(eldest);
            rememberInterrupted(eldest, snapshot);
            failureAttempts.remove(eldest);
        }
        // Remembering evicted scans may have pushed the interrupted map over its bounds.
        evictInterruptedIfNeeded();
        while (failureAttempts.size() > MAX_SCANS) {
            failureAttempts.remove(failureAttempts.keySet().iterator().next());
        }
    }

    /**
     * Stores a snapshot's markers for reuse by a later task with the same request.
     */
    private void rememberInterrupted(ScanRequest request, Snapshot snapshot) {
        // A permanently failed request never runs again, so its interrupted markers would be
        // unused.
        if (permanentFailureSnapshots.containsKey(request)) {
            removeInterrupted(request);
            return;
        }
        // Exact results need no reuse, and an empty snapshot leaves any earlier stored markers in
        // place.
        if (snapshot.exactComplete() || snapshot.markers().isEmpty()) {
            return;
        }
        RetainedMarkers retained = new RetainedMarkers(
                snapshot.markers(), snapshot.totalMarkerCount());
        // Replacing an entry first subtracts the old list size, keeping the running sum exact.
        RetainedMarkers previous = interruptedSnapshots.put(request, retained);
        if (previous != null) {
            interruptedMarkerCount -= previous.markers().size();
        }
        interruptedMarkerCount += retained.markers().size();
        evictInterruptedIfNeeded();
    }

    private void removeInterrupted(ScanRequest request) {
        RetainedMarkers removed = interruptedSnapshots.remove(request);
        if (removed != null) {
            interruptedMarkerCount -= removed.markers().size();
        }
    }

    /**
     * Evicts least recently used entries until both the entry bound and the marker bound hold;
     * each removal keeps the count in step.
     */
    private void evictInterruptedIfNeeded() {
        while (interruptedSnapshots.size() > MAX_SCANS
                || interruptedMarkerCount > MAX_INTERRUPTED_MARKERS) {
            ScanRequest eldest = interruptedSnapshots.keySet().iterator().next();
            removeInterrupted(eldest);
        }
    }

    /**
     * Only the entry count is bounded here, since failure snapshots are not counted in
     * interruptedMarkerCount.
     */
    private void evictPermanentFailuresIfNeeded() {
        while (permanentFailureSnapshots.size() > MAX_SCANS) {
            permanentFailureSnapshots.remove(
                    permanentFailureSnapshots.keySet().iterator().next());
        }
    }

    /**
     * Package-private readers of the bookkeeping, synchronized so they see the values the monitor
     * guards.
     */
    synchronized int interruptedMarkerCount() {
        return interruptedMarkerCount;
    }

    synchronized int interruptedSnapshotCount() {
        return interruptedSnapshots.size();
    }

    /**
     * Counts only markers held in current task snapshots; interrupted snapshots are not included.
     */
    synchronized int retainedScanMarkerCount() {
        return scans.values().stream()
                .mapToInt(task -> task.snapshot().markers().size())
                .sum();
    }

    /**
     * Lists at or under the cap are kept whole; longer ones are reduced by
     * StructureMarkerSnapshot.select around the cell's centre, keeping the total it reports.
     */
    private static RetainedMarkers retain(StructureScanKey key, List<StructureMarker> markers) {
        Objects.requireNonNull(markers, "markers");
        if (markers.size() <= MAX_RETAINED_MARKERS_PER_SCAN) {
            return new RetainedMarkers(markers, markers.size());
        }
        // Block coordinate of the centre of the chunk range. Chunks 0 to 3 cover blocks 0 to 63,
        // and (0 + 3 + 1) * 8 gives 32.
        double centerX = ((double) key.minChunkX() + key.maxChunkX() + 1.0D) * 8.0D;
        double centerZ = ((double) key.minChunkZ() + key.maxChunkZ() + 1.0D) * 8.0D;
        StructureMarkerSnapshot.Selection selection = StructureMarkerSnapshot.select(
                markers, MAX_RETAINED_MARKERS_PER_SCAN, centerX, centerZ);
        return new RetainedMarkers(selection.markers(), selection.totalMarkerCount());
    }

    /**
     * Merges by MarkerKey, with interrupted markers first and current markers replacing equal keys
     * in place. Interrupted A, B plus current B', C gives A, B', C.
     */
    private static RetainedMarkers mergeRetained(
            StructureScanKey key, RetainedMarkers interrupted, RetainedMarkers current) {
        if (interrupted.markers().isEmpty()) {
            return current;
        }
        Map<MarkerKey, StructureMarker> merged = new LinkedHashMap<>();
        interrupted.markers().forEach(marker -> merged.put(MarkerKey.of(marker), marker));
        current.markers().forEach(marker -> merged.put(MarkerKey.of(marker), marker));
        RetainedMarkers selected = retain(key, new ArrayList<>(merged.values()));
        // The largest known total is kept, because the thinned lists may under-count. In the
        // example, max(3, 2, 2) gives 3.
        int knownTotal = Math.max(selected.totalMarkerCount(),
                Math.max(interrupted.totalMarkerCount(), current.totalMarkerCount()));
        return new RetainedMarkers(selected.markers(), knownTotal);
    }

    private static Snapshot snapshot(RetainedMarkers markers, long revision, Snapshot.State state) {
        return new Snapshot(markers.markers(), markers.totalMarkerCount(), revision, state);
    }

    @Override
    public synchronized void close() {
        clear();
        executor.shutdownNow();
    }

    private static int workerCount() {
        return workerCount(Runtime.getRuntime().availableProcessors());
    }

    static int workerCount(int availableProcessors) {
        return WorldFinderWorkerBudget.structureWorkers(availableProcessors);
    }

    /**
     * Daemon threads one step below normal priority, so scanning does not keep the JVM alive and
     * yields to other threads.
     */
    private static ThreadFactory backgroundThreadFactory() {
        return runnable -> {
            Thread thread = new Thread(runnable,
                    "World Finder unified structure worker " + WORKER_INDEX.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 1));
            return thread;
        };
    }

    /**
     * Peels nested CompletionException layers, stopping at one that has no cause.
     */
    private static Throwable unwrap(Throwable failure) {
        Throwable current = failure;
        while (current instanceof CompletionException && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }

    /**
     * Immutable view of one scan. markers may be a thinned subset, totalMarkerCount is the full
     * count found, and revision orders snapshots across all tasks.
     */
    public record Snapshot(
            List<StructureMarker> markers,
            int totalMarkerCount,
            long revision,
            State state) {

        public enum State { RUNNING, RETRY_WAIT, EXACT_COMPLETE, TERMINAL_FAILURE }

        /**
         * Copies markers and rejects a total below the retained size, so truncated() is never
         * negative.
         */
        public Snapshot {
            markers = List.copyOf(markers);
            if (totalMarkerCount < markers.size()) {
                throw new IllegalArgumentException(
                        "Total marker count cannot be smaller than retained markers");
            }
            Objects.requireNonNull(state, "state");
        }

        public boolean exactComplete() {
            return state == State.EXACT_COMPLETE;
        }

        public boolean complete() {
            return exactComplete();
        }

        public boolean failed() {
            return state == State.RETRY_WAIT || state == State.TERMINAL_FAILURE;
        }

        /**
         * Settled states never change again. RETRY_WAIT is failed but not settled, because the
         * request can be rescanned.
         */
        public boolean settled() {
            return state == State.EXACT_COMPLETE || state == State.TERMINAL_FAILURE;
        }

        public boolean truncated() {
            return markers.size() < totalMarkerCount;
        }
    }

    /**
     * A submitted scan with the objects it shares with its worker; partial and the flag change
     * only under publicationLock.
     */
    private record ScanTask(
            CompletableFuture<Void> future,
            AtomicReference<Snapshot> partial,
            AtomicBoolean cancellationRequested,
            Object publicationLock,
            AtomicLong retryAfterNanos) {
        private Snapshot snapshot() {
            return partial.get();
        }

        private boolean isFinished() {
            return future.isDone();
        }

        /**
         * The subtraction compares nanoTime values the overflow-tolerant way that System.nanoTime
         * requires.
         */
        private boolean retryReady(long nowNanos) {
            Snapshot snapshot = partial.get();
            return future.isDone()
                    && snapshot.state() == Snapshot.State.RETRY_WAIT
                    && nowNanos - retryAfterNanos.get() >= 0L;
        }

        /**
         * Returns the snapshot as it stood when cancellation took effect. A settled snapshot is
         * returned without cancelling, so a finished result is never discarded.
         */
        private Snapshot cancelAndSnapshot() {
            Snapshot snapshot;
            synchronized (publicationLock) {
                snapshot = partial.get();
                if (snapshot.settled()) {
                    return snapshot;
                }
                // Set under the same lock the worker and publish check, so no later snapshot can
                // follow the one returned.
                cancellationRequested.set(true);
            }
            if (!future.isDone()) {
                // Marks the future done so isFinished reports true; the worker itself notices
                // through the token.
                future.cancel(true);
            }
            return snapshot;
        }

        private void cancel() {
            cancelAndSnapshot();
        }
    }

    /**
     * Everything that determines a scan's result; two calls reuse a task only if all fields are
     * equal, session by reference and epoch by weak reference.
     */
    private record ScanRequest(
            GenerationSemanticsId semanticsId,
            StructureScanKey key,
            List<String> targetIds,
            WorldgenProfile profile,
            boolean integratedServer,
            Map<String, String> attributes,
            IdentityKey sessionIdentity,
            WeakIdentityKey resourceEpochIdentity,
            boolean templateInspectionAvailable) {
        private ScanRequest {
            targetIds = List.copyOf(targetIds);
            attributes = Map.copyOf(attributes);
        }
    }

    /**
     * Marker list with the full count it came from; the compact constructor enforces the same
     * count rule as Snapshot.
     */
    private record RetainedMarkers(List<StructureMarker> markers, int totalMarkerCount) {
        private static final RetainedMarkers EMPTY = new RetainedMarkers(List.of(), 0);

        private RetainedMarkers {
            markers = List.copyOf(markers);
            if (totalMarkerCount < markers.size()) {
                throw new IllegalArgumentException(
                        "Total marker count cannot be smaller than retained markers");
            }
        }
    }

    /**
     * Dedup key for merging. blockY is an Integer so markers with no height stay distinct from
     * markers with a height.
     */
    private record MarkerKey(String id, int blockX, int blockZ, Integer blockY) {
        private static MarkerKey of(StructureMarker marker) {
            return new MarkerKey(marker.structureId(), marker.position().blockX(),
                    marker.position().blockZ(), marker.blockY());
        }
    }

    /**
     * Compares by reference, so distinct session objects never share scans even if they are equal
     * by equals().
     */
    private static final class IdentityKey {
        private final Object identity;

        private IdentityKey(Object identity) {
            this.identity = identity;
        }

        private static IdentityKey of(Object identity) {
            return new IdentityKey(identity);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof IdentityKey that && identity == that.identity;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(identity);
        }
    }

    /**
     * Weak identity avoids retaining obsolete world/resource objects; a key whose referent
     * has been collected no longer equals any other key.
     */
    static final class WeakIdentityKey {
        /**
         * Shared key for a null epoch; it equals only other null keys.
         */
        private static final WeakIdentityKey NULL = new WeakIdentityKey();
        private final WeakReference<Object> identity;
        /**
         * Hash fixed at construction, so the key keeps its bucket in the maps after the referent
         * is collected.
         */
        private final int identityHash;
        private final boolean nullIdentity;

        private WeakIdentityKey() {
            this.identity = null;
            this.identityHash = 0;
            this.nullIdentity = true;
        }

        private WeakIdentityKey(Object identity) {
            this.identity = new WeakReference<>(identity);
            this.identityHash = System.identityHashCode(identity);
            this.nullIdentity = false;
        }

        static WeakIdentityKey of(Object identity) {
            return identity == null ? NULL : new WeakIdentityKey(identity);
        }

        void clearForTesting() {
            if (identity != null) {
                identity.clear();
            }
        }

        @Override
        public boolean equals(Object other) {
            // Self-equality is checked first, so a key whose referent was collected can still find
            // and remove its own map entry.
            if (this == other) {
                return true;
            }
            if (!(other instanceof WeakIdentityKey that)) {
                return false;
            }
            if (nullIdentity || that.nullIdentity) {
                return nullIdentity && that.nullIdentity;
            }
            // A collected referent makes keys unequal, so a newly built request no longer matches
            // stale entries and starts a fresh scan.
            Object value = identity.get();
            return value != null && value == that.identity.get();
        }

        @Override
        public int hashCode() {
            return identityHash;
        }
    }

    /**
     * Search for one cell: returns the final marker list, may pass partial lists to progress as it
     * goes, and should stop early once the token reports cancellation.
     */
    @FunctionalInterface
    interface CellSearch {
        List<StructureMarker> find(
                StructureScanKey key,
                List<StructurePreset> builtins,
                List<StructureSearchTarget> customTargets,
                WorldgenContext context,
                class_3485 templateManager,
                Consumer<List<StructureMarker>> progress,
                CancellationToken cancellationToken);

    }
}
