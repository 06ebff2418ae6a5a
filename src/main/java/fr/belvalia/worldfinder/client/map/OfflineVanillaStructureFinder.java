/*
 * Finds the vanilla structure markers of one scan cell without a running world. find groups the
 * cell-dimension presets by their placement and runs scan once per placement. scan handles each
 * spread type in its own way: ring positions, end gateways, or a grid of spacing-sized regions. In
 * the grid, candidateChunk picks one chunk per region, passesFrequency filters it, and generate
 * draws a member by weight before the sampler decides. report then turns each sampler check into
 * markers according to every request's detail. Registry lookups for structures and ring placements
 * are cached in concurrent maps that every call shares. The constructor requires the finder, the
 * structure profile and the sampler to have the same semantics.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.CancellationToken;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.client.MinecraftIdentifierCompat;
import fr.belvalia.worldfinder.client.worldgen.MinecraftBindings;
import fr.belvalia.worldfinder.common.map.MapPosition;
import fr.belvalia.worldfinder.common.map.StructureMarker;
import fr.belvalia.worldfinder.common.worldgen.GenerationSemanticsId;
import fr.belvalia.worldfinder.common.worldgen.StructureBehaviorProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3195;
import net.minecraft.class_3485;
import net.minecraft.class_5321;
import net.minecraft.class_6871;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * Finds the vanilla structures of one scan cell offline: candidate chunks come from each preset's
 * placement, and the biome sampler decides whether and where the structure generates there.
 */
public final class OfflineVanillaStructureFinder {
    /**
     * Regions (chunks for gateways) one placement may cover in one cell. A 64 × 64
     * chunk cell of a spacing-1 set is the largest that passes.
     */
    private static final long MAX_RANDOM_SPREAD_REGIONS = 4_096L;
    /** Vanilla's fixed salt for the second legacy frequency reduction (buried treasure). */
    private static final int LEGACY_TYPE_2_SALT = 10387320;

    private final GenerationSemanticsId semanticsId;
    private final MinecraftBindings bindings;
    private final OfflineVanillaBiomeSampler sampler;
    /**
     * Cached by structure path with computeIfAbsent, so each path is looked up in the registry
     * once. The concurrent map allows concurrent finds to share it.
     */
    private final Map<String, class_6880<class_3195>> structures = new ConcurrentHashMap<>();
    /**
     * Cached by placement id, like the structure holders.
     */
    private final Map<String, class_6871> ringPlacements = new ConcurrentHashMap<>();

    public OfflineVanillaStructureFinder(
            GenerationSemanticsId semanticsId,
            StructureBehaviorProfile structureProfile,
            MinecraftBindings bindings,
            OfflineVanillaBiomeSampler sampler
    ) {
        this.semanticsId = Objects.requireNonNull(semanticsId, "semanticsId");
        this.bindings = Objects.requireNonNull(bindings, "bindings");
        this.sampler = Objects.requireNonNull(sampler, "sampler");
        // The structure profile and the sampler must both implement the finder's semantics.
        if (!semanticsId.equals(Objects.requireNonNull(structureProfile, "structureProfile").semanticsId())) {
            throw new IllegalArgumentException("Finder and structure profile semantics must match");
        }
        // A mismatch fails at construction instead of during a scan.
        if (!semanticsId.equals(sampler.semanticsId())) {
            throw new IllegalArgumentException("Finder and sampler semantics must match");
        }
    }

    public GenerationSemanticsId semanticsId() {
        return semanticsId;
    }

