package fr.belvalia.worldfinder.common.map;

import java.util.Random;

/** Minecraft's slime chunk rule. */
public final class SlimeChunkCalculator {
	private SlimeChunkCalculator() {
	}

	/**
	 * True when slimes spawn at any height in the chunk. The int products overflow exactly as the
	 * game's own computation does, which keeps far chunks matching the game.
	 */
	public static boolean isSlimeChunk(long seed, int chunkX, int chunkZ) {
		long chunkSeed = seed
				+ (long) (chunkX * chunkX * 0x4c1906)
				+ (long) (chunkX * 0x5ac0db)
				+ (long) (chunkZ * chunkZ) * 0x4307a7L
				+ (long) (chunkZ * 0x5f24f)
				^ 0x3ad8025fL;
		return new Random(chunkSeed).nextInt(10) == 0;
	}
}
