package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import fr.belvalia.worldfinder.ClientSession;
import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import journeymap.api.v2.client.IClientAPI;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.client.Minecraft;
import xaero.hud.minimap.BuiltInHudModules;

import org.junit.jupiter.api.Test;

/** The location menu shares in chat, teleports only with the command, makes waypoints and shares one. */
class LocationMenuFabricTest {
	private static final List<WaypointRequest> SHARED = new CopyOnWriteArrayList<>();

	@Test
	void theMenuActsOnTheRightClickedPlace() throws Exception {
		Minecraft client = ClientSession.start("fabric", "journeymap", "xaerominimap", "ftbchunks");
		// An add-on's provider that has recipients to share with.
		WorldFinderWaypoints.registerOwned(new WaypointProvider() {
			public String id() { return "test:friends"; }
			public String displayName() { return "Friends"; }
			public boolean createWaypoint(WaypointRequest request) { return true; }
			public boolean hasShareRecipients() { return true; }
			public boolean shareWaypoint(WaypointRequest request) { return SHARED.add(request); }
		});
		// Structures off, so every right-click at 600 300 targets that map place; rows: Waypoint, Chat, Teleport.
		play("join 12345 100 70 -50 minecraft:overworld msg", "tick", "key m", "tick 2", "click 180 518", "click 600 300 1");
		assertNotEquals(0xFF252932, ClientSession.frame().getRGB(610, 371), "no Teleport row without the command");
		play("click 600 300 1", "join 12345 100 70 -50 minecraft:overworld", "click 600 300 1", "click 650 350",
				"click 600 300 1", "click 650 370");
		for (int row = 334; row <= 374; row += 20) { // Waypoint, then the submenu's JourneyMap, Xaero's Map, FTB Chunks
			play("click 600 300 1", "click 650 330", "click 800 " + row);
		}
		// The share row (4th) comes once the provider's recipients are known, on a later opening.
		for (int tick = 0; SHARED.isEmpty() && tick < 100; tick++) {
			play("tick", "click 600 300 1", "click 650 390");
		}
		WaypointRequest at = SHARED.getFirst();
		assertLinesMatch(List.of("\\[.+] " + at.blockX() + " / " + at.blockY() + " / " + at.blockZ() + " @ minecraft:overworld",
				"/teleport @s " + (at.blockX() + 0.5) + " " + at.blockY() + " " + (at.blockZ() + 0.5)),
				client.field_1724.field_3944.sent());
		assertEquals(1, IClientAPI.WAYPOINTS.size());
		assertEquals(1, BuiltInHudModules.MINIMAP.getCurrentSession().getWorldManager().getCurrentWorld().getContainer()
				.getThirdPartyWaypointManager().get(class_2960.method_60655("worldfinder", "waypoints")).waypoints().size());
		assertEquals(1, FTBChunksAPI.clientApi().getWaypointManager(class_1937.field_25179).orElseThrow().waypoints().size());
	}
}
