/*
 * Key mapping that starts on GLFW_KEY_M, in a category passed through
 * MinecraftKeyCategoryCompat.resolve. Its default key can be replaced once by a keyboard-layout
 * choice from WorldFinderKeyBindingDefaults. The overrides of method_1429 and method_1427 make
 * code that calls them see that replaced default.
 */
package fr.belvalia.worldfinder.client;

import java.util.Objects;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/** Key mapping using raw key categories accepted by the keybind settings UI. */
public final class WorldFinderKeyMapping extends class_304 {
    /**
     * Null only before this initializer has run, for example during the superclass constructor;
     * method_1429 falls back to super in that window.
     */
    private class_3675.class_306 layoutDefault = super.method_1429();
    private boolean layoutResolved;

    public WorldFinderKeyMapping(String name, String category) {
        super(name, class_3675.class_307.field_1668, GLFW.GLFW_KEY_M, MinecraftKeyCategoryCompat.resolve(category));
    }

    /** Resolves the physical `M` default only after GLFW has the user's keyboard layout loaded. */
    public void resolveLayoutDefault() {
        resolveLayoutDefault(WorldFinderKeyBindingDefaults.preferredOpenKey());
    }

    void resolveLayoutDefault(class_3675.class_306 resolvedDefault) {
        if (layoutResolved) {
            return;
        }
        // Read through super before layoutDefault changes, so it is judged against the constructor
        // default.
        boolean usedConstructorDefault = super.method_1427();
        layoutDefault = Objects.requireNonNull(resolvedDefault, "resolvedDefault");
        layoutResolved = true;
        // method_1422 and the static method_1426 run only when super.method_1427() held beforehand
        // and the new default differs from the superclass default.
        if (usedConstructorDefault && !layoutDefault.equals(super.method_1429())) {
            method_1422(layoutDefault);
            class_304.method_1426();
        }
    }

    @Override
    public class_3675.class_306 method_1429() {
        return layoutDefault == null ? super.method_1429() : layoutDefault;
    }

    @Override
    public boolean method_1427() {
        class_3675.class_306 expected = method_1429();
        return method_1428().equals(expected.method_1441());
    }

    /**
     * Any argument that is not a class_304 fails the cast with ClassCastException.
     */
    public int compareTo(Object o) {
        return super.method_1430((class_304) o);
    }
}
