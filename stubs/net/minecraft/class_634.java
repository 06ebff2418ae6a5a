// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the server's command tree, and the chat lines and commands sent, kept and printed.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;

public class class_634 {
    private final CommandDispatcher<Object> commands = new CommandDispatcher<>();
    private final List<String> sent = new ArrayList<>();

    /** Host side: the server lets the player use these commands. */
    public class_634(String... commandNames) {
        for (String name : commandNames) {
            commands.getRoot().addChild(new LiteralCommandNode<>(name));
        }
    }

    public CommandDispatcher<Object> method_2886() {
        return commands;
    }

    public void method_45729(String message) {
        send(message);
    }

    /** The command without its leading slash. */
    public void method_45730(String command) {
        send("/" + command);
    }

    /** Every chat line and command sent so far, commands with their slash. */
    public synchronized List<String> sent() {
        return List.copyOf(sent);
    }

    private synchronized void send(String line) {
        sent.add(line);
        System.out.println("[Client] sent: " + line);
    }
}
