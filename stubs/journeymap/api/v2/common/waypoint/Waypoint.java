// Stand-in for JourneyMap API v2's Waypoint: a named position in a dimension, with a color.
package journeymap.api.v2.common.waypoint;

import net.minecraft.class_2338;

public final class Waypoint {
    private final String modId;
    private final class_2338 pos;
    private final String name;
    private final String dimension;
    private final boolean persistent;
    private int color = 0xffffff;

    Waypoint(String modId, class_2338 pos, String name, String dimension, boolean persistent) {
        this.modId = modId;
        this.pos = pos;
        this.name = name;
        this.dimension = dimension;
        this.persistent = persistent;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return String.format("\"%s\" at %s in %s, color #%06x%s (%s)", name, pos, dimension, color,
            persistent ? ", persistent" : "", modId);
    }
}
