// Stand-in for Minecraft's GeneratorOptions (class_5285): the seed parsing the screen calls.
package net.minecraft;

import java.util.OptionalLong;

public final class class_5285 {
    private class_5285() {
    }

    /** Blank text gives no seed, a number is the seed itself, other text its hash code. */
    public static OptionalLong method_46720(String text) {
        String seed = text.strip();
        if (seed.isEmpty()) {
            return OptionalLong.empty();
        }
        try {
            return OptionalLong.of(Long.parseLong(seed));
        } catch (NumberFormatException notANumber) {
            return OptionalLong.of(seed.hashCode());
        }
    }
}
