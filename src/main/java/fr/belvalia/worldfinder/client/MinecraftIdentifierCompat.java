package fr.belvalia.worldfinder.client;

/**
 * Keeps Minecraft's identifier, registry-key and tag-key calls in one place. Ids are written as
 * "namespace:path" strings, the form the vanilla tag table is keyed by.
 */
public final class MinecraftIdentifierCompat {
	private MinecraftIdentifierCompat() {
	}

	/** Returns null for a string that is not a valid identifier. */
	public static net.minecraft.class_2960 tryParse(String id) {
		return net.minecraft.class_2960.method_12829(id);
	}

	public static net.minecraft.class_2960 withDefaultNamespace(String path) {
		return fromNamespaceAndPath("minecraft", path);
	}

	public static net.minecraft.class_2960 fromNamespaceAndPath(String namespace, String path) {
		return net.minecraft.class_2960.method_60655(namespace, path);
	}

	/** The registry entry's id, e.g. "minecraft:plains" for the plains biome key. */
	public static String resourceKeyId(net.minecraft.class_5321<?> key) {
		return key.method_29177().toString();
	}

	/** The tag's id, e.g. "minecraft:is_ocean". */
	public static String tagKeyId(net.minecraft.class_6862<?> tag) {
		return tag.comp_327().toString();
	}
}
