/*
 * Passes a built toast to the client via method_1566().method_1999, the only place toasts are
 * added.
 */
package fr.belvalia.worldfinder.client.integration;

import net.minecraft.class_310;
import net.minecraft.class_370;

final class MinecraftToastCompat {
    private MinecraftToastCompat() {
    }

    static void add(class_310 minecraft, class_370 toast) {
        minecraft.method_1566().method_1999(toast);
    }
}
