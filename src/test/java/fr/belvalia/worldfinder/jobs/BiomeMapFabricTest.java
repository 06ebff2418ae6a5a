/*
 * Drives the biome map under Fabric with seed 4242 and structures off. It checks that the header
 * names the biome under the cursor. It also checks that a drag moves the picture by the drag's
 * offset, that one vertical scroll changes the scale bar and a sideways one does not, and that the
 * Nether and End tabs show their own biomes. All checks read pixels of frames rendered by
 * ClientSession, and plainsColumn is also used by BiomeFilterFabricTest.
 */
package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.frame;
import static fr.belvalia.worldfinder.ClientSession.play;
import static fr.belvalia.worldfinder.ClientSession.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belvalia.worldfinder.ClientSession;
import fr.belvalia.worldfinder.client.map.VanillaBiomePalette;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Each dimension's biome map, dragged and zoomed, with the biome under the cursor in the header. */
class BiomeMapFabricTest {
	@Test
	void dimensionsDragZoomAndTheBiomeUnderTheCursor() throws Exception {
		Minecraft client = ClientSession.start("fabric");
		play("key m", "tick 2", "click 115 31", "type 4242", "click 180 518"); // structures off: biomes only
		BufferedImage map = loaded();
		int plains = VanillaBiomePalette.color("minecraft:plains");
		// Headers are compared as pixel masks: MapHeader draws the expected text itself, so both
		// sides go through the same font rendering.
		assertEquals(MapHeader.showing("Overworld \u00b7 Surface \u00b7 Plains"), MapHeader.of(client.render(plainsColumn(map), 300)));

		// The drag is 100 px right and 50 px up, so each old pixel should reappear at (+100, -50);
		// the chosen ranges keep both points inside the map area.
		play("drag 500 300 600 250");
		tickUntil("the map following the pointer", () -> {
			BufferedImage now = frame();
			return IntStream.range(200, 460).allMatch(px -> IntStream.range(130, 460)
					.allMatch(py -> now.getRGB(px + 100, py - 50) == map.getRGB(px, py)));
		});
		play("scroll 700 200 1");
		// 50 px at 4 blocks a pixel is 200 blocks, which takes 200 / 3.2 = 62.5 px at the new
		// scale, drawn as 63.
		assertEquals(50, scaleBar(map));
		assertEquals(63, scaleBar(loaded()), "one scroll up: 4 -> 3.2 blocks per pixel");
		client.field_1755.method_25401(700, 200, 1.0, 0.0);
		assertEquals(63, scaleBar(loaded()), "a sideways scroll leaves the scale");

		for (String dimension : new String[] {"Nether 356 nether_wastes crimson_forest warped_forest soul_sand_valley basalt_deltas",
				"End 442 the_end end_highlands end_midlands small_end_islands end_barrens"}) {
			// Each entry reads: tab name, the tab's x on the screen, then five biome ids of that
			// dimension.
			String[] words = dimension.split(" ");
			play("click " + words[1] + " 31");
			tickUntil(words[0] + " biomes", () -> {
				int[] now = frame().getRGB(190, 50, 758, 448, null, 0, 758);
				// Passes once at least three of the five biome colours appear and no plains colour
				// is left from the Overworld.
				return Stream.of(words).skip(2).filter(id -> Arrays.stream(now).anyMatch(c -> c == VanillaBiomePalette.color("minecraft:" + id))).count() >= 3
						&& Arrays.stream(now).noneMatch(c -> c == plains);
			});
		}
	}

	/** The first x from 200 whose pixels at y 300, and 4 pixels around it on both diagonals, are plains. */
	static int plainsColumn(BufferedImage map) {
		int plains = VanillaBiomePalette.color("minecraft:plains");
		// For d in -4, 0, 4 it checks (px + d, 300 + d) and (px - d, 300 + d), both diagonals
		// through (px, 300); getAsInt throws if no x in 200..899 qualifies.
		return IntStream.range(200, 900).filter(px -> Stream.of(-4, 0, 4)
				.allMatch(d -> map.getRGB(px + d, 300 + d) == plains && map.getRGB(px - d, 300 + d) == plains)).findFirst().getAsInt();
	}

	private static BufferedImage loaded() throws Exception {
		// Waits until no pixel of the 758 × 448 map area still has the empty background colour,
		// the same value SeedTypedTest names BACKGROUND.
		tickUntil("a loaded map", () -> Arrays.stream(frame().getRGB(190, 50, 758, 448, null, 0, 758)).noneMatch(c -> c == 0xFF071018));
		return frame();
	}

	/** The scale bar's width in pixels. */
	private static long scaleBar(BufferedImage image) {
		// Counts the pure white pixels of row 489 across the map's width.
		return Arrays.stream(image.getRGB(190, 489, 758, 1, null, 0, 758)).filter(c -> c == 0xFFFFFFFF).count();
	}
}
