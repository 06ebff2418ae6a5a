package fr.belvalia.worldfinder.client;

/**
 * Small latch for deferring a screen open. A request is only recorded while no
 * screen is open, and it is released once, provided no screen is open then.
 */
public final class DeferredScreenOpen {
	private boolean requested;

	public void request(boolean screenOpen) {
		if (!screenOpen) {
			requested = true;
		}
	}

	/**
	 * A pending request is cleared even while a screen is open, so it is dropped rather than
	 * retried.
	 */
	public boolean consume(boolean screenOpen) {
		if (!requested) {
			return false;
		}
		requested = false;
		return !screenOpen;
	}
}
