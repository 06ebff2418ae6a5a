// Stand-in for Minecraft's RegistryKeys (class_7924): the keys of the registries this project reads.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1959>> field_41236 = key("worldgen/biome");
    public static final class_5321<class_2378<class_2874>> field_41241 = key("dimension_type");
    public static final class_5321<class_2378<class_5284>> field_41243 = key("worldgen/noise_settings");
    public static final class_5321<class_2378<class_6796>> field_41245 = key("worldgen/placed_feature");
    public static final class_5321<class_2378<class_3195>> field_41246 = key("worldgen/structure");
    public static final class_5321<class_2378<class_7059>> field_41248 = key("worldgen/structure_set");
    public static final class_5321<class_2378<class_3785>> field_41249 = key("worldgen/template_pool");
    public static final class_5321<class_2378<class_7145>> field_41250 = key("worldgen/world_preset");
    public static final class_5321<class_2378<class_8197>> field_42360 = key("worldgen/multi_noise_biome_source_parameter_list");
    public static final class_5321<class_2378<class_2248>> field_41254 = key("block");
    public static final class_5321<class_2378<class_1937>> field_41223 = key("dimension");
    public static final class_5321<class_2378<class_5363>> field_41224 = key("dimension");

    private class_7924() {
    }

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.method_29180(class_2960.method_60656(path));
    }

    /** Data pack folder of a registry's tags, e.g. "tags/worldgen/biome". */
    public static String method_60916(class_5321<? extends class_2378<?>> registry) {
        return "tags/" + registry.method_29177().method_12832();
    }
}
