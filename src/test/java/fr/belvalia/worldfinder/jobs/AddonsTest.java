/*
 * Starts the client under the loader a subclass names, opens the map, finds the example add-on's
 * biome and crater, and uses the crater marker's menu to create a waypoint and to share it in
 * chat. Standard error is copied into a buffer so that the add-on's waypoint log line and the
 * failing add-on's registration report can be checked at the end.
 */
package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.frame;
import static fr.belvalia.worldfinder.ClientSession.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.ClientSession;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Add-ons under each loader: the example add-on's targets, resolver and provider show; the failing add-on is only reported. */
abstract class AddonsTest {
	/**
	 * The loader name handed to ClientSession.start, such as "fabric" or "neoforge" in the
	 * subclasses.
	 */
	abstract String loader();

	@Test
	void theExampleAddonShowsAndTheFailingOneIsReported() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Each byte goes both to the buffer and to the original stream, so the output stays
		// visible while the test reads it back.
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) { log.write(b); err.write(b); }
		}, true));
		Minecraft client = ClientSession.start(loader());
		play("join 12345 100 70 -50 minecraft:overworld", "tick", "key m", "tick 2", "click 75 78", "type crat");
		assertEquals(0xFF7A4A2A, frame().getRGB(25, 129), "the add-on's biome is listed with its colour");
		// Eight scrolls down the list bring its end into view, so the row at y 482 is the last
		// structure.
		for (int i = 0; i < 8; i++) {
			play("scroll 100 400 -1");
		}
		play("click 100 482 1"); // the list's last structure alone: the add-on's crater
		// The icon's colour is sampled from the list row so the same colour can be searched for on
		// the map.
		int icon = frame().getRGB(36, 482);
		ClientSession.tickUntil("crater and its marker", () -> {
			BufferedImage frame = frame();
			return find(frame, 0xFF7A4A2A) != null && find(frame, icon) != null;
		});
		Point at = find(frame(), icon);
		// The menu's rows: Waypoint (the example's provider alone, so it creates at once), Chat.
		play("click " + (at.x + 5) + " " + (at.y + 5) + " 1", "click " + (at.x + 50) + " " + (at.y + 32),
				"click " + (at.x + 5) + " " + (at.y + 5) + " 1", "click " + (at.x + 50) + " " + (at.y + 52));
		assertTrue(client.field_1724.field_3944.sent().getFirst().startsWith("[Crater] "));
		assertTrue(log.toString().contains("World Finder example add-on - Waypoint WF Crater at"), log.toString());
		assertTrue(log.toString().contains("World Finder add-on failing failed during registration"));
	}

	/**
	 * Scans x 200..599 and y 60..379 row by row and returns the first pixel of exactly that
	 * colour, or null if there is none.
	 */
	private static Point find(BufferedImage image, int color) {
		for (int y = 60; y < 380; y++) {
			for (int x = 200; x < 600; x++) {
				if (image.getRGB(x, y) == color) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}
}
