/*
 * Finds the structure markers for one scan cell by asking addon resolvers first and running the
 * native finder only for built-in presets no addon handled. find turns the built-in presets and
 * custom targets of the key's dimension into targets sorted by query id and converts chunk bounds
 * to block bounds. It queries each target through one addon scan session and publishes the
 * deduplicated addon markers as a first partial result. Remaining presets go to the NativeFinder,
 * whose partial and final lists are merged with the addon markers, with addon markers kept on
 * duplicates. finish then returns the list, or publishes it and throws if the session saw an addon
 * failure.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.world.CancellationToken;
import fr.belvalia.worldfinder.api.world.ResolverResult;
import fr.belvalia.worldfinder.api.world.StructureQuery;
import fr.belvalia.worldfinder.api.world.StructureResult;
import fr.belvalia.worldfinder.api.world.WorldgenContext;
import fr.belvalia.worldfinder.client.worldgen.MinecraftBindings;
import fr.belvalia.worldfinder.common.addon.AddonStructureResolverChain;
import fr.belvalia.worldfinder.common.map.MapPosition;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.worldgen.NativeWorldgenContract;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.class_3485;

/**
 * Orders one structure-scan cell from addon-first matching through built-in fallbacks.
 */
final class UnifiedStructureSearch {

    /**
     * Native search for the presets left after addon matching; it may push partial marker lists
     * through onPartialResult before returning its full list.
     */
    @FunctionalInterface
    interface NativeFinder {
        List<StructureMarker> find(StructureScanKey key,
                                   List<StructurePreset> builtins,
                                   class_3485 templateManager,
                                   Consumer<List<StructureMarker>> onPartialResult,
                                   CancellationToken cancellationToken);
    }

    /**
     * queryId is what resolvers are asked for and markerId becomes the marker's structure id;
     * builtin is null for custom targets.
     */
    private record SearchTarget(String queryId, String markerId, StructurePreset builtin) {}

    /**
     * Deduplication identity is the structure id plus block coordinates, with blockY possibly
     * null; labels are ignored, so markers differing only in label collapse to the first one seen.
     */
    private record MarkerKey(String structureId, int blockX, Integer blockY, int blockZ) {

        private static MarkerKey of(StructureMarker marker) {
            return new MarkerKey(
                    marker.structureId(),
                    marker.position().blockX(),
                    marker.blockY(),
                    marker.position().blockZ()
            );
        }
    }

    /**
     * Gives snapshots a fixed order whatever order resolvers return: id, then x, then z, then y
     * with null heights last, then label.
     */
    private static final Comparator<StructureMarker> MARKER_ORDER =
            Comparator.comparing(StructureMarker::structureId)
                    .thenComparingInt(marker -> marker.position().blockX())
                    .thenComparingInt(marker -> marker.position().blockZ())
                    .thenComparing(StructureMarker::blockY, Comparator.nullsLast(Integer::compareTo))
                    .thenComparing(StructureMarker::label);

    private final AddonStructureResolverChain addonResolvers;
    private final NativeFinder nativeFinder;
    private final NativeWorldgenContract nativeContract;

    /**
     * Defaults to the exact-vanilla native contract for the Minecraft version reported by the
     * current bindings.
     */
    UnifiedStructureSearch(AddonStructureResolverChain addonResolvers, NativeFinder nativeFinder) {
        this(addonResolvers, nativeFinder,
                NativeWorldgenContract.exactVanilla(MinecraftBindings.current()
                        .minecraftVersion()));
    }

    UnifiedStructureSearch(AddonStructureResolverChain addonResolvers,
                           NativeFinder nativeFinder,
                           NativeWorldgenContract nativeContract) {
        this.addonResolvers = Objects.requireNonNull(addonResolvers, "addonResolvers");
        this.nativeFinder = Objects.requireNonNull(nativeFinder, "nativeFinder");
        this.nativeContract = Objects.requireNonNull(nativeContract, "nativeContract");
    }

