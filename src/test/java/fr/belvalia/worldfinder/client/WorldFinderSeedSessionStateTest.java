/*
 * Tests a generic store that keeps one manual seed, one session identity and one integrated value
 * per connection or server object, and a static resolver that picks the text and flag for a seed
 * input box. The store tests show that a lookup keyed by a different object, compared by identity,
 * discards what was kept for the previous one. The resolver tests trace which of the typed text,
 * the remembered text and the numeric seed wins.
 */
package fr.belvalia.worldfinder.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class WorldFinderSeedSessionStateTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts from an empty
     * state.
     */
    private final WorldFinderSeedSessionState<String> state = new WorldFinderSeedSessionState<>();

    @Test
    void manualSeedBelongsToItsConnection() {
        Object first = new Object();
        state.rememberManualSeed(first, "12345");
        assertEquals(Optional.of("12345"), state.manualSeed(first));
        // A blank text clears the stored seed instead of storing the spaces.
        state.rememberManualSeed(first, "  ");
        assertEquals(Optional.empty(), state.manualSeed(first));
        state.rememberManualSeed(first, "42");
        // Asking about another connection object returns empty and also drops "42", which is why
        // the next lookup for first is empty as well.
        assertEquals(Optional.empty(), state.manualSeed(new Object()));
        assertEquals(Optional.empty(), state.manualSeed(first));
    }

    @Test
    void sessionIdentityChangesOnlyWithTheConnection() {
        Object connection = new Object();
        Object identity = state.connectionSessionIdentity(connection).orElseThrow();
        String id = state.connectionSessionId(connection).orElseThrow();
        assertSame(identity, state.connectionSessionIdentity(connection).orElseThrow());
        assertEquals(id, state.connectionSessionId(connection).orElseThrow());
        // A null connection yields empty and resets the identity, so the same connection then
        // receives a new identity object.
        assertEquals(Optional.empty(), state.connectionSessionIdentity(null));
        assertNotSame(identity, state.connectionSessionIdentity(connection).orElseThrow());
    }

    @Test
    void integratedValueIsForgottenForAnotherServerInstance() {
        String server = "server";
        state.rememberIntegratedValue(server, "seed");
        assertEquals(Optional.of("seed"), state.integratedValue(server));
        // new String gives an equal but distinct object; the lookup misses it and discards "seed".
        assertEquals(Optional.empty(), state.integratedValue(new String("server")));
        assertEquals(Optional.empty(), state.integratedValue(server));
    }

    @Test
    void typedTextIsKeptUnlessItWasAnUnsupportedAutomaticSeed() {
        // In both cases the first argument comes back unchanged, and the result flag follows the
        // second argument.
        assertEquals(new SeedInputStateResolver.Result("7", false),
                SeedInputStateResolver.resolve("7", false, true, "9", 5L));
        assertEquals(new SeedInputStateResolver.Result("5", true),
                SeedInputStateResolver.resolve("5", true, false, "9", 5L));
    }

    @Test
    void replacementPrefersRememberedManualTextThenTheDetectedSeed() {
        // With the second and third arguments both true, the fourth argument "9" replaces the
        // typed "5".
        assertEquals(new SeedInputStateResolver.Result("9", false),
                SeedInputStateResolver.resolve("5", true, true, "9", 5L));
        // With no text and a blank fourth argument, the long 5 is used, shown as "5" with the flag
        // set; with everything absent the text is empty.
        assertEquals(new SeedInputStateResolver.Result("5", true),
                SeedInputStateResolver.resolve(null, false, false, " ", 5L));
        assertEquals(new SeedInputStateResolver.Result("", false),
                SeedInputStateResolver.resolve(null, false, false, null, null));
    }
}
