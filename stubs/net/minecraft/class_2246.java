// Stand-in for Minecraft's Blocks (class_2246): the few blocks world generation fills with.
package net.minecraft;

import java.util.List;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10340 = new class_2248("stone");
    public static final class_2248 field_10515 = new class_2248("netherrack");
    public static final class_2248 field_10471 = new class_2248("end_stone");
    public static final class_2248 field_10382 = new class_2248("water");
    public static final class_2248 field_10164 = new class_2248("lava");
    /**
     * This list is the stub's own; Minecraft keeps its blocks in the block registry.
     */
    static final List<class_2248> ALL = List.of(field_10124, field_10340, field_10515, field_10471, field_10382, field_10164);

    private class_2246() {
    }
}
