// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted by the host on the mod bus so mods add their key mappings to the options.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public final class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        keyMappings.add(mapping);
    }
}
