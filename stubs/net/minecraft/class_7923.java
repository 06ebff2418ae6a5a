// Stand-in for Minecraft's Registries (class_7923): the built-in static registries.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = blocks();
    public static final class_2378<class_2378<?>> field_41167 = root();

    private class_7923() {
    }

    private static class_2378<class_2248> blocks() {
        class_2370<class_2248> registry = new class_2370<>(class_7924.field_41254, "stable");
        for (class_2248 block : class_2246.ALL) {
            registry.method_10272(class_5321.method_29179(class_7924.field_41254, block.id()), block, class_9248.field_49136);
        }
        return registry.method_40276();
    }

    /**
     * Minecraft's root registry holds every built-in registry, but this stub's root holds only the
     * block registry.
     */
    private static class_2378<class_2378<?>> root() {
        class_2370<class_2378<?>> registry = new class_2370<>(class_5321.method_29180(class_2960.method_60656("root")), "stable");
        registry.method_10272(class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("root")),
                class_2960.method_60656("block")), field_41175, class_9248.field_49136);
        return registry.method_40276();
    }
}
