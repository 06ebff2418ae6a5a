package fr.belvalia.worldfinder.client;

import net.minecraft.client.gui.GuiGraphics;

/** Wraps Minecraft's GuiGraphics in WorldFinder's own graphics facade. */
public interface MinecraftGuiBridge {
    /**
     * Called with the running version's GuiGraphics; returns WorldFinder's facade over it.
     */
    WorldFinderGuiGraphics wrap(GuiGraphics graphics);
}