    /**
     * Returns the markers of the presets' structures whose start chunk lies in the cell. Progress
     * is published after each placement. A placement whose generation throws is isolated: the
     * other markers are published, then StructureScanPartialException names the failed presets.
     * Placements covering more than MAX_RANDOM_SPREAD_REGIONS are skipped and reported through
     * StructureScanLimitExceededException once the rest is published.
     */
    List<StructureMarker> find(StructureScanKey key,
                               List<StructurePreset> builtins,
                               class_3485 templateManager,
                               Consumer<List<StructureMarker>> onPartialResult,
                               CancellationToken cancellationToken) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(builtins, "builtins");
        Objects.requireNonNull(onPartialResult, "onPartialResult");
        // Cancellation is checked before any work starts.
        Objects.requireNonNull(cancellationToken, "cancellationToken").throwIfCancellationRequested();
        // Presets sharing a placement are served from one pass over its candidate chunks.
        Map<StructurePreset.Placement, List<Request>> byPlacement = new LinkedHashMap<>();
        for (StructurePreset preset : builtins) {
            if (preset.dimension() != key.dimension()) {
                continue;
            }
            for (StructurePreset.Source source : preset.sources()) {
                // A preset gets one Request for each of its sources. The LinkedHashMap scans
                // placements in the order they are first seen across the presets.
                byPlacement.computeIfAbsent(source.placement(), ignored -> new ArrayList<>())
                        .add(new Request(preset, source));
            }
        }
        List<StructureMarker> markers = new ArrayList<>();
        Map<String, RuntimeException> failures = new LinkedHashMap<>();
        Set<String> overLimit = new LinkedHashSet<>();
        for (Map.Entry<StructurePreset.Placement, List<Request>> entry : byPlacement.entrySet()) {
            cancellationToken.throwIfCancellationRequested();
            StructurePreset.Placement placement = entry.getKey();
            List<Request> requests = entry.getValue();
            // Only regional placements are counted. A 64 by 64 chunk cell of a spacing-1 set gives
            // 64 × 64 = 4096 regions, which equals the limit and passes. One more chunk column
            // would give 65 × 64 and be skipped.
            if (placement.regional() && regionCount(key, placement) > MAX_RANDOM_SPREAD_REGIONS) {
                requests.forEach(request -> overLimit.add(request.preset().id()));
                continue;
            }
            // Results collect in a separate list, so a scan that throws adds none of its markers.
            List<StructureMarker> found = new ArrayList<>();
            try {
                scan(key, placement, requests, templateManager, found, cancellationToken);
            } catch (CancellationException cancelled) {
                // CancellationException is a RuntimeException, so it has to be rethrown here or it
                // would be recorded as a failure.
                throw cancelled;
            } catch (RuntimeException failure) {
                // putIfAbsent keeps the first failure of a preset that fails in several
                // placements.
                requests.forEach(request -> failures.putIfAbsent(request.preset().id(), failure));
                continue;
            }
            if (!found.isEmpty()) {
                markers.addAll(found);
                // Each publication is a copy of every marker so far, not just this placement's,
                // and it is sent only when new markers were found.
                onPartialResult.accept(List.copyOf(markers));
            }
        }
        cancellationToken.throwIfCancellationRequested();
        // Failures take precedence. Both exception paths publish the full list first. When there
        // are failures and skipped placements together, only StructureScanPartialException is
        // thrown.
        if (!failures.isEmpty()) {
            onPartialResult.accept(List.copyOf(markers));
            throw new StructureScanPartialException(key, failures);
        }
        if (!overLimit.isEmpty()) {
            onPartialResult.accept(List.copyOf(markers));
            throw new StructureScanLimitExceededException(key, overLimit, MAX_RANDOM_SPREAD_REGIONS);
        }
        return List.copyOf(markers);
    }

    private void scan(StructureScanKey key,
                      StructurePreset.Placement placement,
                      List<Request> requests,
                      class_3485 templateManager,
                      List<StructureMarker> output,
                      CancellationToken cancellationToken) {
        long seed = key.seed();
        WorldDimension dimension = key.dimension();
        switch (placement.spread()) {
            case RINGS -> {
                // Ring placements use only their first member.
                class_6880<class_3195> structure = structure(placement.members().getFirst().structure());
                for (class_1923 chunk : sampler.ringPositions(seed, dimension, structure, ringPlacement(placement),
                        key.minChunkX(), key.maxChunkX(), key.minChunkZ(), key.maxChunkZ(), cancellationToken)) {
                    OfflineVanillaBiomeSampler.StructureGenerationCheck check = sampler.structureGenerationPoint(
                            seed, dimension, structure, chunk, templateManager, false, cancellationToken);
                    if (check.position().isPresent()) {
                        report(requests, placement.members().getFirst().structure(), check, output);
                    }
                }
            }
            case END_GATEWAYS -> {
                for (class_2338 gateway : sampler.naturalEndGateways(seed, key.minChunkX(), key.maxChunkX(),
                        key.minChunkZ(), key.maxChunkZ(), cancellationToken)) {
                    // Each gateway becomes an exact-height marker for every request, with no biome
                    // check.
                    requests.forEach(request -> output.add(marker(request.preset(), gateway, true)));
                }
            }
            case LINEAR, TRIANGULAR -> {
                // Pieces are resolved once for the set when any request's detail needs them.
                boolean resolvePieces = requests.stream().anyMatch(request -> request.source().detail().pieces());
                int spacing = placement.spacing();
                // Long counters end a range that reaches Integer.MAX_VALUE instead of wrapping.
                for (long regionZ = Math.floorDiv(key.minChunkZ(), spacing);
                        regionZ <= Math.floorDiv(key.maxChunkZ(), spacing); regionZ++) {
                    for (long regionX = Math.floorDiv(key.minChunkX(), spacing);
                            regionX <= Math.floorDiv(key.maxChunkX(), spacing); regionX++) {
                        cancellationToken.throwIfCancellationRequested();
                        class_1923 chunk = candidateChunk(seed, placement, (int) regionX, (int) regionZ);
                        int chunkX = MinecraftChunkPosCompat.x(chunk);
                        int chunkZ = MinecraftChunkPosCompat.z(chunk);
                        // The chosen chunk can fall outside the cell when a region extends past
                        // the cell's edge. The frequency is checked only for chunks inside the
                        // cell.
                        if (chunkX < key.minChunkX() || chunkX > key.maxChunkX()
                                || chunkZ < key.minChunkZ() || chunkZ > key.maxChunkZ()
                                || !passesFrequency(seed, placement, chunkX, chunkZ)) {
                            continue;
                        }
                        generate(seed, dimension, placement, chunk, templateManager, resolvePieces,
                                requests, output, cancellationToken);
                    }
                }
            }
        }
    }

    /**
     * A single-member set tries its structure. Otherwise a member is drawn by weight from a random
     * seeded by the chunk; a member that cannot generate there is removed and the draw repeated,
     * so the first member that generates is the set's structure for the chunk.
     */
    private void generate(long seed,
                          WorldDimension dimension,
                          StructurePreset.Placement placement,
                          class_1923 chunk,
                          class_3485 templateManager,
                          boolean resolvePieces,
                          List<Request> requests,
                          List<StructureMarker> output,
                          CancellationToken cancellationToken) {
        // This is a copy, because members are removed from it as they fail.
        List<StructurePreset.Member> candidates = new ArrayList<>(placement.members());
        // Seeding from the chunk makes the weighted draw the same on every scan.
        Random random = carverRandom(seed, MinecraftChunkPosCompat.x(chunk), MinecraftChunkPosCompat.z(chunk));
        int totalWeight = candidates.stream().mapToInt(StructurePreset.Member::weight).sum();
        // The centre block of chunk 3 is 3 × 16 + 8 = 56.
        int centerX = MinecraftChunkPosCompat.x(chunk) * 16 + 8;
        int centerZ = MinecraftChunkPosCompat.z(chunk) * 16 + 8;
        while (!candidates.isEmpty()) {
            int index = 0;
            if (candidates.size() > 1) {
                // With weights 3 and 1 the draw is in 0..3. Draws 0 to 2 go negative at index 0. A
                // draw of 3 leaves 0, moves on and stops at index 1.
                int draw = random.nextInt(totalWeight);
                while ((draw -= candidates.get(index).weight()) >= 0) {
                    index++;
                }
            }
            StructurePreset.Member member = candidates.get(index);
            class_6880<class_3195> structure = structure(member.structure());
            // Members whose biomes are absent from the chunk's centre column are ruled out before
            // generation; the generation point decides for the others.
            if (sampler.matchesStructureBiome(seed, dimension, structure, centerX, centerZ, cancellationToken)) {
                OfflineVanillaBiomeSampler.StructureGenerationCheck check = sampler.structureGenerationPoint(
                        seed, dimension, structure, chunk, templateManager, resolvePieces, cancellationToken);
                if (check.position().isPresent()) {
                    report(requests, member.structure(), check, output);
                    return;
                }
            }
            // The total weight shrinks with the pool. The random is not reseeded, so the next draw
            // continues the same sequence.
            candidates.remove(index);
            totalWeight -= member.weight();
        }
    }

    /** Adds, for every preset reporting this structure, the markers its detail selects. */
    private static void report(List<Request> requests,
                               String structureId,
                               OfflineVanillaBiomeSampler.StructureGenerationCheck check,
                               List<StructureMarker> output) {
        // The marker position is used when present, otherwise the generation position.
        class_2338 position = check.markerPosition().orElseGet(() -> check.position().orElseThrow());
        for (Request request : requests) {
            // Requests whose source does not list this structure get nothing from it.
            if (!request.source().structures().contains(structureId)) {
                continue;
            }
            StructurePreset preset = request.preset();
            boolean reported = switch (request.source().detail()) {
                case ANY -> true;
                // A blaze-spawner request gets no structure marker, only the spawner markers
                // below.
                case BLAZE_SPAWNERS -> false;
                case IGLOO_BASEMENT -> check.iglooHasBasement().orElse(false);
                // A bastion counts only when the sampler's variant equals this preset's id.
                case BASTION_VARIANT -> check.bastionVariant().equals(Optional.of(preset.id()));
                case END_CITY_SHIP -> check.endCityHasShip().orElse(false);
                // When the ship is unknown, the structure counts for neither end city detail.
                case END_CITY_WITHOUT_SHIP -> check.endCityHasShip().map(ship -> !ship).orElse(false);
            };
            if (reported) {
                output.add(marker(preset, position, false));
            }
            if (request.source().detail() == StructurePreset.Detail.BLAZE_SPAWNERS) {
                check.blazeSpawnerPositions().forEach(spawner -> output.add(marker(preset, spawner, true)));
            }
        }
    }

    /** Only exact block positions (spawners, gateways) carry a height; structures use the surface. */
    private static StructureMarker marker(StructurePreset preset, class_2338 position, boolean exactY) {
        return new StructureMarker(preset.id(), preset.label(),
                new MapPosition(position.method_10263(), position.method_10260()),
                exactY ? position.method_10264() : null);
    }

    /**
     * The region's start chunk: the region origin plus an offset below spacing - separation on
     * each axis, drawn from a random seeded by the seed, the region and the set's salt.
     */
    private static class_1923 candidateChunk(long seed, StructurePreset.Placement placement, int regionX, int regionZ) {
        Random random = regionRandom(seed, regionX, regionZ, placement.salt());
        // Random.nextInt needs a positive bound, so spacing must exceed separation. With spacing
        // 32 and separation 8, the range is 24 and region 2 gives chunks 64..87.
        int range = placement.spacing() - placement.separation();
        int offsetX;
        int offsetZ;
        if (placement.spread() == StructurePreset.Spread.TRIANGULAR) {
            // Averaging two draws with integer division pulls the offset toward the middle of the
            // range.
            offsetX = (random.nextInt(range) + random.nextInt(range)) / 2;
            offsetZ = (random.nextInt(range) + random.nextInt(range)) / 2;
        } else {
            offsetX = random.nextInt(range);
            offsetZ = random.nextInt(range);
        }
        return new class_1923(regionX * placement.spacing() + offsetX, regionZ * placement.spacing() + offsetZ);
    }

    /** Vanilla's frequency reduction methods; a frequency of 1 keeps every candidate. */
    private static boolean passesFrequency(long seed, StructurePreset.Placement placement, int chunkX, int chunkZ) {
        float frequency = placement.frequency();
        // A frequency of 1 or more passes every candidate without drawing a random number.
        if (frequency >= 1.0F) {
            return true;
        }
        return switch (placement.reduction()) {
            // DEFAULT seeds the region random with chunk coordinates and the set's salt.
            case DEFAULT -> regionRandom(seed, chunkX, chunkZ, placement.salt()).nextFloat() < frequency;
            case LEGACY_TYPE_1 -> {
                // << binds tighter than ^, so the Z term is (chunkZ >> 4) << 4. One nextInt is
                // discarded before the draw. A frequency of 0.25 passes when nextInt(4) is 0.
                Random random = new Random((long) ((chunkX >> 4) ^ (chunkZ >> 4) << 4) ^ seed);
                random.nextInt();
                yield random.nextInt((int) (1.0F / frequency)) == 0;
            }
            // A fixed salt is used in place of the placement's salt.
            case LEGACY_TYPE_2 -> regionRandom(seed, chunkX, chunkZ, LEGACY_TYPE_2_SALT).nextFloat() < frequency;
            case LEGACY_TYPE_3 -> carverRandom(seed, chunkX, chunkZ).nextDouble() < frequency;
        };
    }

    private static Random regionRandom(long seed, int regionX, int regionZ, int salt) {
        // Each int coordinate is widened to long by its multiplication before the seed and salt
        // are added.
        return new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt);
    }

    private static Random carverRandom(long seed, int chunkX, int chunkZ) {
        // Two longs drawn from the world seed weight the chunk coordinates before the random is
        // reseeded.
        Random random = new Random(seed);
        long xFactor = random.nextLong();
        long zFactor = random.nextLong();
        random.setSeed(chunkX * xFactor ^ chunkZ * zFactor ^ seed);
        return random;
    }

    /** Spacing-sized regions (chunks for gateways) the cell overlaps. */
    private static long regionCount(StructureScanKey key, StructurePreset.Placement placement) {
        // Spreads other than the grid count one region per chunk.
        long spacing = switch (placement.spread()) {
            case LINEAR, TRIANGULAR -> placement.spacing();
            default -> 1L;
        };
        // Chunks 0..63 at spacing 32 give 1 - 0 + 1 = 2 regions per axis.
        long regionsX = Math.floorDiv(key.maxChunkX(), spacing) - Math.floorDiv(key.minChunkX(), spacing) + 1L;
        long regionsZ = Math.floorDiv(key.maxChunkZ(), spacing) - Math.floorDiv(key.minChunkZ(), spacing) + 1L;
        return regionsX * regionsZ;
    }

    private class_6880<class_3195> structure(String path) {
        // The path gets the minecraft namespace and is looked up in the vanilla structure
        // registry.
        return structures.computeIfAbsent(path, ignored -> bindings.vanillaRegistries()
                .method_46762(class_7924.field_41246)
                .method_46747(class_5321.method_29179(class_7924.field_41246,
                        MinecraftIdentifierCompat.withDefaultNamespace(path))));
    }

    /** Ring placements are read from the vanilla structure set registry. */
    private class_6871 ringPlacement(StructurePreset.Placement placement) {
        // Cached by placement id. The registry entry's value is cast to class_6871.
        return ringPlacements.computeIfAbsent(placement.id(), id -> (class_6871) bindings.vanillaRegistries()
                .method_46762(class_7924.field_41248)
                .method_46747(class_5321.method_29179(class_7924.field_41248,
                        MinecraftIdentifierCompat.withDefaultNamespace(id)))
                .comp_349()
                .comp_511());
    }

    /**
     * Pairs a preset with the source that put it into this placement's group.
     */
    private record Request(StructurePreset preset, StructurePreset.Source source) {
    }
}
