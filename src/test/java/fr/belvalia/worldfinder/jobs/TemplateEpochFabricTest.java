package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.frame;
import static fr.belvalia.worldfinder.ClientSession.play;
import static fr.belvalia.worldfinder.ClientSession.tickUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import fr.belvalia.worldfinder.ClientSession;

import org.junit.jupiter.api.Test;

/** In a singleplayer world the integrated server's templates offer and find the template-based structures. */
class TemplateEpochFabricTest {
	private static int[] structureList() {
		return frame().getRGB(12, 229, 172, 268, null, 0, 172);
	}

	@Test
	void theServersTemplatesOfferAndFindIgloosWithBasement() throws Exception {
		ClientSession.start("fabric");
		// Without a world the bundled vanilla templates give the list, with Village and Igloo with Basement.
		play("key m", "tick 2", "click 115 31", "type 18", "key enter");
		int[] bundled = structureList();
		play("key escape", "join 18 0 70 0 minecraft:overworld", "tick", "key m", "tick");
		tickUntil("structure list of the bundled templates", () -> Arrays.equals(bundled, structureList()));

		// What the bundled templates' scan finds of Igloo with Basement around 0, 0.
		List<Point> found = StructuresFabricTest.scannedSeed18("igloo_basement"::equals).stream()
				.map(marker -> StructuresFabricTest.screenPoint(marker.position())).toList();
		assertFalse(found.isEmpty());
		// Biomes off, only Igloo with Basement: its 16 px icons on the bare map, the player at 0, 0.
		play("click 64 518", "click 60 356 1");
		tickUntil("igloos with basement", () -> {
			BufferedImage map = frame();
			return found.stream().allMatch(p -> (map.getRGB(p.x - 8, p.y - 8) & 0xFFFFFF) != 0x071018
					&& (map.getRGB(p.x + 8, p.y + 8) & 0xFFFFFF) == 0x071018);
		});
	}
}
