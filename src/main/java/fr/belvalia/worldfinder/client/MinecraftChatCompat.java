/*
 * Builds the run-command click value and the show-text hover value that ChatCoordinateLinks
 * attaches to decorated chat.
 */
package fr.belvalia.worldfinder.client;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;

final class MinecraftChatCompat {
	private MinecraftChatCompat() {
	}

	static class_2558 runCommand(String command) {
		return new class_2558.class_10609(command);
	}

	static class_2568 showText(class_2561 text) {
		return new class_2568.class_10613(text);
	}
}
