// Stand-in for Minecraft's NetherFortressGenerator (class_3390): the fortress piece that holds a blaze spawner.
package net.minecraft;

public final class class_3390 {
    private class_3390() {
    }

    public static class class_3402 extends class_3443 {
        public class_3402(class_3341 boundingBox, class_2350 facing) {
            super(boundingBox, facing);
        }
    }
}
