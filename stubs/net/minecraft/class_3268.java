// Stand-in for Minecraft's DefaultResourcePack (class_3268): the game's built-in data, here the vanilla biome tags.
package net.minecraft;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class class_3268 implements class_3262 {
    private final Set<String> namespaces;

    class_3268(Set<String> namespaces) {
        this.namespaces = Set.copyOf(namespaces);
    }

    @Override
    public Set<String> method_14406(class_3264 type) {
        return type == class_3264.field_14190 ? namespaces : Set.of();
    }

    @Override
    public void method_14408(class_3264 type, String namespace, String prefix, BiConsumer<class_2960, Supplier<String>> consumer) {
        if (type != class_3264.field_14190 || !namespaces.contains(namespace) || !namespace.equals("minecraft")) {
            return;
        }
        String folder = class_7924.method_60916(class_7924.field_41236) + "/";
        // Only the vanilla biome tags are served, built from a fixed table, unlike Minecraft,
        // whose built-in pack lists every data file shipped with the game.
        class_7887.BIOME_TAGS.forEach((tag, members) -> {
            String path = folder + tag + ".json";
            if (path.startsWith(prefix + "/")) {
                String values = String.join("\", \"", members.replace("#", "#minecraft:").split(" "));
                consumer.accept(class_2960.method_60656(path), () -> "{\"values\": [\"" + values + "\"]}");
            }
        });
    }

    @Override
    public void close() {
    }
}
