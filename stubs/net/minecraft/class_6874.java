// Stand-in for Minecraft's StructurePlacement (class_6874): how a structure set spreads its starts.
package net.minecraft;

public abstract class class_6874 {
}
