// Stand-in for Minecraft's Block (class_2248): a block id with its default state.
package net.minecraft;

public class class_2248 {
    private final class_2960 id;
    private final class_2680 defaultState;

    class_2248(String path) {
        this.id = class_2960.method_60656(path);
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    class_2960 id() {
        return id;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
