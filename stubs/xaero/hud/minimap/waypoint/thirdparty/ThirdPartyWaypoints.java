// Stand-in for Xaero's Minimap ThirdPartyWaypoints: keeps another mod's waypoints by id (a known id is replaced) and prints each one added.
package xaero.hud.minimap.waypoint.thirdparty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xaero.common.minimap.waypoints.Waypoint;

public final class ThirdPartyWaypoints {
    private final String key;
    private final Map<String, Waypoint> waypoints = new ConcurrentHashMap<>();

    ThirdPartyWaypoints(String key) {
        this.key = key;
    }

    public void add(String id, Waypoint waypoint) {
        waypoints.put(id, waypoint);
        System.out.println("[Xaero's Minimap] waypoint " + key + " / " + id + ": " + waypoint);
    }

    /** Host side: the waypoints kept, by id. */
    public Map<String, Waypoint> waypoints() {
        return Map.copyOf(waypoints);
    }
}
