// Stand-in for FTB Chunks' FTBChunksClientAPI: while the client is in a world, one waypoint manager per dimension, made on first use.
package dev.ftb.mods.ftbchunks.api.client;

import dev.ftb.mods.ftbchunks.api.client.waypoint.WaypointManager;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_5321;

public final class FTBChunksClientAPI {
    private final Map<class_5321<class_1937>, WaypointManager> managers = new ConcurrentHashMap<>();

    public Optional<WaypointManager> getWaypointManager(class_5321<class_1937> dimension) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) {
            return Optional.empty();
        }
        return Optional.of(managers.computeIfAbsent(dimension, WaypointManager::new));
    }
}
