// Stand-in for Minecraft's FeatureSet (class_7699): the enabled feature flags of a world.
package net.minecraft;

public final class class_7699 {
    static final class_7699 VANILLA = new class_7699();
}
