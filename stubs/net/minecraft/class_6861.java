// Stand-in for Minecraft's LifecycledResourceManagerImpl (class_6861): a closable resource manager over packs.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class class_6861 implements class_3300, AutoCloseable {
    private final class_3264 type;
    private final List<class_3262> packs;

    public class_6861(class_3264 type, List<class_3262> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Map<class_2960, Supplier<String>> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        // Sorts ids by their namespace:path text, whereas Minecraft's sorted map uses the id's own
        // order, which compares the path before the namespace.
        Map<class_2960, Supplier<String>> found = new TreeMap<>(java.util.Comparator.comparing(class_2960::toString));
        for (class_3262 pack : packs) {
            for (String namespace : pack.method_14406(type)) {
                pack.method_14408(type, namespace, startingPath, (id, content) -> {
                    if (allowedPathPredicate.test(id)) {
                        found.put(id, content);
                    }
                });
            }
        }
        return found;
    }

    @Override
    public void close() {
        packs.forEach(class_3262::close);
    }
}
