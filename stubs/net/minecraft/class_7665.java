// Stand-in for Minecraft's DefaultResourcePackBuilder (class_7665): builds the built-in pack.
package net.minecraft;

import java.util.Set;

public class class_7665 {
    private Set<String> namespaces = Set.of();

    public class_7665 method_45197() {
        return this;
    }

    public class_7665 method_45206(String... namespaces) {
        // Set.of throws on duplicate names and replaces the namespaces of earlier calls, where
        // Minecraft's builder adds to them.
        this.namespaces = Set.of(namespaces);
        return this;
    }

    public class_3268 method_45210(class_9224 info) {
        return new class_3268(namespaces);
    }
}
