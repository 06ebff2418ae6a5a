package fr.belvalia.worldfinder.api.target;

import java.util.Objects;

/**
 * Validation for namespaced ids such as {@code minecraft:plains}: {@code namespace:path}, both
 * non-empty, using Minecraft's identifier characters.
 */
public final class NamespacedId {
	private NamespacedId() {
	}

	/**
	 * Returns the id unchanged, or throws {@link IllegalArgumentException} when it is not a valid
	 * namespaced id.
	 */
	public static String requireValid(String id) {
		Objects.requireNonNull(id, "id");
		int separator = id.indexOf(':');
		if (separator <= 0 || separator == id.length() - 1) {
			throw new IllegalArgumentException("Expected a namespaced id like namespace:path, got " + id);
		}
		for (int index = 0; index < id.length(); index++) {
			char character = id.charAt(index);
			boolean valid = character >= 'a' && character <= 'z'
					|| character >= '0' && character <= '9'
					|| character == '_' || character == '-' || character == '.'
					// The path may contain '/', the namespace may not.
					|| character == '/' && index > separator
					|| index == separator;
			if (!valid) {
				throw new IllegalArgumentException("Invalid character '" + character + "' in namespaced id " + id);
			}
		}
		return id;
	}
}
