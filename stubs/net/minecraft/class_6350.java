// Stand-in for Minecraft's AquiferSampler (class_6350): the fluid level picked per position.
package net.minecraft;

public final class class_6350 {
    private class_6350() {
    }

    /** A fluid filling every block below y. */
    public record class_6351(int y, class_2680 state) {
        public class_2680 method_40463(int blockY) {
            return blockY < y ? state : class_2246.field_10124.method_9564();
        }
    }

    @FunctionalInterface
    public interface class_6565 {
        class_6351 computeFluid(int x, int y, int z);
    }
}
