// Stand-in for Minecraft's Blender (class_6748): blending with old chunks, here none.
package net.minecraft;

public final class class_6748 {
    private static final class_6748 NO_BLENDING = new class_6748();

    private class_6748() {
    }

    public static class_6748 method_39336() {
        return NO_BLENDING;
    }
}
