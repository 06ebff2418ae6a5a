// Stand-in for NeoForge's KeyConflictContext: where a key mapping is active (only in game here).
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
