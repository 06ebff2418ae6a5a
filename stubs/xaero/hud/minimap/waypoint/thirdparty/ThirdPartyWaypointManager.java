// Stand-in for Xaero's Minimap ThirdPartyWaypointManager: one waypoint registry per other mod's key, made on first use.
package xaero.hud.minimap.waypoint.thirdparty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

public final class ThirdPartyWaypointManager {
    private final Map<String, ThirdPartyWaypoints> registries = new ConcurrentHashMap<>();

    public ThirdPartyWaypoints get(class_2960 key) {
        return registries.computeIfAbsent(key.toString(), ThirdPartyWaypoints::new);
    }
}
