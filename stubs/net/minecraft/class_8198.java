// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterLists (class_8198): keys of the vanilla parameter lists.
package net.minecraft;

public final class class_8198 {
    public static final class_5321<class_8197> field_42991 = class_5321.method_29179(class_7924.field_42360, class_2960.method_60656("nether"));
    public static final class_5321<class_8197> field_42992 = class_5321.method_29179(class_7924.field_42360, class_2960.method_60656("overworld"));

    private class_8198() {
    }
}
