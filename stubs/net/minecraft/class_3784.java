// Stand-in for Minecraft's StructurePoolElement (class_3784): a template-pool element naming its template.
package net.minecraft;

public final class class_3784 {
    private final class_2960 location;

    class_3784(class_2960 location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "Single[Left[" + location + "]]";
    }
}
