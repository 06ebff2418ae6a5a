package fr.belvalia.worldfinder.api.world;

import java.util.Objects;

/**
 * A resolver's answer: a value it handled, or unhandled so the next resolver or the built-in
 * generation answers.
 */
public record ResolverResult<T>(boolean handled, T value) {
	private static final ResolverResult<?> UNHANDLED = new ResolverResult<>(false, null);

	/**
	 * A handled result always carries a value; an unhandled one never does.
	 */
	public ResolverResult {
		if (handled) {
			Objects.requireNonNull(value, "value");
		} else if (value != null) {
			throw new IllegalArgumentException("An unhandled result carries no value");
		}
	}

	public static <T> ResolverResult<T> handled(T value) {
		return new ResolverResult<>(true, value);
	}

	@SuppressWarnings("unchecked")
	public static <T> ResolverResult<T> unhandled() {
		return (ResolverResult<T>) UNHANDLED;
	}
}
