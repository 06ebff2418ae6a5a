package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import fr.belvalia.worldfinder.ClientSession;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Center brings the player back to the map centre, drawn with its facing arrow, and the world spawn is shown. */
class CenterPlayerSpawnTest {
	private static final int ARROW = 0xFFFF00FF;

	@Test
	void centerShowsThePlayerFacingItsWayAndTheSpawn() throws Exception {
		Minecraft client = ClientSession.start("fabric");
		// The mod ships a blank arrow; a resource pack's visible one replaces it.
		class_1043 arrow = new class_1043("arrow", 40, 40, false);
		Graphics2D paint = arrow.method_68004().texels().createGraphics();
		paint.setColor(new Color(ARROW));
		paint.fillRect(0, 0, 40, 40);
		client.method_1531().method_4616(class_2960.method_60655("worldfinder", "textures/gui/directional_arrow.png"), arrow);
		// Player at X 100 Z -50 facing south (yaw 0); biomes and structures off leave a plain map.
		play("join 12345 100 70 -50 minecraft:overworld", "key m", "tick 2", "click 181 518", "click 64 518",
				"drag 569 274 469 224", "click 913 518");
		BufferedImage frame = ClientSession.frame();
		// The map's centre is (569, 274) at 4 blocks a pixel.
		int background = frame.getRGB(700, 400);
		assertNotEquals(background, frame.getRGB(574, 269), "the player's face at the centre");
		assertEquals(ARROW, frame.getRGB(569, 293), "the arrow below the face: facing south");
		assertEquals(background, frame.getRGB(569, 255), "no arrow above the face");
		assertNotEquals(background, frame.getRGB(544, 287), "the spawn (0, 0): 25 pixels left, 12 down");
	}
}
