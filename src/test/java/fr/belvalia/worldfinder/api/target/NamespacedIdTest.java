/*
 * Checks that NamespacedId.requireValid returns a well-formed namespace:path id unchanged and
 * throws IllegalArgumentException for malformed ones.
 */
package fr.belvalia.worldfinder.api.target;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class NamespacedIdTest {
	@ParameterizedTest
	@ValueSource(strings = {"minecraft:plains", "worldfinder:textures/gui/directional_arrow.png", "my-mod.x_1:a/b-c"})
	void acceptsNamespacedIds(String id) {
		assertEquals(id, NamespacedId.requireValid(id));
	}

	/**
	 * Rejected cases include a missing namespace or path, an upper-case namespace, a slash in the
	 * namespace, a second colon and a space in the path.
	 */
	@ParameterizedTest
	@ValueSource(strings = {"plains", ":plains", "minecraft:", "Minecraft:plains", "mine/craft:plains",
			"minecraft:plains:hills", "minecraft:snowy plains"})
	void rejectsMalformedIds(String id) {
		assertThrows(IllegalArgumentException.class, () -> NamespacedId.requireValid(id));
	}
}
