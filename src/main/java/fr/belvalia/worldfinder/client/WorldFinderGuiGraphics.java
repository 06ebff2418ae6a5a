/*
 * Drawing surface that the finder screens render through. It declares fills, text, items, textured
 * quads and a player face, plus scissor, layer and transform operations offered as enable/disable,
 * begin/end and push/pop pairs.
 */
package fr.belvalia.worldfinder.client;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;

interface WorldFinderGuiGraphics {
    void fill(int x1, int y1, int x2, int y2, int color);

    void drawString(class_327 font, class_2561 text, int x, int y, int color, boolean dropShadow);

    /**
     * The short form always draws with a drop shadow.
     */
    default void drawString(class_327 font, class_2561 text, int x, int y, int color) {
        drawString(font, text, x, y, color, true);
    }

    void drawCenteredString(class_327 font, class_2561 text, int centerX, int y, int color);

    void renderItem(class_1799 stack, int x, int y);

    void enableScissor(int x1, int y1, int x2, int y2);

    void disableScissor();

    void beginLayer(float translationZ);

    void endLayer();

    /** Saves the current immediate-GUI transform. */
    void pushTransform();

    void popTransform();

    /** Applies a transform to later calls until {@link #popTransform()} restores the previous matrix. */
    void translate(float x, float y);

    void scale(float x, float y);

    void rotateDegrees(float degrees);

    void blit(String texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight);

    /**
     * The default ignores nestedPath and returns legacyPath unchanged.
     */
    default String entityTexture(String legacyPath, String nestedPath) {
        return legacyPath;
    }

    void drawPlayerFace(int x, int y, int size);
}
