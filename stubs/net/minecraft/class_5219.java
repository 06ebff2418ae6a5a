// Stand-in for Minecraft's SaveProperties (class_5219): a world's saved settings.
package net.minecraft;

public class class_5219 {
    public class_7699 method_45560() {
        return class_7699.VANILLA;
    }
}
