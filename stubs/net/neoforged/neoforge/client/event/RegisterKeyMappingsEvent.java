// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted by the host on the mod bus; a mapping is live once made (class_304 keeps them all).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public final class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
    }
}