    List<StructureMarker> find(StructureScanKey key,
                               List<StructurePreset> builtins,
                               List<StructureSearchTarget> customTargets,
                               WorldgenContext context,
                               class_3485 templateManager,
                               Consumer<List<StructureMarker>> onPartialResult,
                               CancellationToken cancellationToken) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(builtins, "builtins");
        Objects.requireNonNull(customTargets, "customTargets");
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(onPartialResult, "progress");
        Objects.requireNonNull(cancellationToken, "cancellationToken");
        // A context for another seed or dimension would produce answers that do not belong to this
        // key, so it is rejected before any work starts.
        if (context.seed() != key.seed() || context.dimension() != key.dimension()) {
            throw new IllegalArgumentException("Structure context must match the scan key");
        }
        cancellationToken.throwIfCancellationRequested();

        // Duplicate query ids across built-ins and custom targets throw here, before any resolver
        // runs.
        Map<String, SearchTarget> targets = orderedTargets(key, builtins, customTargets);
        Map<MarkerKey, StructureMarker> addonMarkers = new LinkedHashMap<>();
        Set<String> handledBuiltinIds = new HashSet<>();
        // Block bounds are inclusive: chunks -2..1 map to blocks -32..31.
        int minX = chunkMinBlock(key.minChunkX());
        int maxX = chunkMaxBlock(key.maxChunkX());
        int minZ = chunkMinBlock(key.minChunkZ());
        int maxZ = chunkMaxBlock(key.maxChunkZ());

        // One session spans all targets of this cell; finish later asks it whether any addon
        // failed.
        AddonStructureResolverChain.ScanSession addonSession =
                addonResolvers.openScanSession(context);
        for (SearchTarget target : targets.values()) {
            cancellationToken.throwIfCancellationRequested();
            StructureQuery query = new StructureQuery(context, target.queryId(),
                    minX, maxX, minZ, maxZ, cancellationToken);
            ResolverResult<List<StructureResult>> result =
                    addonSession.resolveStructures(query);
            cancellationToken.throwIfCancellationRequested();
            // Unhandled targets produce no markers here; built-in ones are left for the native
            // search.
            if (!result.handled()) {
                continue;
            }
            // Only built-in ids are tracked, because custom targets have no native fallback.
            if (target.builtin() != null) {
                handledBuiltinIds.add(target.queryId());
            }
            for (StructureResult structure : result.value()) {
                cancellationToken.throwIfCancellationRequested();
                StructureMarker marker = new StructureMarker(target.markerId(),
                        structure.displayName(),
                        new MapPosition(structure.blockX(), structure.blockZ()),
                        structure.blockY());
                // The first marker for a key wins, so a later result repeating an id and position
                // is dropped.
                addonMarkers.putIfAbsent(MarkerKey.of(marker), marker);
            }
        }

        cancellationToken.throwIfCancellationRequested();
        // The addon-only snapshot is published before any native work starts and serves as the
        // base of every later merge.
        List<StructureMarker> addonSnapshot = orderedSnapshot(addonMarkers.values());
        onPartialResult.accept(addonSnapshot);
        cancellationToken.throwIfCancellationRequested();

