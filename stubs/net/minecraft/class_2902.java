// Stand-in for Minecraft's Heightmap (class_2902): which blocks count as a column's top.
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
    private class_2902() {
    }

    public enum class_2903 {
        field_13194,
        field_13197;

        public Predicate<class_2680> method_16402() {
            return state -> !state.method_26215();
        }
    }
}
