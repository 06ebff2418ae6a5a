// Stand-in for Minecraft's TextFieldWidget (class_342): editable text with a cursor, a length limit and a change listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            changed();
        }
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public String method_1882() {
        return text;
    }

    /** Replaces the text (cut to the length limit), puts the cursor at its end and tells the listener. */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    /** Inserts at the cursor as much of the string as the length limit allows. */
    private void write(String inserted) {
        String fitting = inserted.substring(0, Math.min(inserted.length(), maxLength - text.length()));
        if (!fitting.isEmpty()) {
            text = text.substring(0, cursor) + fitting + text.substring(cursor);
            cursor += fitting.length();
            changed();
        }
    }

    private void changed() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        int inside = (int) mouseX - x - 4;
        int start = visibleStart();
        cursor = font.method_27523(text.substring(start), Math.max(0, inside)).length() + start;
    }

    /** Backspace, Delete, the arrows, Home and End while focused. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !field_22763 || !method_25370()) {
            return false;
        }
        // GLFW key codes: 259 Backspace, 261 Delete, 262 Right, 263 Left, 268 Home, 269 End;
        // Minecraft's field also handles selection, clipboard shortcuts and Ctrl word jumps, which
        // this stub ignores.
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> {
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    changed();
                }
            }
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Typed characters go in at the cursor, except control characters and the section sign. */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!field_22764 || !field_22763 || !method_25370() || chr < ' ' || chr == 127 || chr == '\u00a7') {
            return false;
        }
        write(String.valueOf(chr));
        return true;
    }

    /** The first character shown, so the cursor stays inside the box. */
    private int visibleStart() {
        // Recomputed from zero each time, so the cursor sits as far right as fits, unlike
        // Minecraft's field, which keeps its scroll offset between frames.
        int start = 0;
        while (start < cursor && font.method_1727(text.substring(start, cursor)) > width - 8) {
            start++;
        }
        return start;
    }

    @Override
    protected void renderWidget(class_332 context, boolean hovered) {
        context.method_25294(x, y, x + width, y + height, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_51439(font, placeholder, x + 4, textY, 0xFF707070, false);
            return;
        }
        int start = visibleStart();
        String visible = font.method_27523(text.substring(start), width - 8);
        context.method_51439(font, class_2561.method_43470(visible), x + 4, textY, 0xFFE0E0E0, true);
        // The cursor is drawn on every frame here, unlike Minecraft's, which blinks.
        if (method_25370()) {
            int cursorX = x + 4 + font.method_1727(text.substring(start, Math.min(cursor, start + visible.length())));
            context.method_25294(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
