/*
 * Adapts class_437 so that subclasses implement version-free hooks instead of its methods. Each
 * input override calls its hook first and calls super only when the hook returns false.
 * method_25394 draws super's content between the before and after render hooks. Both render hooks
 * get a Graphics adapter that forwards drawing to the frame's class_332 and sends transforms to
 * its Matrix3x2fStack pose.
 */
package fr.belvalia.worldfinder.client;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.joml.Matrix3x2fStack;

/**
 * Minecraft's screen calls, handed to version-free hooks. The screen's hooks see input before the
 * widgets do, so open menus and focused-field shortcuts take it first; what they leave goes to the
 * widgets as usual. Drawing goes through a WorldFinderGuiGraphics over the frame's class_332.
 */
abstract class MinecraftScreenCompat extends class_437 {
	/** The default skin; the face is its 8x8 region at (8, 8), the hat layer at (40, 8). */
	private static final String PLAYER_SKIN = "minecraft:textures/entity/player/wide/steve.png";

	protected MinecraftScreenCompat(class_2561 title) {
		super(title);
	}

	protected abstract void renderWorldFinderBeforeWidgets(WorldFinderGuiGraphics graphics, int mouseX, int mouseY, float partialTick);

	protected abstract void renderWorldFinderAfterWidgets(WorldFinderGuiGraphics graphics, int mouseX, int mouseY, float partialTick);

	protected abstract boolean handleWorldFinderMouseClicked(double mouseX, double mouseY, int button, boolean shiftDown);

	protected abstract boolean handleWorldFinderMouseReleased(double mouseX, double mouseY, int button);

	protected abstract boolean handleWorldFinderMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY);

	protected abstract boolean handleWorldFinderMouseScrolled(
			double mouseX, double mouseY, double horizontalAmount, double verticalAmount, boolean controlDown, boolean shiftDown);

	protected abstract boolean handleWorldFinderKeyPressed(int keyCode, int scanCode, int modifiers);

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// A new adapter is made for each frame, because it holds only that frame's context.
		WorldFinderGuiGraphics graphics = new Graphics(context);
		// The before hook draws first, so the widgets that super draws end up over it. The after
		// hook then draws over the widgets.
		renderWorldFinderBeforeWidgets(graphics, mouseX, mouseY, delta);
		super.method_25394(context, mouseX, mouseY, delta);
		renderWorldFinderAfterWidgets(graphics, mouseX, mouseY, delta);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// The || short-circuits. When the hook returns true, the click is consumed and super never
		// sees it. The method_25442 result is passed as shiftDown.
		return handleWorldFinderMouseClicked(mouseX, mouseY, button, method_25442())
				|| super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		return handleWorldFinderMouseReleased(mouseX, mouseY, button)
				|| super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return handleWorldFinderMouseDragged(mouseX, mouseY, button, deltaX, deltaY)
				|| super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// The method_25441 result is passed as controlDown and the method_25442 result as
		// shiftDown, in that order.
		return handleWorldFinderMouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount, method_25441(), method_25442())
				|| super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		return handleWorldFinderKeyPressed(keyCode, scanCode, modifiers)
				|| super.method_25404(keyCode, scanCode, modifiers);
	}

	/** Layers map to depth translations on the pose stack; transforms push, pop and apply to it. */
	private static final class Graphics implements WorldFinderGuiGraphics {
		private final class_332 context;

		Graphics(class_332 context) {
			this.context = context;
		}

		@Override
		public void fill(int x1, int y1, int x2, int y2, int color) {
			context.method_25294(x1, y1, x2, y2, color);
		}

		@Override
		public void drawString(class_327 font, class_2561 text, int x, int y, int color, boolean dropShadow) {
			context.method_51439(font, text, x, y, color, dropShadow);
		}

		@Override
		public void drawCenteredString(class_327 font, class_2561 text, int centerX, int y, int color) {
			context.method_27534(font, text, centerX, y, color);
		}

		@Override
		public void renderItem(class_1799 stack, int x, int y) {
			context.method_51427(stack, x, y);
		}

		@Override
		public void enableScissor(int x1, int y1, int x2, int y2) {
			context.method_44379(x1, y1, x2, y2);
		}

		@Override
		public void disableScissor() {
			context.method_44380();
		}

		/** The GUI is two-dimensional: layers draw in call order, so the z translation has no place. */
		@Override
		public void beginLayer(float translationZ) {
			// beginLayer pushes the same matrix stack as pushTransform, so layers and transforms
			// must nest. A layer begun inside a transform has to end before that transform is
			// popped.
			pose().pushMatrix();
		}

		@Override
		public void endLayer() {
			pose().popMatrix();
		}

		@Override
		public void pushTransform() {
			pose().pushMatrix();
		}

		@Override
		public void popTransform() {
			pose().popMatrix();
		}

		@Override
		public void translate(float x, float y) {
			pose().translate(x, y);
		}

		@Override
		public void scale(float x, float y) {
			pose().scale(x, y);
		}

		@Override
		public void rotateDegrees(float degrees) {
			// The JOML stack rotates in radians, so 90 degrees becomes π/2.
			pose().rotate((float) Math.toRadians(degrees));
		}

		@Override
		public void blit(String texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
			// The texture string is parsed with the same class_2960.method_12829 call that
			// MinecraftIdentifierCompat.tryParse wraps.
			context.method_25293(class_2960.method_12829(texture), x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
		}

		@Override
		public void drawPlayerFace(int x, int y, int size) {
			// Each blit scales an 8x8 region of the 64x64 skin to size by size.
			blit(PLAYER_SKIN, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
			// The hat layer is drawn second at the same spot so that it covers the face.
			blit(PLAYER_SKIN, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
		}

		private Matrix3x2fStack pose() {
			// The pose is read from the context on every call instead of being cached.
			return context.method_51448();
		}
	}
}
