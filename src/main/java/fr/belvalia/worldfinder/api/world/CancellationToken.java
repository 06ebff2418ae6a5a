package fr.belvalia.worldfinder.api.world;

import java.util.concurrent.CancellationException;

/**
 * Lets long worldgen work stop early once its result is no longer wanted.
 */
@FunctionalInterface
public interface CancellationToken {
	/**
	 * A token that is never cancelled.
	 */
	CancellationToken NONE = () -> false;

	boolean isCancellationRequested();

	/**
	 * Throws {@link CancellationException} once cancellation has been requested.
	 */
	default void throwIfCancellationRequested() {
		if (isCancellationRequested()) {
			throw new CancellationException("WorldFinder work was cancelled");
		}
	}
}
