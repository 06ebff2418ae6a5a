package fr.belvalia.worldfinder.api.world;

import java.util.Objects;

/**
 * One structure found by a resolver.
 *
 * @param blockY height of the structure, {@code null} when unknown
 */
public record StructureResult(String displayName, int blockX, Integer blockY, int blockZ) {
	public StructureResult {
		Objects.requireNonNull(displayName, "displayName");
	}
}
