// Stand-in for Blaze3D's InputConstants (Mojang names, used by the NeoForge code): key types, key codes and keys.
package com.mojang.blaze3d.platform;

import java.util.Map;

/**
 * Differs from Minecraft's InputConstants in key names: mouse buttons 0 to 2 give key.mouse.1 to
 * key.mouse.3 here, not key.mouse.left, right and middle. Scancodes and any code missing from
 * KEY_NAMES, such as keypad keys, give key.keyboard.unknown, where Minecraft has names like
 * scancode.<n>.
 */
public class InputConstants {
    public static final int KEY_M = 77;
    private static final Map<Integer, String> KEY_NAMES = Map.ofEntries(
            Map.entry(32, "space"), Map.entry(39, "apostrophe"), Map.entry(44, "comma"), Map.entry(45, "minus"),
            Map.entry(46, "period"), Map.entry(47, "slash"), Map.entry(59, "semicolon"), Map.entry(61, "equal"),
            Map.entry(91, "left.bracket"), Map.entry(92, "backslash"), Map.entry(93, "right.bracket"), Map.entry(96, "grave.accent"),
            Map.entry(256, "escape"), Map.entry(257, "enter"), Map.entry(258, "tab"), Map.entry(259, "backspace"),
            Map.entry(261, "delete"), Map.entry(262, "right"), Map.entry(263, "left"), Map.entry(264, "down"), Map.entry(265, "up"),
            Map.entry(340, "left.shift"), Map.entry(341, "left.control"), Map.entry(342, "left.alt"));

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    /** A key of a type; named like Minecraft's translation keys, such as key.keyboard.m. */
    public static class Key {
        private final Type type;
        private final int value;

        protected Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            if (type == Type.MOUSE) {
                return "key.mouse." + (value + 1);
            }
            String name = (value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9')
                    ? String.valueOf((char) Character.toLowerCase(value))
                    : value >= 290 && value <= 314 ? "f" + (value - 289) : KEY_NAMES.get(value);
            return type == Type.SCANCODE || name == null ? "key.keyboard.unknown" : "key.keyboard." + name;
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
