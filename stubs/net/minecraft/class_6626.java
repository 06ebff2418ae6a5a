// Stand-in for Minecraft's StructurePiecesCollector (class_6626): gathers pieces while a start generates.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_6626 {
    private final List<class_3443> pieces = new ArrayList<>();

    public void method_35462(class_3443 piece) {
        pieces.add(piece);
    }

    public class_6624 method_38714() {
        return new class_6624(pieces);
    }
}
