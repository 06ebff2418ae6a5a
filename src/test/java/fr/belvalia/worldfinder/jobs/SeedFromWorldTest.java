/*
 * Joins a singleplayer world with seed 4242 and checks that the map shown matches the one drawn
 * from typing 4242, reusing SeedTypedTest's helpers. It then rejoins with a data pack that
 * overrides the overworld noise settings and expects the seed prompt instead of a map.
 */
package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.play;
import static fr.belvalia.worldfinder.jobs.SeedTypedTest.assertPromptAndNoMap;
import static fr.belvalia.worldfinder.jobs.SeedTypedTest.completeMap;
import static fr.belvalia.worldfinder.jobs.SeedTypedTest.mapOf;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import fr.belvalia.worldfinder.ClientSession;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In a singleplayer world the world's seed is filled in by itself, unless a data pack makes its generation not vanilla. */
class SeedFromWorldTest {
	@Test
	void theWorldsSeedIsFilledInUnlessItsGenerationIsNotVanilla(@TempDir Path pack) throws Exception {
		ClientSession.start("fabric");
		play("join 4242 0 70 0 minecraft:overworld", "key m", "tick 2", "click 181 518");
		int[] world = completeMap();
		play("click 115 31");
		// mapOf clears the focused seed field, types the seed and waits for a complete map before
		// comparing.
		assertArrayEquals(world, mapOf("4242"), "the map of the world's seed");

		Path noise = pack.resolve("data/minecraft/worldgen/noise_settings/overworld.json");
		Files.createDirectories(noise.getParent());
		// An empty JSON object at the overworld noise settings path is enough here for generation
		// to count as not vanilla.
		Files.writeString(noise, "{}");
		play("key escape", "join 4242 0 70 0 minecraft:overworld teleport,execute " + pack, "key m", "tick 5");
		assertPromptAndNoMap();
	}
}
