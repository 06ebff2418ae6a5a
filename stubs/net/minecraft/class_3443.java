// Stand-in for Minecraft's StructurePiece (class_3443): one piece of a structure with its box and facing.
package net.minecraft;

public class class_3443 {
    private final class_3341 boundingBox;
    private final class_2350 facing;

    public class_3443(class_3341 boundingBox, class_2350 facing) {
        this.boundingBox = boundingBox;
        this.facing = facing;
    }

    public class_3341 method_14935() {
        return boundingBox;
    }

    public class_2350 method_14934() {
        return facing;
    }
}
