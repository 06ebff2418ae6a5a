// Stand-in for Minecraft's TagGroupLoader (class_3503): reads tag files and resolves their entries.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

public class class_3503<T> {
    private final BiFunction<class_2960, Boolean, Optional<? extends T>> entrySupplier;
    private final String dataType;

    public class_3503(BiFunction<class_2960, Boolean, Optional<? extends T>> entrySupplier, String dataType) {
        this.entrySupplier = entrySupplier;
        this.dataType = dataType;
    }

    /** Tag id to its raw entries: element ids, or "#"-prefixed tag ids. */
    public Map<class_2960, List<String>> method_33174(class_3300 resourceManager) {
        Map<class_2960, List<String>> tags = new LinkedHashMap<>();
        // One file per tag is read here, unlike Minecraft, which appends the tag's files from
        // every pack unless one sets replace.
        resourceManager.method_14488(dataType, id -> id.method_12832().endsWith(".json")).forEach((file, content) -> {
            String path = file.method_12832().substring(dataType.length() + 1, file.method_12832().length() - 5);
            List<String> entries = new ArrayList<>();
            // Entries must be plain strings here; Minecraft also accepts objects with a required
            // flag.
            for (JsonElement value : JsonParser.parseString(content.get()).getAsJsonObject().getAsJsonArray("values")) {
                entries.add(value.getAsString());
            }
            tags.put(class_2960.method_60655(file.method_12836(), path), entries);
        });
        return tags;
    }

    /** Resolves every tag; a missing element or tag fails the load. */
    public Map<class_2960, Collection<T>> method_18242(Map<class_2960, List<String>> tags) {
        Map<class_2960, Collection<T>> resolved = new LinkedHashMap<>();
        tags.keySet().forEach(id -> resolve(id, tags, resolved));
        return resolved;
    }

    private Collection<T> resolve(class_2960 id, Map<class_2960, List<String>> tags, Map<class_2960, Collection<T>> resolved) {
        Collection<T> done = resolved.get(id);
        if (done != null) {
            return done;
        }
        List<String> entries = tags.get(id);
        // A missing reference throws here; Minecraft logs that tag and leaves it out.
        if (entries == null) {
            throw new IllegalStateException("Missing tag " + id);
        }
        Set<T> values = new LinkedHashSet<>();
        for (String entry : entries) {
            if (entry.startsWith("#")) {
                values.addAll(resolve(class_2960.method_12829(entry.substring(1)), tags, resolved));
            } else {
                values.add(entrySupplier.apply(class_2960.method_12829(entry), true)
                        .orElseThrow(() -> new IllegalStateException("Missing element " + entry + " in tag " + id)));
            }
        }
        resolved.put(id, List.copyOf(values));
        return resolved.get(id);
    }
}
