/*
 * Tests that faults in add-ons are reported through a diagnostics consumer without stopping other
 * add-ons. Registration failures leave no entries behind, service-loader discovery and
 * construction errors skip only the broken service, and a resolver chain reports a faulty
 * structure resolver once and falls through to the next resolver with the STRUCTURES capability.
 * Reported issues are collected in a list and checked for source id and operation; biome
 * registrations are read back from the global registry.
 */
package fr.belvalia.worldfinder.common.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.api.WorldFinderAddon;
import fr.belvalia.worldfinder.api.WorldFinderRegistrar;
import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.api.world.CancellationToken;
import fr.belvalia.worldfinder.api.world.ResolverResult;
import fr.belvalia.worldfinder.api.world.StructureQuery;
import fr.belvalia.worldfinder.api.world.StructureResult;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenCapability;
import fr.belvalia.worldfinder.api.world.WorldgenContext;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.api.world.WorldgenResolver;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldFinderAddonsTest {
    /**
     * Collects every issue the code under test reports; a new list comes with each test instance.
     */
    private final List<AddonIssue> issues = new ArrayList<>();

    /**
     * Builds an add-on whose register runs the given body.
     */
    private static WorldFinderAddon addon(String id, Consumer<WorldFinderRegistrar> body) {
        return new WorldFinderAddon() {
            @Override
            public String id() {
                return id;
            }

            @Override
            public void register(WorldFinderRegistrar registrar) {
                body.accept(registrar);
            }
        };
    }

    private static BiomeSearchTarget biome(String id) {
        return new BiomeSearchTarget(id, id, WorldDimension.OVERWORLD, BiomeSearchTarget.Layer.SURFACE, 0xFF00FF00);
    }

    private static List<String> biomeIds() {
        // Reads the ids of the biomes currently held by WorldFinderAddons' registry.
        return WorldFinderAddons.registry().biomes().stream().map(BiomeSearchTarget::id).toList();
    }

    @Test
    void failingAddonIsReportedAndLeavesNothingWhileOthersStay() {
        // The bad add-on registers a biome and then throws, between two add-ons that succeed.
        WorldFinderAddons.initializeWithDiagnostics(List.of(
                addon("good", registrar -> registrar.registerBiome(biome("test:a"))),
                addon("bad", registrar -> {
                    registrar.registerBiome(biome("test:b"));
                    throw new IllegalStateException("broken");
                }),
                addon("late", registrar -> registrar.registerBiome(biome("test:c")))), issues::add);

        // test:b is missing, so the failed add-on's registration is undone, and the add-on after
        // it still registers.
        assertEquals(List.of("test:a", "test:c"), biomeIds());
        assertEquals(1, issues.size());
        assertEquals("bad", issues.getFirst().sourceId());
        assertEquals(AddonIssue.Operation.REGISTRATION, issues.getFirst().operation());
        // The reported message names the failing add-on.
        assertTrue(issues.getFirst().message().contains("bad"));
    }

    public static final class GoodService implements WorldFinderAddon {
        @Override
        public String id() {
            return "good-service";
        }

        @Override
        public void register(WorldFinderRegistrar registrar) {
            registrar.registerBiome(biome("test:service"));
        }
    }

    public static final class ThrowingService implements WorldFinderAddon {
        public ThrowingService() {
            // The constructor throws, so the service loader cannot create an instance.
            throw new IllegalStateException("cannot start");
        }

        @Override
        public String id() {
            return "throwing";
        }

        @Override
        public void register(WorldFinderRegistrar registrar) {
        }
    }

    @Test
    void serviceLoaderSkipsBrokenServices(@TempDir Path dir) throws Exception {
        Path services = dir.resolve("META-INF/services/" + WorldFinderAddon.class.getName());
        Files.createDirectories(services.getParent());
        // Three entries in this order: a class that does not exist, the throwing service and the
        // good service.
        Files.writeString(services, "test.MissingAddon\n" + ThrowingService.class.getName() + "\n"
                + GoodService.class.getName() + "\n");
        // The parent lends its classes but none of its services, so only the file above is read.
        ClassLoader classesOnly = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public Enumeration<URL> getResources(String name) {
                // Returning no resources keeps the parent's service files out of the lookup.
                return Collections.emptyEnumeration();
            }
        };
        // The loader sees only the temporary directory on top of the test classes and is closed
        // after initialization.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, classesOnly)) {
            WorldFinderAddons.initializeServicesWithDiagnostics(loader, issues::add);
        }

        // Only the good service registers its biome.
        assertEquals(List.of("test:service"), biomeIds());
        // Issues arrive in file order: the missing class fails discovery and the throwing class
        // fails instantiation.
        assertEquals(List.of(AddonIssue.Operation.SERVICE_DISCOVERY, AddonIssue.Operation.SERVICE_INSTANTIATION),
                issues.stream().map(AddonIssue::operation).toList());
        // For an instantiation failure the source id is the service's class name.
        assertEquals(ThrowingService.class.getName(), issues.get(1).sourceId());
    }

    private static WorldgenResolver resolver(String id, Set<WorldgenCapability> capabilities, Runnable before) {
        // Each stub runs its hook first and then answers with one result whose display name is the
        // resolver id.
        return new WorldgenResolver() {
            @Override
            public String id() {
                return id;
            }

            @Override
            public Set<WorldgenCapability> capabilities() {
                return capabilities;
            }

            @Override
            public ResolverResult<List<StructureResult>> resolveStructures(StructureQuery query) {
                before.run();
                return ResolverResult.handled(List.of(new StructureResult(id, 1, null, 2)));
            }
        };
    }

    @Test
    void failingResolverIsReportedOnceAndTheNextOneAnswers() {
        WorldgenContext context = new WorldgenContext(1L, WorldDimension.OVERWORLD,
                WorldgenProfile.vanilla("1.21.1", "minecraft:normal"), false, Map.of());
        StructureQuery query = new StructureQuery(context, "test:tower", 0, 15, 0, 15, CancellationToken.NONE);
        var chain = new AddonStructureResolverChain(List.of(
                resolver("unasked", Set.of(WorldgenCapability.POINT_BIOMES), () -> {
                    throw new AssertionError("asked without STRUCTURES");
                }),
                resolver("faulty", Set.of(WorldgenCapability.STRUCTURES), () -> {
                    throw new IllegalStateException("faulty");
                }),
                resolver("backup", Set.of(WorldgenCapability.STRUCTURES), () -> {
                })), issues::add);
        // The session is opened once and reused for every resolution below.
        var session = chain.openScanSession(context);

        // Two resolutions: backup answers both times while faulty is reported only once.
        for (int attempt = 0; attempt < 2; attempt++) {
            assertEquals("backup", session.resolveStructures(query).value().getFirst().displayName());
        }
        assertEquals(List.of("faulty"), issues.stream().map(AddonIssue::sourceId).toList());
        assertEquals(AddonIssue.Operation.STRUCTURE_RESOLUTION, issues.getFirst().operation());
        // The session remembers that a resolver failed.
        assertTrue(session.failureObserved());

        // Cancellation is not an add-on fault: it reaches the caller unreported.
        var cancelled = new AddonStructureResolverChain(List.of(resolver("c", Set.of(WorldgenCapability.STRUCTURES),
                () -> {
                    // The only resolver in this chain throws CancellationException.
                    throw new CancellationException();
                })), issues::add).openScanSession(context);
        // The exception reaches the caller and no new issue is added.
        assertThrows(CancellationException.class, () -> cancelled.resolveStructures(query));
        assertEquals(1, issues.size());
    }
}
