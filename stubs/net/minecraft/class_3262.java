// Stand-in for Minecraft's ResourcePack (class_3262): a pack's namespaces and files.
package net.minecraft;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public interface class_3262 extends AutoCloseable {
    Set<String> method_14406(class_3264 type);

    /** Hands every file of the namespace under the prefix folder to the consumer, with its content. */
    void method_14408(class_3264 type, String namespace, String prefix, BiConsumer<class_2960, Supplier<String>> consumer);

    @Override
    void close();
}
