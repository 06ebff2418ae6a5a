package fr.belvalia.worldfinder.api.world;

import fr.belvalia.worldfinder.api.target.NamespacedId;

import java.util.Objects;

/**
 * Which world generation a map is drawn for: a vanilla Minecraft version, or none stated, and the
 * world preset.
 *
 * @param minecraftVersion vanilla Minecraft version, {@code null} when unspecified
 * @param presetId namespaced world preset id, for example {@code minecraft:normal}
 */
public record WorldgenProfile(String minecraftVersion, String presetId) {
	public WorldgenProfile {
		NamespacedId.requireValid(presetId);
	}

	/**
	 * Vanilla generation of the given Minecraft version.
	 */
	public static WorldgenProfile vanilla(String minecraftVersion, String presetId) {
		return new WorldgenProfile(Objects.requireNonNull(minecraftVersion, "minecraftVersion"), presetId);
	}

	/**
	 * A preset whose generator version is not stated.
	 */
	public static WorldgenProfile unspecified(String presetId) {
		return new WorldgenProfile(null, presetId);
	}
}
