// Stand-in for FTB Chunks' Waypoint: a named position.
package dev.ftb.mods.ftbchunks.api.client.waypoint;

import net.minecraft.class_2338;

public final class Waypoint {
    private final class_2338 pos;
    private final String name;

    Waypoint(class_2338 pos, String name) {
        this.pos = pos;
        this.name = name;
    }

    /** The color is set after the waypoint is added, so it is not kept for the printed line. */
    public void setColor(int color) {
    }

    @Override
    public String toString() {
        return "\"" + name + "\" at " + pos;
    }
}
