// Stand-in for Xaero's Minimap Waypoint: a marker with position, name, initials and color.
package xaero.common.minimap.waypoints;

import xaero.hud.minimap.waypoint.WaypointColor;

public class Waypoint {
    private final int x;
    private final int y;
    private final int z;
    private final String name;
    private final String initials;
    private final WaypointColor color;
    private boolean temporary;
    private boolean yIncluded;

    public Waypoint(int x, int y, int z, String name, String initials, WaypointColor color) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.initials = initials;
        this.color = color;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setYIncluded(boolean yIncluded) {
        this.yIncluded = yIncluded;
    }

    @Override
    public String toString() {
        return "\"" + name + "\" [" + initials + "] at " + x + ", " + (yIncluded ? y : "~") + ", " + z
            + ", color " + color + (temporary ? ", temporary" : "");
    }
}
