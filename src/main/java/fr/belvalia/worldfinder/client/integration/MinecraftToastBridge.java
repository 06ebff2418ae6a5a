package fr.belvalia.worldfinder.client.integration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;

/** Adds a system toast through the toast API of the running Minecraft version. */
public interface MinecraftToastBridge {
    /**
     * Queues the toast on the client using the running version's toast API.
     */
    void add(Minecraft minecraft, SystemToast toast);
}
