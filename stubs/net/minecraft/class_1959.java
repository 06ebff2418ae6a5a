// Stand-in for Minecraft's Biome (class_1959): a biome with its feature lists.
package net.minecraft;

public final class class_1959 {
    private final class_5485 generationSettings;

    class_1959(class_5485 generationSettings) {
        this.generationSettings = generationSettings;
    }

    public class_5485 method_30970() {
        return generationSettings;
    }
}
