/*
 * Keeps a manually entered seed and per-connection session markers for the most recently passed
 * connection token, plus one value of type T tied to an integrated-server token. Tokens are
 * compared by identity and held weakly. A different or null connection token wipes the seed and
 * both markers before any connection method continues. Connection methods and server methods never
 * touch each other's fields, and every method besides the private helper synchronizes on this
 * instance.
 */
package fr.belvalia.worldfinder.client;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

/** In-memory seed state for the selected connection and integrated-server instance. */
final class WorldFinderSeedSessionState<T> {
    /**
     * Static, so ids are unique across all instances in the process; the first one handed out is
     * "1".
     */
    private static final AtomicLong nextConnectionSessionId = new AtomicLong();

    private WeakReference<Object> connection = new WeakReference<>(null);
    private String manualSeedText;
    private Object connectionSessionIdentity;
    private String connectionSessionId;
    private WeakReference<Object> integratedServer = new WeakReference<>(null);
    private T integratedValue;

    synchronized Optional<String> manualSeed(Object connectionToken) {
        selectConnection(connectionToken);
        // Empty right after a connection switch, because selectConnection has just cleared the
        // seed.
        return Optional.ofNullable(manualSeedText);
    }

    synchronized void rememberManualSeed(Object connectionToken, String seedText) {
        selectConnection(connectionToken);
        if (connectionToken == null) {
            return;
        }
        // Blank or null text forgets the seed rather than storing it. With a null token nothing is
        // kept, since the state was just cleared.
        manualSeedText = seedText == null || seedText.isBlank() ? null : seedText;
    }

    /**
     * Returns an opaque lifetime marker for the selected connection.
     *
     * <p>The marker changes whenever the selected connection changes.</p>
     */
    synchronized Optional<Object> connectionSessionIdentity(Object connectionToken) {
        selectConnection(connectionToken);
        if (connectionToken == null) {
            return Optional.empty();
        }
        if (connectionSessionIdentity == null) {
            // Created lazily and reused until the connection changes, so comparing two markers by
            // identity shows whether the connection changed.
            connectionSessionIdentity = new Object();
        }
        return Optional.of(connectionSessionIdentity);
    }

    /**
     * Returns a connection-scoped identifier, numbered from a counter shared by all instances.
     */
    synchronized Optional<String> connectionSessionId(Object connectionToken) {
        selectConnection(connectionToken);
        if (connectionToken == null) {
            return Optional.empty();
        }
        if (connectionSessionId == null) {
            // The first two connections seen by any instance get "1" and "2"; returning to an
            // earlier connection object after a switch draws a fresh number.
            connectionSessionId = Long.toUnsignedString(nextConnectionSessionId.incrementAndGet());
        }
        return Optional.of(connectionSessionId);
    }

    synchronized Optional<T> integratedValue(Object serverToken) {
        if (serverToken == null) {
            clearIntegratedValue();
            return Optional.empty();
        }
        // A different server token, or a weakly held one that has been collected, drops the stored
        // value.
        if (integratedServer.get() != serverToken) {
            integratedServer = new WeakReference<>(serverToken);
            integratedValue = null;
        }
        return Optional.ofNullable(integratedValue);
    }

    synchronized void rememberIntegratedValue(Object serverToken, T value) {
        Objects.requireNonNull(serverToken, "serverToken");
        Objects.requireNonNull(value, "value");
        if (integratedServer.get() != serverToken) {
            // The new value is stored either way; only the token reference is replaced.
            integratedServer = new WeakReference<>(serverToken);
        }
        integratedValue = value;
    }

    synchronized void clearIntegratedValue() {
        integratedServer = new WeakReference<>(null);
        integratedValue = null;
    }

    private void selectConnection(Object connectionToken) {
        if (connectionToken == null) {
            connection = new WeakReference<>(null);
            manualSeedText = null;
            connectionSessionIdentity = null;
            connectionSessionId = null;
            return;
        }
        // A collected weak reference returns null, which never equals a live token, so it counts
        // as a switch.
        if (connection.get() != connectionToken) {
            // Only forget an entered seed when switching to a different connection.
            connection = new WeakReference<>(connectionToken);
            manualSeedText = null;
            connectionSessionIdentity = null;
            connectionSessionId = null;
        }
    }
}
