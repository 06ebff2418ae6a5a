// Stand-in for Minecraft's ChunkGeneratorSettings (class_5284): shape, default block and fluid, sea level.
package net.minecraft;

public record class_5284(class_5309 comp_474, class_2680 comp_475, class_2680 comp_476, int comp_479) {
    public static final class_5321<class_5284> field_26355 = key("overworld");
    public static final class_5321<class_5284> field_26357 = key("nether");
    public static final class_5321<class_5284> field_26358 = key("end");

    private static class_5321<class_5284> key(String path) {
        return class_5321.method_29179(class_7924.field_41243, class_2960.method_60656(path));
    }
}
