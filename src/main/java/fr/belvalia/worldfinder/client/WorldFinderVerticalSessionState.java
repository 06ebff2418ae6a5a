/*
 * Remembers one BiomeVerticalSelection per seed and WorldgenProfile pair, scoped to a single
 * connection and world token pair. The tokens are compared by identity and held weakly. A call
 * with a different pair clears every stored selection. A null token clears everything: selection
 * then returns empty and remember stores nothing. Both reads and writes check the selection
 * against the caller's OverworldBiomeVerticalProfile.
 */
package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** Client-session memory for the independent vertical choice made for remembered overworld seeds. */
final class WorldFinderVerticalSessionState {
    private WeakReference<Object> connection = new WeakReference<>(null);
    private WeakReference<Object> world = new WeakReference<>(null);
    private final Map<SelectionKey, BiomeVerticalSelection> selections = new HashMap<>();

    synchronized Optional<BiomeVerticalSelection> selection(
            Object connectionToken,
            Object worldToken,
            long seed,
            WorldgenProfile profile,
            OverworldBiomeVerticalProfile verticalProfile) {
        selectScope(connectionToken, worldToken);
        if (connectionToken == null || worldToken == null) {
            return Optional.empty();
        }
        // A null profile makes SelectionKey throw NullPointerException after the scope has already
        // been switched.
        BiomeVerticalSelection selection = selections.get(new SelectionKey(seed, profile));
        // A stored selection that the current vertical profile does not contain is hidden but
        // kept, so it shows again under a profile that contains it.
        return selection != null && verticalProfile.contains(selection)
                ? Optional.of(selection)
                : Optional.empty();
    }

    synchronized void remember(
            Object connectionToken,
            Object worldToken,
            long seed,
            WorldgenProfile profile,
            OverworldBiomeVerticalProfile verticalProfile,
            BiomeVerticalSelection selection) {
        selectScope(connectionToken, worldToken);
        if (connectionToken == null || worldToken == null) {
            return;
        }
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(verticalProfile, "verticalProfile");
        Objects.requireNonNull(selection, "selection");
        // Rejecting here means each stored selection was contained in the vertical profile passed
        // when it was remembered.
        if (!verticalProfile.contains(selection)) {
            throw new IllegalArgumentException("Selection does not belong to the active vertical profile");
        }
        selections.put(new SelectionKey(seed, profile), selection);
    }

    private void selectScope(Object connectionToken, Object worldToken) {
        if (connectionToken == null || worldToken == null) {
            clear();
            return;
        }
        // A collected token reads back as null, never matches, and so clears the map.
        if (connection.get() != connectionToken || world.get() != worldToken) {
            connection = new WeakReference<>(connectionToken);
            world = new WeakReference<>(worldToken);
            selections.clear();
        }
    }

    private void clear() {
        connection = new WeakReference<>(null);
        world = new WeakReference<>(null);
        selections.clear();
    }

    /**
     * As a record key, two keys are equal when the seeds match and the profiles are equal by their
     * own equals.
     */
    private record SelectionKey(long seed, WorldgenProfile profile) {
        private SelectionKey {
            Objects.requireNonNull(profile, "profile");
        }
    }
}
