package fr.belvalia.worldfinder.client;

import java.util.Locale;
import java.util.Objects;
import java.util.function.IntFunction;

import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/** Chooses the default key Minecraft expects for the physical `M` location on common layouts. */
public final class WorldFinderKeyBindingDefaults {
    private WorldFinderKeyBindingDefaults() {
    }

    /**
     * Returns `M` on QWERTY and ANSI layouts, and the physical `,` key on French AZERTY layouts.
     */
    public static class_3675.class_306 preferredOpenKey() {
        // Passing -1 as the scancode makes GLFW name the key token under the active layout.
        return class_3675.class_307.field_1668.method_1447(preferredOpenKeyCode(key -> GLFW.glfwGetKeyName(key, -1)));
    }

    static int preferredOpenKeyCode(IntFunction<String> keyName) {
        Objects.requireNonNull(keyName, "keyName");
        String physicalA = normalizedKeyName(keyName.apply(GLFW.GLFW_KEY_A));
        String physicalQ = normalizedKeyName(keyName.apply(GLFW.GLFW_KEY_Q));
        String physicalComma = normalizedKeyName(keyName.apply(GLFW.GLFW_KEY_COMMA));
        // All three names must match, otherwise M is used. A missing name normalizes to "" and
        // never matches. Example: A reads "q", Q reads "a" and comma reads ";", which selects the
        // comma key.
        boolean frenchAzerty = physicalA.equals("q")
                && physicalQ.equals("a")
                && physicalComma.equals(";");
        return frenchAzerty ? GLFW.GLFW_KEY_COMMA : GLFW.GLFW_KEY_M;
    }

    private static String normalizedKeyName(String name) {
        // Null-safe and case-insensitive, using Locale.ROOT so the result does not depend on the
        // default locale.
        return name == null ? "" : name.strip().toLowerCase(Locale.ROOT);
    }
}
