package fr.belvalia.worldfinder.common.worldgen;

import fr.belvalia.worldfinder.api.target.NamespacedId;

/**
 * Namespaced identity for a set of world generation semantics.
 */
public record GenerationSemanticsId(String value) {
    /**
     * Every construction passes through requireValid, which supplies the stored value.
     */
    public GenerationSemanticsId {
        value = NamespacedId.requireValid(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
