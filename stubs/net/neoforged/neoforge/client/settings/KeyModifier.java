// Stand-in for NeoForge's KeyModifier: the modifier key of a key mapping (the stand-in client has none).
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    NONE
}
