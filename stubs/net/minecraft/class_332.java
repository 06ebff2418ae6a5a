// Stand-in for Minecraft's DrawContext (class_332): draws the GUI into an ARGB image the size of the GUI.
package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;
import org.joml.Matrix3x2fStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

public class class_332 {
    private final class_310 client;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private class_2561 tooltip;
    private int tooltipX;
    private int tooltipY;

    public class_332(class_310 client, BufferedImage image) {
        this.client = client;
        this.image = image;
        this.graphics = image.createGraphics();
        graphics.setFont(class_327.FONT);
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** Fills the rectangle between the two corners, in either order. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        prepare(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws the text's string at (x, y), with a darker copy one pixel down-right as shadow; returns the end x. */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        String string = text.getString();
        // An alpha of 0 means opaque, as in Minecraft's text colors.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) {
            prepare((argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2)).drawString(string, x + 1, y + 8);
        }
        prepare(argb).drawString(string, x, y + 7);
        return x + font.method_1727(string) + (shadow ? 1 : 0);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.method_1727(text.getString()) / 2, y, color, true);
    }

    /** Items are 16x16 squares in a color made from the item id, with a darker border. */
    public void method_51427(class_1799 stack, int x, int y) {
        int rgb = stack.method_7909().toString().hashCode() * 0x9E3779B1 >>> 8;
        method_25294(x, y, x + 16, y + 16, 0xFF000000 | ((rgb & 0xFCFCFC) >> 2));
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
    }

    /** Limits drawing to the rectangle, transformed by the current matrices and cut by the enclosing scissor. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle area = transform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds();
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /**
     * Draws the region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture
     * into (x, y, width, height). A texture neither registered nor shipped draws as a grey box.
     */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        BufferedImage texels = client.method_1531().texels(texture);
        if (texels == null) {
            method_25294(x, y, x + width, y + height, 0x40808080);
            return;
        }
        double sx = texels.getWidth() / (double) textureWidth;
        double sy = texels.getHeight() / (double) textureHeight;
        class_1043 registered = client.method_1531().registered(texture);
        Graphics2D g = prepare(0xFFFFFFFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, registered != null && registered.sampler().filter() == FilterMode.LINEAR
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(texels, x, y, x + width, y + height, (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + regionWidth) * sx), (int) Math.round((v + regionHeight) * sy), null);
    }

    /** Shows a tooltip at the mouse once the frame's other drawing is done. */
    public void tooltip(class_2561 text, int mouseX, int mouseY) {
        tooltip = text;
        tooltipX = mouseX;
        tooltipY = mouseY;
    }

    /** Draws the pending tooltip and ends the frame. */
    public BufferedImage finish(class_327 font) {
        if (tooltip != null) {
            scissors.clear();
            int width = font.method_1727(tooltip.getString());
            int x = Math.min(tooltipX + 12, image.getWidth() - width - 4);
            int y = Math.max(4, tooltipY - 12);
            method_25294(x - 3, y - 3, x + width + 3, y + 11, 0xF0100010);
            method_51439(font, tooltip, x, y, 0xFFFFFFFF, true);
        }
        graphics.dispose();
        return image;
    }

    private AffineTransform transform() {
        return new AffineTransform(matrices.m00(), matrices.m01(), matrices.m10(), matrices.m11(), matrices.m20(), matrices.m21());
    }

    private Graphics2D prepare(int argb) {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.isEmpty() ? null : (Shape) scissors.peek());
        graphics.setTransform(transform());
        graphics.setColor(new Color(argb, true));
        return graphics;
    }
}
