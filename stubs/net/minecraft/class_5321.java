// Stand-in for Minecraft's RegistryKey (class_5321), with only the members this project calls.
package net.minecraft;

/**
 * Keys stay in a strong map for good here, whereas Minecraft interns them weakly so unused keys
 * can be collected.
 */
public final class class_5321<T> {
    private static final java.util.Map<String, class_5321<?>> INTERNED = new java.util.concurrent.ConcurrentHashMap<>();
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** Keys are interned, so equal keys are the same object. */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return (class_5321<T>) INTERNED.computeIfAbsent(registry.value + " / " + value, ignored -> new class_5321<>(registry.value, value));
    }

    @SuppressWarnings("unchecked")
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) {
        return (class_5321<class_2378<T>>) INTERNED.computeIfAbsent("minecraft:root / " + registry, ignored -> new class_5321<>(class_2960.method_60656("root"), registry));
    }

    public class_2960 method_29177() {
        return value;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
