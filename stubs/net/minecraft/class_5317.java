// Stand-in for Minecraft's WorldPresets (class_5317): keys of the vanilla world presets.
package net.minecraft;

public final class class_5317 {
    public static final class_5321<class_7145> field_25050 = key("normal");

    private class_5317() {
    }

    static class_5321<class_7145> key(String path) {
        return class_5321.method_29179(class_7924.field_41250, class_2960.method_60656(path));
    }
}
