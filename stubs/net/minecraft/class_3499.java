// Stand-in for Minecraft's StructureTemplate (class_3499): an empty template named by its id.
package net.minecraft;

public final class class_3499 {
    private final class_2960 id;

    class_3499(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "StructureTemplate[" + id + "]";
    }
}
