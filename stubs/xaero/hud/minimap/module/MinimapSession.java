// Stand-in for Xaero's Minimap MinimapSession: one minimap run with its world manager.
package xaero.hud.minimap.module;

import xaero.hud.minimap.world.MinimapWorldManager;

public final class MinimapSession {
    private final MinimapWorldManager worldManager = new MinimapWorldManager();

    public MinimapWorldManager getWorldManager() {
        return worldManager;
    }
}
