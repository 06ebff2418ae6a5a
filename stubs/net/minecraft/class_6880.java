// Stand-in for Minecraft's RegistryEntry (class_6880): a value with its optional registry key.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public class class_6880<T> {
    private final class_5321<T> key;
    private final T value;

    class_6880(class_5321<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    public T comp_349() {
        return value;
    }

    public Optional<class_5321<T>> method_40230() {
        return Optional.ofNullable(key);
    }

    public boolean method_40225(class_5321<T> other) {
        return key == other;
    }

    public class_5321<T> method_40237() {
        if (key == null) {
            throw new IllegalStateException("Trying to access unbound value '" + value + "'");
        }
        return key;
    }

    /** Tags are read from the data packs' tag files, not from the holder. */
    public void method_40235(Set<class_6862<T>> boundTags) {
    }

    @Override
    public String toString() {
        return "Reference{" + key + "=" + value + "}";
    }
}
