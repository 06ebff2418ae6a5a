// Stand-in for NeoForge's ClientTickEvent: Post is posted on NeoForge.EVENT_BUS by the host after each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static final class Post extends ClientTickEvent {
    }
}
