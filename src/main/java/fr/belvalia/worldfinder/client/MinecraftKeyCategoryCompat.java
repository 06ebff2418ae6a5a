/*
 * Turns a "key.category." translation key into a category value created by method_74698 and caches
 * one value per category id. For example, "key.category.worldfinder.main.extra" becomes
 * "worldfinder:main/extra". Keys without the prefix, or with no dot, a leading dot or a trailing
 * dot after it, are rejected.
 */
package fr.belvalia.worldfinder.client;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class MinecraftKeyCategoryCompat {
	private static final ConcurrentMap<String, net.minecraft.class_304.class_11900>
			CATEGORIES = new ConcurrentHashMap<>();

	private MinecraftKeyCategoryCompat() {
	}

	public static net.minecraft.class_304.class_11900 resolve(String translationKey) {
		String prefix = "key.category.";
		if (!translationKey.startsWith(prefix)) {
			throw new IllegalArgumentException("Unsupported key category: " + translationKey);
		}
		String id = translationKey.substring(prefix.length());
		int namespaceSeparator = id.indexOf('.');
		if (namespaceSeparator <= 0 || namespaceSeparator == id.length() - 1) {
			throw new IllegalArgumentException("Unsupported key category: " + translationKey);
		}
		String categoryId = id.substring(0, namespaceSeparator)
				+ ':'
				+ id.substring(namespaceSeparator + 1).replace('.', '/');
		// A failed parse throws inside computeIfAbsent, so nothing is cached and a later call
		// tries again.
		return CATEGORIES.computeIfAbsent(categoryId, key -> {
			net.minecraft.class_2960 nativeId =
					MinecraftIdentifierCompat.tryParse(key);
			if (nativeId == null) {
				throw new IllegalArgumentException("Unsupported key category: " + translationKey);
			}
			return net.minecraft.class_304.class_11900.method_74698(nativeId);
		});
	}
}
