/*
 * Adds system toasts for Minecraft 1.21.1 by passing them straight to the client's getToasts()
 * component.
 */
package fr.belvalia.worldfinder.client.integration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;

public final class MinecraftToastCompat1211 implements MinecraftToastBridge {
    @Override public void add(Minecraft minecraft, SystemToast toast) { minecraft.getToasts().addToast(toast); }
}
