// Stand-in for Minecraft's ResourcePackSource (class_5352): where a pack comes from.
package net.minecraft;

public final class class_5352 {
    public static final class_5352 field_25348 = new class_5352();

    private class_5352() {
    }
}
