// Stand-in for Minecraft's MinecraftClient (class_310): the one client, with its screen, font, toasts, textures, player, level and integrated server.
package net.minecraft;

import java.awt.image.BufferedImage;

import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static class_310 instance;
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    private final class_374 toasts = new class_374();
    private final class_1060 textures = new class_1060();
    private final int guiWidth;
    private final int guiHeight;
    private MinecraftServer server;
    private Object overlay;
    private boolean finishedLoading = true;

    /** Made by the host, as a net.minecraft.client.Minecraft; the latest one made is the instance. */
    protected class_310(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Tells the old screen it is removed, then sets up the new one at the GUI size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, guiWidth, guiHeight);
        }
    }

    public Object method_18506() {
        return overlay;
    }

    public boolean method_53466() {
        return finishedLoading;
    }

    public class_374 method_1566() {
        return toasts;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public MinecraftServer method_1576() {
        return server;
    }

    public boolean method_1496() {
        return server != null;
    }

    /** Host side: a loading overlay (any object) or none, and whether the first resource load is done. */
    public void setLoading(Object overlay, boolean finishedLoading) {
        this.overlay = overlay;
        this.finishedLoading = finishedLoading;
    }

    /** Host side: joins a world, with the integrated server when it is singleplayer (null otherwise). */
    public void joinWorld(class_746 player, class_638 level, MinecraftServer server) {
        this.field_1724 = player;
        this.field_1687 = level;
        this.server = server;
    }

    /** Host side: draws the current screen at the mouse position into an image the size of the GUI. */
    public BufferedImage render(int mouseX, int mouseY) {
        class_332 context = new class_332(this, new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB));
        context.method_25294(0, 0, guiWidth, guiHeight, 0xFF202020);
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, 0.0F);
        }
        return context.finish(field_1772);
    }
}
