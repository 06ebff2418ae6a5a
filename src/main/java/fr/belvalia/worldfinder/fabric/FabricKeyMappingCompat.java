/*
 * Registers a key mapping through Fabric's key binding helper; the private constructor prevents
 * instantiation.
 */
package fr.belvalia.worldfinder.fabric;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

final class FabricKeyMappingCompat {
    private FabricKeyMappingCompat() {
    }

    static void register(class_304 mapping) {
        KeyBindingHelper.registerKeyBinding(mapping);
    }
}
