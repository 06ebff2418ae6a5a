package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.play;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.ClientSession;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** Typed seeds: a number and a text each give their seed's map, a text the map of its hash; an empty seed the prompt. */
class SeedTypedTest {
	private static final int BACKGROUND = 0xFF071018;

	/** The middle of the map (the map is x 190, y 50, 758 x 448, centred on 569, 274). */
	static int[] map() {
		return ClientSession.frame().getRGB(419, 174, 300, 200, null, 0, 300);
	}

	/** Waits until the map has no empty pixel left. */
	static int[] completeMap() throws Exception {
		ClientSession.tickUntil("a whole map", () -> Arrays.stream(map()).noneMatch(pixel -> pixel == BACKGROUND));
		return map();
	}

	static int[] mapOf(String seed) throws Exception {
		clearSeed();
		play("type " + seed);
		return completeMap();
	}

	static void clearSeed() throws Exception {
		play(Collections.nCopies(12, "key backspace").toArray(String[]::new));
	}

	static void assertPromptAndNoMap() {
		int[] map = map();
		assertTrue(Arrays.stream(map).filter(pixel -> pixel == BACKGROUND).count() > map.length * 0.95, "no map");
		assertTrue(Arrays.stream(map).anyMatch(pixel -> pixel == 0xFFFF8080), "the prompt");
	}

	@Test
	void typedSeedsGiveTheirMapsAndAnEmptyOneThePrompt() throws Exception {
		ClientSession.start("fabric");
		// Structures off: the biome map alone; the click on the seed field gives it the keys.
		play("key m", "tick 2", "click 181 518", "click 115 31");
		int[] number = mapOf("4242");
		int[] text = mapOf("hello");
		assertFalse(Arrays.equals(number, text), "another seed, another map");
		assertArrayEquals(text, mapOf(Integer.toString("hello".hashCode())), "a text seed is its hash");
		clearSeed();
		play("tick 3");
		assertPromptAndNoMap();
	}
}
