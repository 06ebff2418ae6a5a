/*
 * Wires the World Finder client into NeoForge. The constructor loads addon services and optional
 * map-mod waypoint integrations, then registers a key-mapping listener on the mod bus and tick and
 * chat listeners on the game bus. Each post client tick advances structure resources and map
 * warnings and applies the open key's layout default once. It also turns presses of that key into
 * a deferred request that a later tick fulfils by opening the World Finder screen. Player chat
 * messages are rewritten through the coordinate-link decorator.
 */
package fr.belvalia.worldfinder.neoforge;

import fr.belvalia.worldfinder.client.ChatCoordinateLinks;
import fr.belvalia.worldfinder.client.DeferredScreenOpen;
import fr.belvalia.worldfinder.client.MinecraftClientUiCompat;
import fr.belvalia.worldfinder.client.WorldFinderScreen;
import fr.belvalia.worldfinder.client.integration.MapIntegrationWarnings;
import fr.belvalia.worldfinder.client.integration.OptionalMapModWaypointIntegrations;
import fr.belvalia.worldfinder.client.map.WorldFinderStructureResources;
import fr.belvalia.worldfinder.client.worldgen.CompiledMinecraftTarget;
import fr.belvalia.worldfinder.common.addon.WorldFinderAddons;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(value = "worldfinder", dist = Dist.CLIENT)
public final class WorldFinderNeoForgeClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/NeoForge");
    /**
     * Bound to M until resolveLayoutDefault runs on the first client tick.
     */
    private static final WorldFinderNeoForgeKeyMapping OPEN_MAP = new WorldFinderNeoForgeKeyMapping(
            "key.worldfinder.open",
            "key.category.worldfinder.controls"
    );
    /**
     * Guards the one-time layout default resolution and is only read or written inside clientTick.
     */
    private static boolean layoutDefaultApplied;
    /**
     * Holds an open request from one tick to the next, so the screen is set at the start of a tick
     * rather than inside the key-click loop.
     */
    private static final DeferredScreenOpen SCREEN_OPEN = new DeferredScreenOpen();

    public WorldFinderNeoForgeClient(IEventBus modEventBus) {
        // Each diagnostic issue reported during addon setup is logged as a warning with its
        // failure attached.
        WorldFinderAddons.initializeServicesWithDiagnostics(
                getClass().getClassLoader(),
                issue -> LOGGER.warn(issue.message(), issue.failure())
        );
        OptionalMapModWaypointIntegrations.initialize(
                modId -> ModList.get().isLoaded(modId),
                getClass().getClassLoader()
        );
        // Key registration is a lifecycle event and belongs on the mod bus, while tick and chat
        // are game events on NeoForge.EVENT_BUS.
        modEventBus.addListener(WorldFinderNeoForgeClient::registerKeys);
        NeoForge.EVENT_BUS.addListener(WorldFinderNeoForgeClient::clientTick);
        NeoForge.EVENT_BUS.addListener(WorldFinderNeoForgeClient::chatReceived);
        LOGGER.info("World Finder v2 initialized for NeoForge {}", CompiledMinecraftTarget.minecraftVersion());
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MAP);
    }

    private static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        WorldFinderStructureResources.clientTick(minecraft);
        MapIntegrationWarnings.clientTick(minecraft);
        // Runs before the click loop, so a request made by this tick's presses is consumed no
        // earlier than the next tick.
        if (SCREEN_OPEN.consume(MinecraftClientUiCompat.hasScreen(minecraft))) {
            MinecraftClientUiCompat.setScreen(minecraft, new WorldFinderScreen("NeoForge"));
        }
        // Runs on the first tick, after the key has been registered, and never again.
        if (!layoutDefaultApplied) {
            OPEN_MAP.resolveLayoutDefault();
            layoutDefaultApplied = true;
        }
        // Drains every queued press, and each press calls request with the current screen state.
        while (OPEN_MAP.consumeClick()) {
            SCREEN_OPEN.request(MinecraftClientUiCompat.hasScreen(minecraft));
        }
    }

    /**
     * Only the player-chat event is handled, so other message kinds pass through undecorated.
     */
    private static void chatReceived(ClientChatReceivedEvent.Player event) {
        event.setMessage(ChatCoordinateLinks.decorate(event.getMessage()));
    }
}
