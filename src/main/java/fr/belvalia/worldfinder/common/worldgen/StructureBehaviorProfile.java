package fr.belvalia.worldfinder.common.worldgen;

import java.util.Objects;

/** Structure placement and generation of one vanilla version, named by its semantics. */
public record StructureBehaviorProfile(GenerationSemanticsId semanticsId) {
    public StructureBehaviorProfile {
        Objects.requireNonNull(semanticsId, "semanticsId");
    }
}
