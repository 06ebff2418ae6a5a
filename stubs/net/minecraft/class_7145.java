// Stand-in for Minecraft's WorldPreset (class_7145): builds the level stems of a preset.
package net.minecraft;

import java.util.Map;
import java.util.function.Supplier;

public final class class_7145 {
    private final Supplier<Map<class_5321<class_5363>, class_5363>> dimensions;

    class_7145(Supplier<Map<class_5321<class_5363>, class_5363>> dimensions) {
        this.dimensions = dimensions;
    }

    public class_7723 method_45546() {
        return new class_7723(dimensions.get());
    }
}
