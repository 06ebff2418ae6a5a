// Stand-in for Minecraft's SimpleRegistry (class_2370): entries kept in insertion order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_5321<T>, class_6880<T>> entries = new LinkedHashMap<>();
    private boolean frozen;

    public class_2370(class_5321<? extends class_2378<T>> key, Object lifecycle) {
        this.key = key;
    }

    public class_6880<T> method_10272(class_5321<T> entryKey, T value, class_9248 info) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        }
        class_6880<T> holder = new class_6880<>(entryKey, value);
        // A duplicate key silently replaces the earlier entry here, unlike Minecraft's registry,
        // which throws when a key is added twice.
        entries.put(entryKey, holder);
        return holder;
    }

    @Override
    public class_2378<T> method_40276() {
        frozen = true;
        return this;
    }

    @Override
    public class_5321<? extends class_2378<? extends T>> method_46765() {
        return key;
    }

    @Override
    public Stream<class_6880<T>> method_42017() {
        return entries.values().stream();
    }

    @Override
    public Optional<class_6880<T>> method_46746(class_5321<T> entryKey) {
        return Optional.ofNullable(entries.get(entryKey));
    }
}
