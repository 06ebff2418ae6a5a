/*
 * Sends two chat lines as another player and reads the click action printed for each. A position
 * with a dimension becomes an execute-in teleport, and one without a dimension becomes a plain
 * teleport. In both, X and Z get 0.5 added to reach the block centre.
 */
package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.play;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.ClientSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** A received chat line's coordinates become a click running the teleport. */
abstract class ChatLinksTest {
	abstract String loader();

	@Test
	void aPlayersCoordinatesRunTheTeleportWhenClicked() throws Exception {
		ClientSession.start(loader());
		play("join 12345 100 70 -50 minecraft:overworld");
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true));
		try {
			play("chat Alex meet at [Base] 120 / 64 / -30 @ minecraft:overworld", "chat Alex far out at [Far] 12000000 / 64 / 5");
		} finally {
			System.setOut(out);
		}
		assertTrue(shown.toString().contains("click on \"meet at [Base] 120 / 64 / -30 @ minecraft:overworld\": "
				+ "run /execute in minecraft:overworld run teleport @s 120.5 64 -29.5"), shown.toString());
		assertTrue(shown.toString().contains("run /teleport @s 12000000.5 64 5.5"), shown.toString());
	}
}
