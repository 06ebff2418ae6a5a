// Stand-in for Minecraft's Registry (class_2378): a keyed lookup that can be frozen.
package net.minecraft;

public interface class_2378<T> extends class_7225.class_7226<T> {
    class_2378<T> method_40276();
}
