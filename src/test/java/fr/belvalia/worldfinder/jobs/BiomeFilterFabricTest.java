package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.frame;
import static fr.belvalia.worldfinder.ClientSession.play;
import static fr.belvalia.worldfinder.ClientSession.tickUntil;

import fr.belvalia.worldfinder.ClientSession;
import fr.belvalia.worldfinder.client.map.VanillaBiomePalette;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Biome filters: list rows (plain click: that biome only, shift or right click: add or remove), shift clicks on
 * the map (left: add the biome under the cursor, right: reset), the typed list filter, the Filter
 * button's search and Reset; only the chosen biomes keep their colour, the others turn grey.
 */
class BiomeFilterFabricTest {
	@Test
	void onlyTheChosenBiomesStayLit() throws Exception {
		ClientSession.start("fabric");
		play("key m", "tick 2", "click 115 31", "type 4242", "click 180 518"); // structures off: biomes only
		tickUntil("a loaded map", () -> !colours().contains(0xFF071018));
		Set<Integer> all = colours();
		int x = BiomeMapFabricTest.plainsColumn(frame());

		// List rows from y 111, 12 px each: 0 all biomes, 4 Birch Forest, 5 Cherry Grove, 7 Dark Forest.
		play("click 60 165");
		lit("birch_forest");
		play("click 60 177");
		lit("cherry_grove");
		play("click 60 201 0 shift");
		lit("cherry_grove", "dark_forest");
		play("click 60 177 1");
		lit("dark_forest");
		play("click " + x + " 300", "click " + x + " 300 0 shift");
		lit("dark_forest", "plains");
		play("click " + x + " 300 1 shift");
		tickUntil("all biomes lit", () -> colours().equals(all));

		// "forest" narrows the list to the forests (row 2: Dark Forest); the Filter button picks the exact match.
		play("click 70 79", "type forest", "click 60 141");
		lit("dark_forest");
		play("click 154 79");
		lit("forest");
		play("click 156 62");
		tickUntil("all biomes lit", () -> colours().equals(all));
	}

	/** The colours of the map that are not grey, but for the centre cross. */
	private static Set<Integer> colours() {
		return Arrays.stream(frame().getRGB(190, 80, 758, 388, null, 0, 758)).boxed()
				.filter(c -> c != 0xFF75A7E8 && ((c >> 16 & 255) != (c & 255) || (c >> 8 & 255) != (c & 255)))
				.collect(Collectors.toSet());
	}

	private static void lit(String... biomes) throws Exception {
		Set<Integer> expected = Stream.of(biomes).map(id -> VanillaBiomePalette.color("minecraft:" + id)).collect(Collectors.toSet());
		tickUntil("only " + Arrays.toString(biomes) + " lit", () -> colours().equals(expected));
	}
}
