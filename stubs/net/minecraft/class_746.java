// Stand-in for Minecraft's ClientPlayerEntity (class_746): the player's connection, level, position and yaw.
package net.minecraft;

public class class_746 {
    public final class_634 field_3944;
    private final class_1937 level;
    /**
     * Position and yaw keep their constructed values here, while Minecraft's player updates them
     * as it moves and turns.
     */
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;

    public class_746(class_634 networkHandler, class_1937 level, double x, double y, double z, float yaw) {
        this.field_3944 = networkHandler;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    public class_1937 method_73183() {
        return level;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }
}
