package fr.belvalia.worldfinder.api.world;

import java.util.Objects;

/**
 * Asks for the structures of one target whose positions fall in an inclusive block rectangle.
 *
 * @param structureId namespaced id of the structure target
 */
public record StructureQuery(WorldgenContext context, String structureId, int minBlockX, int maxBlockX, int minBlockZ,
		int maxBlockZ, CancellationToken cancellationToken) {
	public StructureQuery {
		Objects.requireNonNull(context, "context");
		Objects.requireNonNull(structureId, "structureId");
		Objects.requireNonNull(cancellationToken, "cancellationToken");
	}
}
