// Stand-in for Minecraft's TextContent (class_7417): what a text component holds before its siblings.
package net.minecraft;

public interface class_7417 {
    /** The content as plain text. */
    String text();

    record Literal(String text) implements class_7417 {
    }
}
