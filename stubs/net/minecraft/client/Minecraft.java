// Stand-in for Minecraft's client under its Mojang name (used by the NeoForge code): the same one client as class_310.
package net.minecraft.client;

import net.minecraft.class_310;

public class Minecraft extends class_310 {
    public Minecraft(int guiWidth, int guiHeight) {
        super(guiWidth, guiHeight);
    }

    public static Minecraft getInstance() {
        return (Minecraft) method_1551();
    }
}
