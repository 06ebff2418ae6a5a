/*
 * Reads a level's shared spawn position via method_74854 then method_74897.
 */
package fr.belvalia.worldfinder.client;

final class MinecraftLevelCompat {
	private MinecraftLevelCompat() {
	}

	static net.minecraft.class_2338 sharedSpawnPosition(net.minecraft.class_1937 level) {
		return level.method_74854().method_74897();
	}
}
