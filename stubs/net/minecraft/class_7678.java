// Stand-in for Minecraft's VanillaResourcePackProvider (class_7678): the vanilla pack's known id.
package net.minecraft;

public final class class_7678 {
    public static final class_9225 field_49033 = new class_9225("minecraft", "core", class_155.method_16673().comp_4025());

    private class_7678() {
    }
}
