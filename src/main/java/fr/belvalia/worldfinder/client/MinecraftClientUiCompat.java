/*
 * Static wrappers over the client object. A screen or loading overlay counts as present when its
 * field or getter is non-null, and screens are opened through method_1507.
 */
package fr.belvalia.worldfinder.client;

public final class MinecraftClientUiCompat {
	private MinecraftClientUiCompat() {
	}

	public static boolean hasScreen(net.minecraft.class_310 minecraft) {
		return minecraft.field_1755 != null;
	}

	public static void setScreen(net.minecraft.class_310 minecraft, net.minecraft.class_437 screen) {
		minecraft.method_1507(screen);
	}

	public static boolean hasLoadingOverlay(net.minecraft.class_310 minecraft) {
		return minecraft.method_18506() != null;
	}
}
