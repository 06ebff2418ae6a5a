// Stand-in for Minecraft's StructurePool (class_3785): a template pool's elements.
package net.minecraft;

import java.util.List;

public final class class_3785 {
    private final List<class_3784> elements;

    class_3785(List<class_3784> elements) {
        this.elements = List.copyOf(elements);
    }

    List<class_3784> elements() {
        return elements;
    }
}
