// Stand-in for Minecraft's StructurePiecesList (class_6624): the pieces of a structure start.
package net.minecraft;

import java.util.List;

public record class_6624(List<class_3443> comp_132) {
    public class_6624 {
        comp_132 = List.copyOf(comp_132);
    }

    public boolean method_38708() {
        return comp_132.isEmpty();
    }

    public class_3341 method_38712() {
        return comp_132.stream().map(class_3443::method_14935).reduce(class_3341::union)
                .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }
}
