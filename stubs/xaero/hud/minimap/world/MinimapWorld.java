// Stand-in for Xaero's Minimap MinimapWorld: a world and the container holding its waypoint data.
package xaero.hud.minimap.world;

import xaero.hud.minimap.world.container.MinimapWorldContainer;

public final class MinimapWorld {
    private final MinimapWorldContainer container = new MinimapWorldContainer();

    public MinimapWorldContainer getContainer() {
        return container;
    }
}