        // Filters by dimension again and sorts by resolver target id so the native finder sees a
        // stable order; with presets a and b where only a was handled by an addon, only b is
        // passed on.
        List<StructurePreset> fallbackBuiltins = builtins.stream()
                .filter(preset -> preset.dimension() == key.dimension())
                .filter(preset -> !handledBuiltinIds.contains(preset.resolverTargetId()))
                .sorted(Comparator.comparing(StructurePreset::resolverTargetId))
                .toList();
        // When addons covered every preset, the native contract is not checked and the finder is
        // not called.
        if (fallbackBuiltins.isEmpty()) {
            return finish(key, addonSession, addonSnapshot, onPartialResult,
                    cancellationToken);
        }
        cancellationToken.throwIfCancellationRequested();
        nativeContract.requireSemantics(context.profile());
        // Each native partial is merged with the addon snapshot, so listeners always receive addon
        // markers plus whatever the native search has produced so far.
        Consumer<List<StructureMarker>> nativePartial = partial -> {
            cancellationToken.throwIfCancellationRequested();
            onPartialResult.accept(merge(addonSnapshot, partial, cancellationToken));
        };
        List<StructureMarker> nativeMarkers = nativeFinder.find(key, fallbackBuiltins,
                templateManager, nativePartial, cancellationToken);
        cancellationToken.throwIfCancellationRequested();
        // Addon markers are inserted first, so on a shared key the addon version is kept.
        List<StructureMarker> complete = merge(addonSnapshot, nativeMarkers, cancellationToken);
        return finish(key, addonSession, complete, onPartialResult, cancellationToken);
    }

    /**
     * Final step for both paths: without an addon failure the snapshot is returned; with one, the
     * caller receives it only through onPartialResult, followed by an
     * AddonStructureScanFailedException for the cell.
     */
    private static List<StructureMarker> finish(
            StructureScanKey key,
            AddonStructureResolverChain.ScanSession addonSession,
            List<StructureMarker> safeSnapshot,
            Consumer<List<StructureMarker>> onPartialResult,
            CancellationToken cancellationToken
    ) {
        cancellationToken.throwIfCancellationRequested();
        if (!addonSession.failureObserved()) {
            return safeSnapshot;
        }
        // Publish the markers gathered so far, then report the addon failure for the cell.
        onPartialResult.accept(safeSnapshot);
        cancellationToken.throwIfCancellationRequested();
        throw new AddonStructureScanFailedException(key);
    }

    /**
     * The TreeMap sorts targets by query id, which fixes the order in which resolvers are queried
     * regardless of input list order; entries from other dimensions are skipped, and null entries
     * throw.
     */
    private static Map<String, SearchTarget> orderedTargets(StructureScanKey key,
                                                            List<StructurePreset> builtins,
                                                            List<StructureSearchTarget> customTargets) {
        Map<String, SearchTarget> targets = new TreeMap<>();
        for (StructurePreset builtin : builtins) {
            Objects.requireNonNull(builtin, "built-in preset");
            if (builtin.dimension() != key.dimension()) {
                continue;
            }
            putUnique(targets, new SearchTarget(builtin.resolverTargetId(),
                    builtin.id(), builtin));
        }
        for (StructureSearchTarget target : customTargets) {
            Objects.requireNonNull(target, "custom target");
            if (target.dimension() != key.dimension()) {
                continue;
            }
            putUnique(targets, new SearchTarget(target.id(), target.id(), null));
        }
        return targets;
    }

    /**
     * putIfAbsent leaves the first target in place, and the exception stops the whole search on
     * any repeated query id.
     */
    private static void putUnique(Map<String, SearchTarget> targets, SearchTarget target) {
        SearchTarget previous = targets.putIfAbsent(target.queryId(), target);
        if (previous != null) {
            throw new IllegalArgumentException("Duplicate structure resolver target: "
                    + target.queryId());
        }
    }

    /**
     * A null native list or null marker throws NullPointerException; cancellation is checked per
     * marker so long lists can be abandoned midway.
     */
    private static List<StructureMarker> merge(List<StructureMarker> addonMarkers,
                                               List<StructureMarker> nativeMarkers,
                                               CancellationToken cancellationToken) {
        Objects.requireNonNull(nativeMarkers, "native markers");
        Map<MarkerKey, StructureMarker> unique = new LinkedHashMap<>();
        for (StructureMarker marker : addonMarkers) {
            cancellationToken.throwIfCancellationRequested();
            unique.putIfAbsent(MarkerKey.of(Objects.requireNonNull(marker, "addon marker")),
                    marker);
        }
        for (StructureMarker marker : nativeMarkers) {
            cancellationToken.throwIfCancellationRequested();
            unique.putIfAbsent(MarkerKey.of(Objects.requireNonNull(marker, "native marker")),
                    marker);
        }
        cancellationToken.throwIfCancellationRequested();
        return orderedSnapshot(unique.values());
    }

    /**
     * Returns an unmodifiable sorted copy, so later changes to the source map cannot alter a
     * published list.
     */
    private static List<StructureMarker> orderedSnapshot(
            java.lang.Iterable<StructureMarker> markers) {
        List<StructureMarker> values = new ArrayList<>();
        markers.forEach(values::add);
        values.sort(MARKER_ORDER);
        return List.copyOf(values);
    }

    /**
     * Widens to long before multiplying; chunk 2^27 would give 2^31 blocks, which the clamp pins
     * to Integer.MAX_VALUE.
     */
    private static int chunkMinBlock(int chunk) {
        return Math.clamp(chunk * 16L, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * A chunk's last block is 15 past its first, so chunk -1 ends at block -1.
     */
    private static int chunkMaxBlock(int chunk) {
        return Math.clamp(chunk * 16L + 15L, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
}
