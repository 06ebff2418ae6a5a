// Stand-in for JourneyMap API v2's IClientAPI: keeps every waypoint a plugin adds and prints it, one line each.
package journeymap.api.v2.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import journeymap.api.v2.common.waypoint.Waypoint;

public interface IClientAPI {
    /** The waypoints added through any client API, in order. */
    List<Waypoint> WAYPOINTS = new CopyOnWriteArrayList<>();

    default void addWaypoint(String modId, Waypoint waypoint) {
        WAYPOINTS.add(waypoint);
        System.out.println("[JourneyMap] waypoint from " + modId + ": " + waypoint);
    }
}
