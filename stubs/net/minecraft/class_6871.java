// Stand-in for Minecraft's ConcentricRingsStructurePlacement (class_6871): starts on rings around the origin.
package net.minecraft;

/**
 * Its toString exists only in this stub and throws for untagged preferred biomes.
 */
public class class_6871 extends class_6874 {
    private final int distance;
    private final int spread;
    private final int count;
    private final class_6885<class_1959> preferredBiomes;

    public class_6871(int distance, int spread, int count, class_6885<class_1959> preferredBiomes) {
        this.distance = distance;
        this.spread = spread;
        this.count = count;
        this.preferredBiomes = preferredBiomes;
    }

    public int method_41627() {
        return distance;
    }

    public int method_41628() {
        return spread;
    }

    public int method_41630() {
        return count;
    }

    @Override
    public String toString() {
        return "ConcentricRings[distance=" + distance + ", spread=" + spread + ", count=" + count + ", preferred=" + preferredBiomes.method_45925().orElseThrow() + "]";
    }
}
