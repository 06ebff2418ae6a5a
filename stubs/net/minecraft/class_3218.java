// Stand-in for Minecraft's ServerWorld (class_3218): a server level with its seed and chunk generator.
package net.minecraft;

public class class_3218 extends class_1937 {
    private final long seed;
    private final class_3215 chunkManager;

    public class_3218(class_5321<class_1937> key, class_5363 stem, long seed) {
        this.registryKey = key;
        this.dimensionEntry = stem.comp_1012();
        this.seed = seed;
        this.chunkManager = new class_3215(stem.comp_1013());
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public long method_8412() {
        return seed;
    }
}
