// Stand-in for Minecraft's DynamicRegistryManager (class_5455): a set of registries looked up by key.
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

public interface class_5455 extends class_7225.class_7874 {
    Stream<class_6892<?>> method_40311();

    @SuppressWarnings("unchecked")
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return (class_2378<E>) method_40311().filter(entry -> entry.comp_350() == key).findFirst()
                .map(class_6892::comp_351).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> key) {
        return method_30530(key);
    }

    default class_5455 method_40316() {
        // Returns this same manager, where the game builds a new frozen copy.
        return this;
    }

    @SuppressWarnings("unchecked")
    static class_5455 method_40302(class_2378<? extends class_2378<?>> registries) {
        return new class_6891(((class_2378<class_2378<?>>) registries).method_42017().<class_2378<?>>map(class_6880::comp_349).toList());
    }

    record class_6892<T>(class_5321<? extends class_2378<T>> comp_350, class_2378<T> comp_351) {
        @SuppressWarnings("unchecked")
        static <T> class_6892<T> of(class_2378<T> registry) {
            return new class_6892<>((class_5321<? extends class_2378<T>>) registry.method_46765(), registry);
        }
    }

    final class class_6891 implements class_5455 {
        private final List<class_2378<?>> registries;

        public class_6891(List<? extends class_2378<?>> registries) {
            this.registries = List.copyOf(registries);
        }

        @Override
        public Stream<class_6892<?>> method_40311() {
            return registries.stream().map(class_6892::of);
        }
    }
}
