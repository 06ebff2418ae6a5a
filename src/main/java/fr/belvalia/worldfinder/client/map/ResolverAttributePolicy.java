/*
 * Builds attribute maps and scan identities that depend on whether worldgen resolvers exist: with
 * them, tile attributes gain a session entry and scans use the screen session identity; without
 * them, scans use the connection identity when one is given.
 */
package fr.belvalia.worldfinder.client.map;

import java.util.Map;
import java.util.Objects;

/** Attribute policy for provider-neutral Resolver IDs. */
public final class ResolverAttributePolicy {
    private ResolverAttributePolicy() {
    }

    public static Map<String, String> biomeTileAttributes(
            String loaderName,
            String connectionSessionId,
            String sessionId,
            boolean hasWorldgenResolvers) {
        Objects.requireNonNull(loaderName, "loaderName");
        Objects.requireNonNull(connectionSessionId, "connectionSessionId");
        Objects.requireNonNull(sessionId, "sessionId");
        // All three values are null-checked first because Map.of throws on null values and returns
        // an immutable map.
        return hasWorldgenResolvers
                ? Map.of("loader", loaderName, "connection", connectionSessionId, "session", sessionId)
                : Map.of("loader", loaderName, "connection", connectionSessionId);
    }

    /**
     * Uses the connection identity when there are no worldgen resolvers and it is present;
     * otherwise the screen session identity.
     */
    public static Object structureScanIdentity(
            Object screenSessionIdentity,
            Object connectionSessionIdentity,
            boolean hasWorldgenResolvers) {
        Objects.requireNonNull(screenSessionIdentity, "screenSessionIdentity");
        // A null connection identity falls back to the screen identity, the only argument checked
        // for null.
        return !hasWorldgenResolvers && connectionSessionIdentity != null
                ? connectionSessionIdentity
                : screenSessionIdentity;
    }
}
