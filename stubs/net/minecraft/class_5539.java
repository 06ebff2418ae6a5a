// Stand-in for Minecraft's HeightLimitView (class_5539): a world's bottom Y and height.
package net.minecraft;

public interface class_5539 {
    int method_31607();

    int method_31605();

    static class_5539 method_39034(int bottomY, int height) {
        return new class_5539() {
            @Override
            public int method_31607() {
                return bottomY;
            }

            @Override
            public int method_31605() {
                return height;
            }
        };
    }
}
