/*
 * Pairs the Y shown to the user with a teleport Y that is set only when the resolver reported safe
 * terrain. fixedLayer shows the chosen layer but teleports to the safe surface.
 */
package fr.belvalia.worldfinder.client;

record MapContextPosition(
		int informationalY,
		boolean safeTerrain,
		Integer teleportY
) {
	static MapContextPosition resolved(MapActionPositionResolver.Result position) {
		return new MapContextPosition(
				position.blockY(),
				position.safeTerrain(),
				position.safeTerrain() ? position.blockY() : null);
	}

	static MapContextPosition fixedLayer(
			int selectedY, MapActionPositionResolver.Result safeSurface) {
		return new MapContextPosition(
				selectedY,
				false,
				safeSurface.safeTerrain() ? safeSurface.blockY() : null);
	}
}
