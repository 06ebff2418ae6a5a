// Stand-in for FTB Chunks' Waypoint: a named position with a color.
package dev.ftb.mods.ftbchunks.api.client.waypoint;

import net.minecraft.class_2338;

public final class Waypoint {
    private final class_2338 pos;
    private final String name;
    private int color = 0xffffff;

    Waypoint(class_2338 pos, String name) {
        this.pos = pos;
        this.name = name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The color is set after the waypoint is added, so it is not part of the printed line. */
    @Override
    public String toString() {
        return "\"" + name + "\" at " + pos;
    }
}
