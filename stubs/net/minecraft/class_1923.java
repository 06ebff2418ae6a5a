// Stand-in for Minecraft's ChunkPos (class_1923): a chunk's x and z.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public static long method_8331(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public int method_8326() {
        return field_9181 << 4;
    }

    public int method_8328() {
        return field_9180 << 4;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1923 pos && pos.field_9181 == field_9181 && pos.field_9180 == field_9180;
    }

    /**
     * The hash folds the packed long from method_8331, unlike Minecraft's ChunkPos, which mixes x
     * and z by its own formula.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(method_8331(field_9181, field_9180));
    }

    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
