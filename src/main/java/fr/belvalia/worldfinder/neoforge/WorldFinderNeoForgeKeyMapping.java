/*
 * Defines the key mapping that opens World Finder, bound to M in game contexts, whose default can
 * be swapped once for a layout-preferred key. Until resolveLayoutDefault runs, getDefaultKey
 * reports the constructor default. Afterwards it reports the preferred key, and isDefault compares
 * against that key.
 */
package fr.belvalia.worldfinder.neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import fr.belvalia.worldfinder.client.MinecraftKeyCategoryCompat;
import fr.belvalia.worldfinder.client.WorldFinderKeyBindingDefaults;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

final class WorldFinderNeoForgeKeyMapping extends KeyMapping {
    /**
     * Initialised after the superclass constructor returns, so it starts as M.
     */
    private InputConstants.Key layoutDefault = super.getDefaultKey();
    private boolean layoutResolved;

    WorldFinderNeoForgeKeyMapping(String name, String category) {
        super(
                name,
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_M,
                MinecraftKeyCategoryCompat.resolve(category)
        );
    }

    void resolveLayoutDefault() {
        if (this.layoutResolved) {
            return;
        }
        // Read before layoutDefault is replaced, so it tells whether the binding was still the
        // constructor's M.
        boolean usedConstructorDefault = super.isDefault();
        this.layoutDefault = WorldFinderKeyBindingDefaults.preferredOpenKey();
        this.layoutResolved = true;
        // A binding the player changed is left alone. Only an untouched M moves: for example, if
        // the preferred key is A, which differs from M, the binding becomes A.
        if (usedConstructorDefault && !this.layoutDefault.equals(super.getDefaultKey())) {
            this.setKey(this.layoutDefault);
            // Rebuilds the shared key lookup so the new binding takes effect.
            KeyMapping.resetMapping();
        }
    }

    @Override
    public InputConstants.Key getDefaultKey() {
        // Still null while the superclass constructor runs.
        return this.layoutDefault == null ? super.getDefaultKey() : this.layoutDefault;
    }

    @Override
    public boolean isDefault() {
        // Compares the saved key name and the modifier with the layout-aware default rather than
        // the constructor default.
        return this.saveString().equals(this.getDefaultKey().getName()) && this.getKeyModifier() == this.getDefaultKeyModifier();
    }
}
