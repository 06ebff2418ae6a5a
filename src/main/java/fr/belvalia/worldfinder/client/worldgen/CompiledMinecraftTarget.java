/*
 * Loads a classpath properties resource once, when the class initializes, and exposes its values
 * through static accessors. These are required strings, comma-separated sets of supported versions
 * and semantics, and optional waypoint integration families, each with the versions it applies to.
 * Every field is computed by a static initializer in declaration order. So a missing resource, a
 * blank required key or an empty list fails class initialization, which shows up as an
 * ExceptionInInitializerError on first use. The one value not read from the resource, the running
 * version, is fetched from MinecraftVersionCompat on each call.
 */
package fr.belvalia.worldfinder.client.worldgen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Shipped Minecraft/worldgen facts, read from the build-derived {@code /worldfinder-target.properties} resource.
 *
 * <p>{@link #minecraftVersion()} is the compiled target version; the running version is reported separately by
 * {@link #runtimeMinecraftVersion()}.
 */
public final class CompiledMinecraftTarget {
    private static final String RESOURCE = "/worldfinder-target.properties";
    /**
     * This must stay above every field that reads it, because static initializers run in textual
     * order and a field declared earlier would see PROPERTIES as null.
     */
    private static final Properties PROPERTIES = loadProperties();

    private static final String MINECRAFT_VERSION = require("minecraftVersion");
    private static final String API_FAMILY = require("apiFamily");
    private static final String WORLDGEN_BINDING = require("worldgenBinding");
    private static final String GENERATION_SEMANTICS = require("generationSemantics");
    /**
     * When the key is absent, the list falls back to just the required target version, giving a
     * one-element set. A key that is present but blank still fails, because its single empty part
     * is filtered out.
     */
    private static final Set<String> SUPPORTED_MINECRAFT_VERSIONS = csv("supportedMinecraftVersions",
            MINECRAFT_VERSION);
    private static final Set<String> SUPPORTED_GENERATION_SEMANTICS = csv("supportedGenerationSemantics",
            GENERATION_SEMANTICS);
    /**
     * Optional families are null rather than empty when the key is absent or blank. Null is what
     * turns the matching version set empty and what hasWaypointIntegrations tests.
     */
    private static final String JOURNEYMAP_INTEGRATION_FAMILY = optional("waypointJourneyMapFamily");
    private static final String XAERO_INTEGRATION_FAMILY = optional("waypointXaeroFamily");
    private static final String XAERO_IDENTIFIER_FAMILY = optional("waypointXaeroIdentifierFamily");
    private static final String FTB_CHUNKS_INTEGRATION_FAMILY = optional("waypointFtbChunksFamily");
    /**
     * These must come after SUPPORTED_MINECRAFT_VERSIONS and the family fields, because
     * integrationVersions reads both and would otherwise see null.
     */
    private static final Set<String> JOURNEYMAP_INTEGRATION_VERSIONS = integrationVersions(
            "waypointJourneyMapVersions", JOURNEYMAP_INTEGRATION_FAMILY);
    private static final Set<String> XAERO_INTEGRATION_VERSIONS = integrationVersions(
            "waypointXaeroVersions", XAERO_INTEGRATION_FAMILY);
    private static final Set<String> FTB_CHUNKS_INTEGRATION_VERSIONS = integrationVersions(
            "waypointFtbChunksVersions", FTB_CHUNKS_INTEGRATION_FAMILY);

    private CompiledMinecraftTarget() {
    }

    /** Exact build target version. It is evidence for the compiled/runtime identity, not an override. */
    public static String minecraftVersion() {
        return MINECRAFT_VERSION;
    }

    public static String apiFamily() {
        return API_FAMILY;
    }

    public static String worldgenBinding() {
        return WORLDGEN_BINDING;
    }

    public static String generationSemantics() {
        return GENERATION_SEMANTICS;
    }

    public static Set<String> supportedMinecraftVersions() {
        return SUPPORTED_MINECRAFT_VERSIONS;
    }

    public static boolean supportsMinecraftVersion(final String minecraftVersion) {
        return SUPPORTED_MINECRAFT_VERSIONS.contains(minecraftVersion);
    }

    public static boolean supportsGenerationSemantics(final String semanticsId) {
        return SUPPORTED_GENERATION_SEMANTICS.contains(semanticsId);
    }

    public static String runtimeMinecraftVersion() {
        return MinecraftVersionCompat.currentVersionName();
    }

    public static Optional<String> journeyMapIntegrationFamily() {
        return Optional.ofNullable(JOURNEYMAP_INTEGRATION_FAMILY);
    }

    public static Optional<String> xaeroIntegrationFamily() {
        return Optional.ofNullable(XAERO_INTEGRATION_FAMILY);
    }

    public static Optional<String> xaeroIdentifierFamily() {
        return Optional.ofNullable(XAERO_IDENTIFIER_FAMILY);
    }

    public static Optional<String> ftbChunksIntegrationFamily() {
        return Optional.ofNullable(FTB_CHUNKS_INTEGRATION_FAMILY);
    }

    public static boolean supportsJourneyMapOn(final String minecraftVersion) {
        return JOURNEYMAP_INTEGRATION_VERSIONS.contains(minecraftVersion);
    }

    public static boolean supportsXaeroOn(final String minecraftVersion) {
        return XAERO_INTEGRATION_VERSIONS.contains(minecraftVersion);
    }

    public static boolean supportsFtbChunksOn(final String minecraftVersion) {
        return FTB_CHUNKS_INTEGRATION_VERSIONS.contains(minecraftVersion);
    }

    /**
     * Only the three integration families are tested, so the identifier family alone never makes
     * this true.
     */
    public static boolean hasWaypointIntegrations() {
        return JOURNEYMAP_INTEGRATION_FAMILY != null
                || XAERO_INTEGRATION_FAMILY != null
                || FTB_CHUNKS_INTEGRATION_FAMILY != null;
    }

    private static Properties loadProperties() {
        final var properties = new Properties();
        // getResourceAsStream returns null rather than throwing when the resource is absent, hence
        // the explicit check. try-with-resources skips closing a null resource, and the
        // IllegalStateException thrown here is not caught by the IOException handler below.
        try (InputStream input = CompiledMinecraftTarget.class.getResourceAsStream(RESOURCE)) {
            if (input == null) {
                throw new IllegalStateException("Missing compiled target resource " + RESOURCE);
            }
            properties.load(input);
        } catch (final IOException failure) {
            throw new IllegalStateException("Could not read compiled target resource " + RESOURCE, failure);
        }
        return properties;
    }

    private static String require(final String key) {
        // The empty default makes an absent key and a whitespace-only value fail the same way.
        final var value = PROPERTIES.getProperty(key, "").trim();
        if (value.isEmpty()) {
            throw new IllegalStateException("Compiled target property is missing: " + key);
        }
        return value;
    }

    private static String optional(final String key) {
        final var value = PROPERTIES.getProperty(key, "").trim();
        return value.isEmpty() ? null : value;
    }

    private static Set<String> csv(final String key, final String fallback) {
        final var value = PROPERTIES.getProperty(key, fallback);
        // Splits on commas, trims each part and drops blanks, so "a, b,,c " becomes {a, b, c}.
        // Duplicates collapse, and the set is unmodifiable with no defined iteration order.
        final var values = Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(part -> !part.isEmpty())
                .collect(Collectors.toUnmodifiableSet());
        if (values.isEmpty()) {
            throw new IllegalStateException("Compiled target list is empty: " + key);
        }
        return values;
    }

    private static Set<String> integrationVersions(final String key, final String family) {
        if (family == null) {
            return Set.of();
        }
        // With a family present, an absent or blank key reuses the supported-version set itself.
        // Otherwise csv reads the same key again, and because the key is present the fallback
        // argument goes unused.
        final var configured = optional(key);
        return configured == null ? SUPPORTED_MINECRAFT_VERSIONS : csv(key, configured);
    }
}
