package fr.belvalia.worldfinder.client.worldgen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7225;

/**
 * Binds every holder of a registry lookup to the tags that list it. A holder listed by no tag is
 * bound to an empty tag set.
 */
final class VanillaHolderTagBinder {
    private VanillaHolderTagBinder() {
    }

    static <T> void bind(final class_7225.class_7226<T> registry,
            final Map<class_6862<T>, Set<class_5321<T>>> tagEntries) {
        // Inverts tag-to-elements into element-to-tags. An element repeated under one tag yields a
        // single entry.
        final Map<class_5321<T>, Set<class_6862<T>>> tagsByElement = new HashMap<>();
        tagEntries.forEach((tag, elements) -> elements.forEach(element -> tagsByElement
                .computeIfAbsent(element, ignored -> new HashSet<>())
                .add(tag)));
        // Every holder gets a set, even an empty one. Elements named only in tagEntries are
        // ignored.
        registry.method_42017().forEach(holder -> holder.method_40235(
                Set.copyOf(tagsByElement.getOrDefault(holder.method_40237(), Set.of()))));
    }
}
