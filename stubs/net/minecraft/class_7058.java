// Stand-in for Minecraft's StructureKeys (class_7058): keys of the vanilla structures this project names.
package net.minecraft;

public final class class_7058 {
    public static final class_5321<class_3195> field_37178 = class_5321.method_29179(class_7924.field_41246, class_2960.method_60656("stronghold"));
    public static final class_5321<class_3195> field_37182 = class_5321.method_29179(class_7924.field_41246, class_2960.method_60656("fortress"));

    private class_7058() {
    }
}
