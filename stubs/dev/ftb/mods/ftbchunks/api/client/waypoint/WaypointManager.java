// Stand-in for FTB Chunks' WaypointManager: keeps the waypoints of one dimension and prints each one added.
package dev.ftb.mods.ftbchunks.api.client.waypoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

public final class WaypointManager {
    private final class_5321<class_1937> dimension;
    private final List<Waypoint> waypoints = new CopyOnWriteArrayList<>();

    public WaypointManager(class_5321<class_1937> dimension) {
        this.dimension = dimension;
    }

    public Waypoint addWaypointAt(class_2338 pos, String name) {
        Waypoint waypoint = new Waypoint(pos, name);
        waypoints.add(waypoint);
        System.out.println("[FTB Chunks] waypoint in " + dimension + ": " + waypoint);
        return waypoint;
    }

    /** Host side: the waypoints kept, in order. */
    public List<Waypoint> waypoints() {
        return List.copyOf(waypoints);
    }
}
