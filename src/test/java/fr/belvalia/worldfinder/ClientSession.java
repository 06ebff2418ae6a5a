package fr.belvalia.worldfinder;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * Starts the stand-in client with the mod under a loader, as the README's start does, and plays
 * the start's commands. The client is one per JVM, so each test class that uses it runs in a
 * fork of its own (surefire reuseForks=false) and starts it once.
 */
public final class ClientSession {
	private ClientSession() {
	}

	/** Starts the client under "fabric" or "neoforge", with the other mods that count as installed. */
	public static Minecraft start(String loader, String... mods) throws Exception {
		if (mods.length == 0) {
			Main.start("--loader", loader);
		} else {
			Main.start("--loader", loader, "--mods", String.join(",", mods));
		}
		return Minecraft.getInstance();
	}

	/** Plays commands as the start reads them from standard input, one a line. */
	public static void play(String... commands) throws Exception {
		Main.run(new BufferedReader(new StringReader(String.join("\n", commands))));
	}

	/** Ticks until the condition holds, for at most 15 seconds of ticks. */
	public static void tickUntil(String what, BooleanSupplier condition) throws Exception {
		for (int tick = 0; tick < 300; tick++) {
			if (condition.getAsBoolean()) {
				return;
			}
			play("tick");
		}
		fail("no " + what + " after 300 ticks");
	}

	/** The frame the client draws now, the size of the GUI. */
	public static BufferedImage frame() {
		return Minecraft.getInstance().render(0, 0);
	}
}
