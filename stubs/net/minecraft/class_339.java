// Stand-in for Minecraft's ClickableWidget (class_339): a rectangle with a message that takes clicks and keys.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        // Hover here ignores the current scissor, unlike Minecraft, where a widget clipped out of
        // view is not hovered.
        boolean hovered = method_25405(mouseX, mouseY);
        renderWidget(context, hovered);
        if (hovered && tooltip != null) {
            context.tooltip(tooltip.text(), mouseX, mouseY);
        }
    }

    protected abstract void renderWidget(class_332 context, boolean hovered);

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** A left click inside an active, visible widget is taken. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_22763 && button == 0 && method_25405(mouseX, mouseY)) {
            // No press sound plays here, unlike Minecraft's widget, which plays its click sound
            // before onClick.
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }
}
