// Stand-in for Minecraft's Schemas (class_3551): the game's data fixer.
package net.minecraft;

import com.mojang.datafixers.DataFixer;

public final class class_3551 {
    private static final DataFixer FIXER = new DataFixer() {
    };

    private class_3551() {
    }

    public static DataFixer method_15450() {
        return FIXER;
    }
}
