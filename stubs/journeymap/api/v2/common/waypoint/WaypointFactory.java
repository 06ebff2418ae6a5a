// Stand-in for JourneyMap API v2's WaypointFactory: builds client waypoints.
package journeymap.api.v2.common.waypoint;

import net.minecraft.class_2338;

public final class WaypointFactory {
    private WaypointFactory() {
    }

    public static Waypoint createClientWaypoint(String modId, class_2338 pos, String name, String dimension, boolean persistent) {
        return new Waypoint(modId, pos, name, dimension, persistent);
    }
}
