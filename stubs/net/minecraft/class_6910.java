// Stand-in for Minecraft's DensityFunction (class_6910): a value computed at a block position.
package net.minecraft;

@FunctionalInterface
public interface class_6910 {
    double method_40464(class_6912 pos);

    interface class_6912 {
        int method_33845();

        int method_33846();

        int method_33847();
    }

    record class_6914(int method_33845, int method_33846, int method_33847) implements class_6912 {
    }
}
