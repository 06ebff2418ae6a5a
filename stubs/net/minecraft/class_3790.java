// Stand-in for Minecraft's PoolStructurePiece (class_3790): a jigsaw piece made from a pool element.
package net.minecraft;

public class class_3790 extends class_3443 {
    private final class_3784 element;

    public class_3790(class_3784 element, class_3341 boundingBox, class_2350 facing) {
        super(boundingBox, facing);
        this.element = element;
    }

    public class_3784 method_16644() {
        return element;
    }
}
