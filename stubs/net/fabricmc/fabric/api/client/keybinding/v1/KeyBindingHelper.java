// Stand-in for Fabric API's KeyBindingHelper: adds a mod's key mapping to the ones the options list.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> MOD_KEY_BINDINGS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        MOD_KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }
}
