package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.frame;
import static fr.belvalia.worldfinder.ClientSession.play;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import fr.belvalia.worldfinder.ClientSession;
import fr.belvalia.worldfinder.common.map.SlimeChunkCalculator;

import org.junit.jupiter.api.Test;

/** The chunk grid, and slime chunks in the Overworld only and only zoomed in. */
class ChunkGridSlimeFabricTest {
	private static final int MAP = 0x071018;

	/** Whether the frame differs from the other one at each point of a line, as a string of 0 and 1. */
	private static String differs(BufferedImage a, BufferedImage b, int fromX, int fromY, int dx, int dy, int count) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < count; i++) {
			line.append(a.getRGB(fromX + i * dx, fromY + i * dy) == b.getRGB(fromX + i * dx, fromY + i * dy) ? '0' : '1');
		}
		return line.toString();
	}

	@Test
	void gridLinesAndSlimeChunksAppearWhereTheyBelong() throws Exception {
		ClientSession.start("fabric");
		// Seed 4242 with biomes and structures off: the bare map at 4 blocks a pixel, block 0, 0 at 569, 274.
		play("key m", "tick 2", "click 115 31", "type 4242", "key enter", "click 64 518", "click 181 518");
		BufferedImage bare = frame();
		play("click 429 518");
		BufferedImage slime = frame();
		// Chunk x, z covers pixels 569 + 4x .. 572 + 4x by 274 + 4z .. 277 + 4z.
		for (int x = -90; x <= 90; x++) {
			for (int z = -45; z <= 45; z++) {
				boolean drawn = slime.getRGB(570 + 4 * x, 275 + 4 * z) != bare.getRGB(570 + 4 * x, 275 + 4 * z);
				assertEquals(SlimeChunkCalculator.isSlimeChunk(4242, x, z), drawn, x + "," + z);
			}
		}
		play("click 305 518");
		BufferedImage grid = frame();
		// A line every 64 blocks: every 16 pixels from the centre, across and down.
		String every16 = "1000000000000000".repeat(50);
		assertEquals(every16.substring(0, 700), differs(grid, slime, 201, 150, 1, 0, 700));
		assertEquals(every16.substring(0, 400), differs(grid, slime, 300, 82, 0, 1, 400));

		play("click 356 31");
		BufferedImage nether = frame();
		for (int x = -90; x <= 90; x++) {
			for (int z = -45; z <= 45; z++) {
				assertEquals(MAP, nether.getRGB(570 + 4 * x, 275 + 4 * z) & 0xFFFFFF, "no slime chunks in the Nether");
			}
		}
		// Zoomed out to 5 blocks a pixel, the toggle changes nothing below the hint line.
		play("click 270 31", "click 305 518", "scroll 569 274 -1");
		BufferedImage zoomedOut = frame();
		play("click 429 518");
		BufferedImage off = frame();
		for (int y = 100; y < 480; y++) {
			assertEquals("0".repeat(750), differs(zoomedOut, off, 192, y, 1, 0, 750), "row " + y);
		}
	}
}
