// Stand-in for Minecraft's RegistryEntryList (class_6885): a holder set, either named by a tag or direct.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Named and direct lists share this one class here, whereas Minecraft gives each its own subtype.
 */
public final class class_6885<T> {
    private final Optional<class_6862<T>> tag;
    private final List<class_6880<T>> entries;

    private class_6885(Optional<class_6862<T>> tag, List<class_6880<T>> entries) {
        this.tag = tag;
        this.entries = List.copyOf(entries);
    }

    public static <T> class_6885<T> method_40242(List<class_6880<T>> entries) {
        return new class_6885<>(Optional.empty(), entries);
    }

    static <T> class_6885<T> named(class_6862<T> tag, List<class_6880<T>> entries) {
        return new class_6885<>(Optional.of(tag), entries);
    }

    public Optional<class_6862<T>> method_45925() {
        return tag;
    }

    public Stream<class_6880<T>> method_40239() {
        return entries.stream();
    }
}
