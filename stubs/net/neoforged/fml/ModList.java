// Stand-in for NeoForge's ModList: the mod ids the host declares as loaded.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> mods = ConcurrentHashMap.newKeySet();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Host side: counts the mod as loaded. */
    public void declareMod(String modId) {
        mods.add(modId);
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
