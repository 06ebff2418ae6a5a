// Stand-in for Xaero's Minimap MinimapWorldContainer: holds the third-party waypoint manager.
package xaero.hud.minimap.world.container;

import xaero.hud.minimap.waypoint.thirdparty.ThirdPartyWaypointManager;

public final class MinimapWorldContainer {
    private final ThirdPartyWaypointManager thirdPartyWaypointManager = new ThirdPartyWaypointManager();

    public ThirdPartyWaypointManager getThirdPartyWaypointManager() {
        return thirdPartyWaypointManager;
    }
}
