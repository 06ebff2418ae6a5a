// Stand-in for Minecraft's BiomeTags (class_6908): the vanilla biome tag this project names.
package net.minecraft;

public final class class_6908 {
    public static final class_6862<class_1959> field_37395 = class_6862.method_40092(class_7924.field_41236, class_2960.method_60656("stronghold_biased_to"));

    private class_6908() {
    }
}
