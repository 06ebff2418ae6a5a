package fr.belvalia.worldfinder.common.addon;

import fr.belvalia.worldfinder.api.WorldFinderAddon;
import fr.belvalia.worldfinder.api.WorldFinderRegistrar;
import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.world.WorldgenResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

/**
 * Loads add-ons and holds what they registered. Each add-on registers in isolation: one that fails
 * is reported and leaves nothing behind, the others stay.
 */
public final class WorldFinderAddons {
    /** Replaced as a whole, so readers always see one consistent set. Empty until initialized. */
    private static volatile Registry registry = new Registry(List.of(), List.of(), List.of());

    private WorldFinderAddons() {
    }

    public static Registry registry() {
        return registry;
    }

    /** Registers the given add-ons (Fabric entrypoints) and replaces the registry with the result. */
    public static synchronized void initializeWithDiagnostics(List<WorldFinderAddon> addons,
                                                              AddonIssueReporter reporter) {
        Objects.requireNonNull(addons, "addons");
        Objects.requireNonNull(reporter, "reporter");
        List<BiomeSearchTarget> biomes = new ArrayList<>();
        List<StructureSearchTarget> structures = new ArrayList<>();
        List<WorldgenResolver> resolvers = new ArrayList<>();
        for (WorldFinderAddon addon : addons) {
            String sourceId = sourceId(addon, addon::id);
            Staging staging = new Staging();
            try {
                addon.register(staging);
            } catch (Throwable failure) {
                report(reporter, new AddonIssue(sourceId, AddonIssue.Operation.REGISTRATION, failure));
                continue;
            }
            biomes.addAll(staging.biomes);
            structures.addAll(staging.structures);
            resolvers.addAll(staging.resolvers);
        }
        registry = new Registry(biomes, structures, resolvers);
    }

    /**
     * Finds add-ons as {@link ServiceLoader} services of {@link WorldFinderAddon} (NeoForge) and
     * registers them. A service that cannot be found or built is reported and skipped.
     */
    public static synchronized void initializeServicesWithDiagnostics(ClassLoader classLoader,
                                                                      AddonIssueReporter reporter) {
        Objects.requireNonNull(reporter, "reporter");
        List<WorldFinderAddon> addons = new ArrayList<>();
        Iterator<ServiceLoader.Provider<WorldFinderAddon>> services;
        try {
            services = ServiceLoader.load(WorldFinderAddon.class, classLoader).stream().iterator();
        } catch (Throwable failure) {
            report(reporter, new AddonIssue("service-loader", AddonIssue.Operation.SERVICE_DISCOVERY, failure));
            services = List.<ServiceLoader.Provider<WorldFinderAddon>>of().iterator();
        }
        // A broken service entry fails only its own step; the loader moves on to the next entry.
        while (true) {
            ServiceLoader.Provider<WorldFinderAddon> service;
            try {
                if (!services.hasNext()) {
                    break;
                }
                service = services.next();
            } catch (Throwable failure) {
                report(reporter, new AddonIssue("service-loader", AddonIssue.Operation.SERVICE_DISCOVERY, failure));
                continue;
            }
            try {
                addons.add(Objects.requireNonNull(service.get(), "service returned null"));
            } catch (Throwable failure) {
                report(reporter, new AddonIssue(service.type().getName(),
                        AddonIssue.Operation.SERVICE_INSTANTIATION, failure));
            }
        }
        initializeWithDiagnostics(addons, reporter);
    }

    /** The add-on's or resolver's id, or its class name when {@code id()} itself fails. */
    static String sourceId(Object source, Supplier<String> id) {
        try {
            return Objects.requireNonNull(id.get(), "id");
        } catch (Throwable failure) {
            rethrowFatal(failure);
            return source.getClass().getName();
        }
    }

    /** Reports a caught failure; a reporter that fails itself cannot stop the caller. */
    static void report(AddonIssueReporter reporter, AddonIssue issue) {
        rethrowFatal(issue.failure());
        try {
            reporter.report(issue);
        } catch (Throwable reporterFailure) {
            rethrowFatal(reporterFailure);
        }
    }

    /** Failures that are not the add-on's fault: cancellation, interrupts and JVM errors. */
    static void rethrowFatal(Throwable failure) {
        if (failure instanceof CancellationException cancellation) {
            throw cancellation;
        }
        if (failure instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("World Finder add-on work was interrupted", failure);
        }
        if (failure instanceof VirtualMachineError virtualMachineError) {
            throw virtualMachineError;
        }
        if (failure instanceof ThreadDeath threadDeath) {
            throw threadDeath;
        }
    }

    /** What the add-ons registered, in registration order. */
    public record Registry(List<BiomeSearchTarget> biomes,
                           List<StructureSearchTarget> structures,
                           List<WorldgenResolver> resolvers) {
        public Registry {
            biomes = List.copyOf(biomes);
            structures = List.copyOf(structures);
            resolvers = List.copyOf(resolvers);
        }
    }

    /** Collects one add-on's contributions, kept only if its registration completes. */
    private static final class Staging implements WorldFinderRegistrar {
        private final List<BiomeSearchTarget> biomes = new ArrayList<>();
        private final List<StructureSearchTarget> structures = new ArrayList<>();
        private final List<WorldgenResolver> resolvers = new ArrayList<>();

        @Override
        public void registerBiome(BiomeSearchTarget target) {
            biomes.add(Objects.requireNonNull(target, "target"));
        }

        @Override
        public void registerStructure(StructureSearchTarget target) {
            structures.add(Objects.requireNonNull(target, "target"));
        }

        @Override
        public void registerResolver(WorldgenResolver resolver) {
            resolvers.add(Objects.requireNonNull(resolver, "resolver"));
        }
    }
}
