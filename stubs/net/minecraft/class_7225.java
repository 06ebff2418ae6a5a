// Stand-in for Minecraft's RegistryWrapper (class_7225): registry lookups by key.
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

public interface class_7225 {
    interface class_7874 {
        <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey);
    }

    interface class_7226<T> {
        class_5321<? extends class_2378<? extends T>> method_46765();

        Stream<class_6880<T>> method_42017();

        Optional<class_6880<T>> method_46746(class_5321<T> key);

        default class_6880<T> method_46747(class_5321<T> key) {
            return method_46746(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
        }

        default Object method_46766() {
            return "stable";
        }

        /**
         * Returns this same wrapper, while Minecraft's filter hides entries that need features
         * outside the given set.
         */
        default class_7226<T> method_45919(class_7699 enabledFeatures) {
            return this;
        }
    }
}
