// Stand-in for Minecraft's ChunkNoiseSampler (class_6568): gives the block state at the position its block setters give.
package net.minecraft;

public class class_6568 {
    private final class_7138 noiseConfig;
    private final class_5817 beardifier;
    private final class_6350.class_6565 fluidLevelSampler;
    private int blockX;
    private int blockY;
    private int blockZ;

    public class_6568(int horizontalCellCount, class_7138 noiseConfig, int startBlockX, int startBlockZ,
            class_5309 shape, class_5817 beardifier, class_5284 settings, class_6350.class_6565 fluidLevelSampler,
            class_6748 blender) {
        this.noiseConfig = noiseConfig;
        this.beardifier = beardifier;
        this.fluidLevelSampler = fluidLevelSampler;
    }

    /** The cell walk only interpolates in Minecraft; here the block setters below give the position. */
    public void method_38336() {
    }

    public void method_38339(int cellX) {
    }

    public void method_38362(int cellY, int cellZ) {
    }

    public void method_38337(int blockY, double deltaY) {
        this.blockY = blockY;
    }

    public void method_38349(int blockX, double deltaX) {
        this.blockX = blockX;
    }

    public void method_38355(int blockZ, double deltaZ) {
        this.blockZ = blockZ;
    }

    public void method_38348() {
    }

    public void method_40537() {
    }

    /** Null where the terrain is solid (the default block), else the fluid or air there. */
    public class_2680 method_40536() {
        class_6910.class_6912 pos = method_40477(0);
        double density = noiseConfig.method_42370().comp_487().method_40464(pos) + beardifier.method_40464(pos);
        return density > 0.0D ? null : fluidLevelSampler.computeFluid(blockX, blockY, blockZ).method_40463(blockY);
    }

    public class_6910.class_6912 method_40477(int index) {
        return method_40534(index);
    }

    protected class_6910.class_6912 method_40534(int index) {
        return new class_6910.class_6914(blockX, blockY, blockZ);
    }
}
