// Stand-in for NeoForge's ClientChatReceivedEvent: Player is posted by the host for a chat message a player sent; listeners may replace the message shown.
package net.neoforged.neoforge.client.event;

import net.minecraft.class_2561;
import net.neoforged.bus.api.Event;

public abstract class ClientChatReceivedEvent extends Event {
    private class_2561 message;

    protected ClientChatReceivedEvent(class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return message;
    }

    public void setMessage(class_2561 message) {
        this.message = message;
    }

    public static final class Player extends ClientChatReceivedEvent {
        public Player(class_2561 message) {
            super(message);
        }
    }
}
