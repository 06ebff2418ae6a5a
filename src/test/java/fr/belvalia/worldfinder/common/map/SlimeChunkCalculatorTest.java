/*
 * Checks SlimeChunkCalculator.isSlimeChunk against expected slime chunks in the 7 × 7 chunks
 * around the origin for two seeds, and at far coordinates where the formula's 32-bit products
 * overflow.
 */
package fr.belvalia.worldfinder.common.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Expected chunks were worked out from the game's formula separately, with 32-bit overflow. */
class SlimeChunkCalculatorTest {
	private static List<String> slimeChunksAroundOrigin(long seed) {
		List<String> found = new ArrayList<>();
		// Scans x-major from -3 to 3, so the expected lists are in a fixed order.
		for (int x = -3; x <= 3; x++) {
			for (int z = -3; z <= 3; z++) {
				if (SlimeChunkCalculator.isSlimeChunk(seed, x, z)) {
					found.add(x + "," + z);
				}
			}
		}
		return found;
	}

	@Test
	void findsExactlyTheKnownSlimeChunksNearTheOrigin() {
		assertEquals(List.of("-2,1", "-1,2", "0,-2", "3,0"), slimeChunksAroundOrigin(12345L));
		assertEquals(List.of("-2,3", "1,0", "1,1", "3,0"), slimeChunksAroundOrigin(-4172144997902289642L));
	}

	@Test
	void farChunksUseTheGamesIntOverflow() {
		// Coordinates far from the origin make the int arithmetic overflow, so the overflow must
		// match the game's.
		assertTrue(SlimeChunkCalculator.isSlimeChunk(12345L, 1002, -1995));
		assertTrue(SlimeChunkCalculator.isSlimeChunk(12345L, 1004, -1997));
	}
}
