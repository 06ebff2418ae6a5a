// Stand-in for Minecraft's NativeImage (class_1011): an ARGB pixel buffer.
package net.minecraft;

public class class_1011 {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * zeroFill is ignored, since a Java int array always starts zeroed.
     */
    public class_1011(int width, int height, boolean zeroFill) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void method_61941(int x, int y, int argb) {
        pixels[index(x, y)] = argb;
    }

    public int method_61940(int x, int y) {
        return pixels[index(x, y)];
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }
}
