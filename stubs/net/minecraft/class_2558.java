// Stand-in for Minecraft's ClickEvent (class_2558) with the kind the project builds: run a command.
package net.minecraft;

public interface class_2558 {
    /** Runs the command when the text is clicked. */
    record class_10609(String command) implements class_2558 {
    }
}
