package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.frame;
import static fr.belvalia.worldfinder.ClientSession.play;
import static fr.belvalia.worldfinder.ClientSession.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import fr.belvalia.worldfinder.ClientSession;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.client.map.AsyncUnifiedStructureScanner;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.client.map.StructureScanKey;
import fr.belvalia.worldfinder.client.map.WorldFinderStructureResources;
import fr.belvalia.worldfinder.client.worldgen.MinecraftGenerationRuntime;
import fr.belvalia.worldfinder.common.map.MapPosition;
import fr.belvalia.worldfinder.common.map.StructureMarker;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Structures: each dimension's list; the igloos the finder scans as markers and clusters, toggled, reset, hovered, listed. */
class StructuresFabricTest {
	private static final int MAP = 0x071018, CLUSTER = 0x252932, BORDER = 0x6D6D6D;
	/** Screen point of each igloo of seed 18 in the first view, true when it has a basement. */
	private final Map<Point, Boolean> igloos = new HashMap<>();

	private static int at(BufferedImage frame, int x, int y) {
		return frame.getRGB(x, y) & 0xFFFFFF;
	}

	/** Rows of the structure list: each starts with a check box, green when on, grey when off. */
	private static long rows() {
		BufferedImage frame = frame();
		return IntStream.range(0, 17).map(row -> at(frame, 22, 257 + 14 * row)).filter(box -> box == 0x5F9F55 || box == 0x30343A).count();
	}

	/** An igloo with both its markers on shows a cluster, with one an icon, with none the bare map. */
	private boolean shows(boolean plain, boolean basement) {
		BufferedImage frame = frame();
		return igloos.keySet().stream().allMatch(p -> {
			int markers = (plain ? 1 : 0) + (basement && igloos.get(p) ? 1 : 0);
			boolean cluster = at(frame, p.x - 8, p.y - 8) == CLUSTER;
			return markers == 2 ? cluster : !cluster && (at(frame, p.x, p.y) != MAP) == (markers == 1);
		});
	}

	/** The markers of the presets that the finished scan of seed 18's first view finds. */
	static List<StructureMarker> scannedSeed18(Predicate<String> presetId) throws Exception {
		var scanner = new AsyncUnifiedStructureScanner();
		var presets = StructurePreset.ALL.stream().filter(p -> presetId.test(p.id())).toList();
		// 758 x 448 pixels at 4 blocks a pixel around 0, 0: chunks -95..94 by -56..56.
		var view = new StructureScanKey(18, WorldDimension.OVERWORLD, -95, 94, -56, 56);
		List<StructureMarker> found = new ArrayList<>();
		tickUntil("finished scan", () -> {
			var scan = scanner.requestSnapshot(view, presets, List.of(), MinecraftGenerationRuntime.current().worldgenProfile(),
					false, Map.of(), scanner, WorldFinderStructureResources.vanilla());
			found.clear();
			found.addAll(scan.markers());
			return scan.exactComplete();
		});
		return found;
	}

	/** Where a block lies on the screen of the first view. */
	static Point screenPoint(MapPosition position) {
		return new Point((int) Math.round(569 + position.blockX() / 4.0), (int) Math.round(274 + position.blockZ() / 4.0));
	}

	@Test
	void theScannedIgloosShowWhereTheyLie() throws Exception {
		ClientSession.start("fabric");
		play("key m", "tick 2", "click 356 31");
		assertEquals(9, rows(), "Fortress, Blaze Spawner, five Bastion kinds, Nether Fossil, Nether Ruined Portal");
		play("click 442 31");
		assertEquals(4, rows(), "End City, with Ship, without Ship, End Gateway");
		// Seed 18, biomes off; a right click keeps only Igloo, a click adds Igloo with Basement.
		play("click 270 31", "click 115 31", "type 18", "key enter", "click 64 518", "click 60 342 1", "click 60 356");
		scannedSeed18(id -> id.startsWith("igloo")).forEach(m -> igloos.merge(screenPoint(m.position()), false, (a, b) -> true));
		assertTrue(igloos.containsValue(true) && igloos.containsValue(false), igloos.toString());
		tickUntil("igloos and clusters", () -> shows(true, true));
		BufferedImage all = frame();
		Point plain = igloos.keySet().stream().filter(p -> !igloos.get(p)).min((a, b) -> a.y - b.y).orElseThrow();
		BufferedImage hover = Minecraft.getInstance().render(plain.x, plain.y);
		// A five-line tooltip (name, X Z, distance, two hints) 56 px high, 12 px right of and below the pointer.
		assertEquals(0x505050, at(hover, plain.x + 11, plain.y + 11));
		assertEquals(0x505050, at(hover, plain.x + 11, plain.y + 68));

		play("click 60 342");
		tickUntil("basement icons only", () -> shows(false, true));
		play("click 60 356");
		tickUntil("bare map", () -> shows(false, false));
		BufferedImage none = frame();
		// Nothing else was drawn: icons cover 16 x 16 pixels around their point, clusters 20 x 20.
		for (int x = 190; x < 948; x++) {
			for (int y = 50; y < 498; y++) {
				int px = x, py = y;
				assertTrue(all.getRGB(x, y) == none.getRGB(x, y) || igloos.keySet().stream().anyMatch(p -> {
					int r = igloos.get(p) ? 10 : 8;
					return px >= p.x - r && px < p.x + r && py >= p.y - r && py < p.y + r;
				}), x + "," + y);
			}
		}
		play("click 156 239");
		tickUntil("markers back after reset", () -> {
			BufferedImage frame = frame();
			return igloos.keySet().stream().allMatch(p -> at(frame, p.x, p.y) != MAP);
		});

		play("click 60 342 1", "click 60 356");
		tickUntil("igloos and clusters again", () -> shows(true, true));
		Point cluster = igloos.keySet().stream().filter(igloos::get).min((a, b) -> a.y - b.y).orElseThrow();
		play("click " + cluster.x + " " + cluster.y);
		BufferedImage menu = frame();
		// The menu at the cluster: a 24 px header, two 18 px rows 20 px apart, 64 px in all.
		assertEquals(BORDER, at(menu, cluster.x - 1, cluster.y - 1));
		assertEquals(CLUSTER, at(menu, cluster.x + 3, cluster.y + 23));
		assertEquals(CLUSTER, at(menu, cluster.x + 3, cluster.y + 43));
		assertEquals(BORDER, at(menu, cluster.x + 3, cluster.y + 64));
		play("click " + (cluster.x + 40) + " " + (cluster.y + 50));
		tickUntil("cluster at the map centre", () -> at(frame(), 561, 266) == CLUSTER);
	}
}
