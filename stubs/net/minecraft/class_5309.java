// Stand-in for Minecraft's GenerationShapeConfig (class_5309): vertical range and noise cell size.
package net.minecraft;

public record class_5309(int comp_173, int comp_174, int horizontalSize, int verticalSize) {
    public int method_39545() {
        return class_5742.method_33101(verticalSize);
    }

    public int method_39546() {
        return class_5742.method_33101(horizontalSize);
    }

    /** Clips the range to the world's height limits, keeping whole cells. */
    public class_5309 method_42368(class_5539 world) {
        int minY = Math.max(comp_173, world.method_31607());
        int maxY = Math.min(comp_173 + comp_174, world.method_31607() + world.method_31605()) - minY;
        int height = maxY - Math.floorMod(maxY, method_39545());
        return new class_5309(minY, height, horizontalSize, verticalSize);
    }
}
