package fr.belvalia.worldfinder.jobs;

import java.awt.image.BufferedImage;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.client.Minecraft;

/** The map's header line (black text at the map's top left) as the mask of its text pixels. */
final class MapHeader {
	private MapHeader() {
	}

	static String of(BufferedImage image) {
		StringBuilder mask = new StringBuilder();
		for (int y = 54; y < 68; y++) {
			for (int x = 192; x < 420; x++) {
				mask.append(image.getRGB(x, y) == 0xFF000000 ? '#' : '.');
			}
			mask.append('\n');
		}
		return mask.toString();
	}

	/** The mask of a header showing the text. */
	static String showing(String text) {
		BufferedImage image = new BufferedImage(960, 540, BufferedImage.TYPE_INT_ARGB);
		Minecraft client = Minecraft.getInstance();
		new class_332(client, image).method_51439(client.field_1772, class_2561.method_43470(text), 196, 56, 0xFF000000, false);
		return of(image);
	}
}
