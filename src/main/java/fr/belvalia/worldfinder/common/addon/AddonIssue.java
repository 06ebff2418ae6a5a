package fr.belvalia.worldfinder.common.addon;

import java.util.Locale;
import java.util.Objects;

/**
 * One add-on failure: which add-on or resolver, during which operation, and what it threw.
 */
public record AddonIssue(String sourceId, Operation operation, Throwable failure) {
    public enum Operation {
        SERVICE_DISCOVERY,
        SERVICE_INSTANTIATION,
        REGISTRATION,
        BIOME_RESOLUTION,
        BIOME_REGION_RESOLUTION,
        STRUCTURE_RESOLUTION
    }

    public AddonIssue {
        Objects.requireNonNull(sourceId, "sourceId");
        Objects.requireNonNull(operation, "operation");
        Objects.requireNonNull(failure, "failure");
    }

    /** A log line naming the source and the operation, for example "... during service instantiation". */
    public String message() {
        return "World Finder add-on " + sourceId + " failed during "
                + operation.name().toLowerCase(Locale.ROOT).replace('_', ' ') + ": " + failure;
    }
}
