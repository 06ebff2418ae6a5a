package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.frame;
import static fr.belvalia.worldfinder.ClientSession.play;
import static fr.belvalia.worldfinder.ClientSession.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belvalia.worldfinder.ClientSession;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The layer button steps through the Overworld's layers (left click deeper, right click
 * higher, both wrapping), the map shows the chosen layer, and the seed keeps its layer in the world.
 */
class VerticalLayerFabricTest {
	@Test
	void theButtonStepsThroughTheLayersAndTheSeedKeepsItsLayer() throws Exception {
		ClientSession.start("fabric");
		play("join 12345 0 70 0 minecraft:overworld", "tick", "key m", "tick 2"); // the world's seed is filled in
		tickUntil("a loaded map", () -> loaded(map()));
		int[] surface = map();
		for (String layer : new String[] {"Y 32", "Y 0", "Y -32", "Surface"}) {
			play("click 98 99");
			assertEquals(layer(layer), MapHeader.of(frame()));
		}
		play("click 98 99 1");
		assertEquals(layer("Y -32"), MapHeader.of(frame()), "right click from the surface: the deepest");
		play("click 98 99", "click 98 99");
		assertEquals(layer("Y 32"), MapHeader.of(frame()));
		tickUntil("the map of the layer", () -> {
			int[] map = map();
			return loaded(map) && !Arrays.equals(surface, map);
		});

		play("click 115 31", "type 9", "tick"); // another seed: the surface
		assertEquals(layer("Surface"), MapHeader.of(frame()));
		play("key backspace", "tick"); // the world's seed again: its layer
		assertEquals(layer("Y 32"), MapHeader.of(frame()));
		play("key escape", "tick", "key m", "tick 2");
		assertEquals(layer("Y 32"), MapHeader.of(frame()), "reopened: the layer is kept");
		play("key escape", "join 12345 0 70 0 minecraft:overworld", "tick", "key m", "tick 2");
		assertEquals(layer("Surface"), MapHeader.of(frame()), "another world with the same seed: its own layer");
	}

	/** The header of the Overworld map at the layer. */
	private static String layer(String layer) {
		return MapHeader.showing("Overworld \u00b7 " + layer);
	}

	private static int[] map() {
		return frame().getRGB(190, 80, 758, 388, null, 0, 758);
	}

	private static boolean loaded(int[] map) {
		return Arrays.stream(map).noneMatch(c -> c == 0xFF071018);
	}
}
