/*
 * Tests ChatCoordinateLinks, which adds teleport commands to chat lines of the form "[name] x / y
 * / z", optionally followed by "@ dimension". Lines are left alone unless the player has the
 * commands they need, and a line built by format is parsed back by find. Each test builds a fresh
 * client whose player gets only the given command names.
 */
package fr.belvalia.worldfinder.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class ChatCoordinateLinksTest {
    private static final String NETHER_LINE = "[Home] 10 / 64 / -20 @ minecraft:the_nether";

    /**
     * Replaces the client with a new one and joins a player built from the given command names, so
     * each call resets which commands count as available.
     */
    private static void playerWithCommands(String... commands) {
        Minecraft client = new Minecraft(320, 240);
        client.joinWorld(new class_746(new class_634(commands), null, 0, 64, 0, 0), null, null);
    }

    /**
     * Pulls the command string out of the decorated text; the cast fails if the text carries no
     * command.
     */
    private static String command(class_2561 text) {
        return ((class_2558.class_10609) text.method_10866().method_10970()).command();
    }

    @Test
    void linesStayUnchangedWithoutTheCommandsTheyNeed() {
        playerWithCommands("teleport");
        class_2561 message = class_2561.method_43470(NETHER_LINE);
        // With only teleport available, the line naming a dimension is returned as the same
        // object, and decorateInPlace reports no change.
        assertSame(message, ChatCoordinateLinks.decorate(message));
        assertFalse(ChatCoordinateLinks.decorateInPlace(message));
        assertEquals(class_2583.field_24360, message.method_10866());
        class_2561 legacy = ChatCoordinateLinks.decorate(class_2561.method_43470("see [Base] -3 / 70 / 4"));
        // The legacy line without a dimension gets a teleport to the block centre: x -3 becomes
        // -2.5, z 4 becomes 4.5, and y 70 stays.
        assertEquals("/teleport @s -2.5 70 4.5", command(legacy));
        playerWithCommands();
        // With no commands at all, even the legacy form gets no link.
        assertFalse(ChatCoordinateLinks.decorateInPlace(class_2561.method_43470("[Base] -3 / 70 / 4")));
    }

    @Test
    void formattedLinesAreFoundAgainAndUnverifiedOnesAreNot() {
        String line = ChatCoordinateLinks.format("[a]/b@", WorldDimension.END, 1, 2, -3);
        // Brackets, the slash and the @ in the name become spaces and the ends are trimmed, so
        // "[a]/b@" turns into "a  b".
        assertEquals("[a  b] 1 / 2 / -3 @ minecraft:the_end", line);
        assertEquals(new ChatCoordinateLinks.SharedLocation(1, 2, -3, "minecraft:the_end"), ChatCoordinateLinks.find("x " + line));
        // A line built by formatUnverified is not found, and neither is a coordinate that does not
        // fit an int.
        assertNull(ChatCoordinateLinks.find(ChatCoordinateLinks.formatUnverified("A", WorldDimension.NETHER, 1, 2, 3)));
        assertNull(ChatCoordinateLinks.find("[A] 99999999999 / 1 / 2"));
        // An unknown dimension keeps the coordinates but leaves the dimension null.
        assertEquals(new ChatCoordinateLinks.SharedLocation(4, 5, 6, null), ChatCoordinateLinks.find("[A] 4 / 5 / 6 @ minecraft:moon"));
    }
}
