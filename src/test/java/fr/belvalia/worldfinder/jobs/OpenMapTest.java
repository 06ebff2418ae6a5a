/*
 * Checks the map key's timing: the press is read at the end of a tick and the map opens on the
 * following tick, but a screen set in between is left in place.
 */
package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.play;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.belvalia.worldfinder.ClientSession;
import fr.belvalia.worldfinder.client.WorldFinderScreen;

import net.minecraft.class_437;
import net.minecraft.class_2561;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** M opens the map on the next tick, but not over another screen. */
abstract class OpenMapTest {
	abstract String loader();

	@Test
	void theKeyOpensTheMapOnTheNextTickUnlessAScreenIsOpen() throws Exception {
		Minecraft client = ClientSession.start(loader());
		play("tick", "key m", "tick");
		// After "tick", "key m", "tick" no screen is open yet; the extra tick below is the one
		// that opens the map.
		assertNull(client.field_1755, "the press is only read at the end of its tick");
		play("tick");
		assertInstanceOf(WorldFinderScreen.class, client.field_1755);

		class_437 other = new class_437(class_2561.method_43470("Options")) { };
		// Escape closes the map and m is pressed, then another screen is set before the two ticks
		// that would have opened the map.
		play("key escape", "key m", "tick");
		client.method_1507(other);
		play("tick", "tick");
		assertSame(other, client.field_1755, "a press does not open the map over a screen opened since");
	}
}
