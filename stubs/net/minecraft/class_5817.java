// Stand-in for Minecraft's StructureWeightSampler (class_5817): terrain adaptation around structures, here none.
package net.minecraft;

public final class class_5817 implements class_6910 {
    public static final class_5817 field_61464 = new class_5817();

    private class_5817() {
    }

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        return 0.0D;
    }
}
