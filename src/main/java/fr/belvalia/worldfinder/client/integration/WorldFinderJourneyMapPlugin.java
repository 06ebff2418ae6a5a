/*
 * Annotated as a JourneyMap plugin, this class receives JourneyMap's client API in initialize. On
 * supported Minecraft versions it passes that API to JourneyMapWaypointIntegration, together with
 * a lambda that builds a client waypoint at the request's block position, with its name and mapped
 * dimension id, under the "worldfinder" mod id.
 */
package fr.belvalia.worldfinder.client.integration;

import fr.belvalia.worldfinder.client.worldgen.CompiledMinecraftTarget;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.JourneyMapPlugin;
import journeymap.api.v2.common.waypoint.WaypointFactory;

import net.minecraft.class_2338;

@JourneyMapPlugin(apiVersion = "2.0.0")
public final class WorldFinderJourneyMapPlugin implements IClientPlugin {
    private static final String MOD_ID = "worldfinder";

    /**
     * One integration per plugin instance, so a repeated initialize closes and replaces its own
     * earlier registration.
     */
    private final JourneyMapWaypointIntegration integration = new JourneyMapWaypointIntegration();

    @Override
    public void initialize(IClientAPI api) {
        // OptionalMapModWaypointIntegrations makes the same version check before expecting
        // JourneyMap, so returning here raises no missing-provider warning.
        if (!CompiledMinecraftTarget.supportsJourneyMapOn(CompiledMinecraftTarget.runtimeMinecraftVersion())) {
            return;
        }
        integration.initialize(api, request -> WaypointFactory.createClientWaypoint(
            MOD_ID,
            new class_2338(request.blockX(), request.blockY(), request.blockZ()),
            request.name(),
            JourneyMapWaypointIntegration.dimensionId(request),
            true));
    }

    public String getModId() {
        return MOD_ID;
    }
}
