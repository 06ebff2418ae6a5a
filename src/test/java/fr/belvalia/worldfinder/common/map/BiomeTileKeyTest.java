/*
 * Tests the origin arithmetic of biome tile keys and the level-of-detail helpers that turn a
 * blocks-per-pixel scale into a sample step, a filtering choice and a grid spacing.
 */
package fr.belvalia.worldfinder.common.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.api.world.BiomeSamplingMode;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenProfile;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BiomeTileKeyTest {
	private static BiomeTileKey key(int step, int tileX, int tileZ, Map<String, String> attributes) {
		return new BiomeTileKey(1L, WorldDimension.OVERWORLD, 64, BiomeSamplingMode.FIXED_Y, step, tileX, tileZ, 96,
				WorldgenProfile.vanilla("1.21.11", "minecraft:normal"), false, attributes);
	}

	@Test
	void originIsTileIndexTimesTileSpan() {
		// Trace: -1 × 4 × 96 = -384 and 3 × 4 × 96 = 1152, so a tile spans step times the 96
		// passed to the key.
		BiomeTileKey key = key(4, -1, 3, Map.of());
		assertEquals(-384, key.originBlockX());
		assertEquals(1152, key.originBlockZ());
	}

	@Test
	void originSaturatesInsteadOfWrapping() {
		// 2^20 × 96 × -100 is about -1.0e10, far below the int range, and the result is clamped to
		// Integer.MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, key(1 << 20, -100, 0, Map.of()).originBlockX());
	}

	@Test
	void sampleStepIsThePowerOfTwoCoveringOnePixel() {
		// 4 is the floor for both 0.5 and 4.0; 4.1 rounds up to the next power of two, 8, and
		// 1000.0 to 1024.
		assertEquals(4, BiomeMapLevelOfDetail.sampleStep(0.5));
		assertEquals(4, BiomeMapLevelOfDetail.sampleStep(4.0));
		assertEquals(8, BiomeMapLevelOfDetail.sampleStep(4.1));
		assertEquals(1024, BiomeMapLevelOfDetail.sampleStep(1000.0));
	}

	@Test
	void onlyCoarseStepsAreSmoothed() {
		// Step 4 stays unfiltered and step 8 uses linear filtering.
		assertFalse(BiomeMapLevelOfDetail.useLinearFiltering(4));
		assertTrue(BiomeMapLevelOfDetail.useLinearFiltering(8));
	}

	@Test
	void gridDoublesFromOneChunkUntilLinesAreSixteenPixelsApart() {
		// At 1.0, 16 blocks are 16 pixels; at 4.0, 64 / 4 = 16 pixels; at 5.0, 64 / 5 = 12.8 is
		// too tight, so the grid doubles to 128.
		assertEquals(16, BiomeMapLevelOfDetail.gridStepBlocks(1.0));
		assertEquals(64, BiomeMapLevelOfDetail.gridStepBlocks(4.0));
		assertEquals(128, BiomeMapLevelOfDetail.gridStepBlocks(5.0));
	}
}
