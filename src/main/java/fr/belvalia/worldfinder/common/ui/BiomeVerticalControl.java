package fr.belvalia.worldfinder.common.ui;

import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;
import fr.belvalia.worldfinder.common.worldgen.OverworldBiomeVerticalProfile;

import java.util.List;

/** The button that steps the Overworld biome map through its heights. */
public final class BiomeVerticalControl {
	private BiomeVerticalControl() {
	}

	/**
	 * Left goes one layer deeper, right one layer higher, wrapping around at both ends. Outside the
	 * Overworld the selection stays; one the profile does not hold restarts at the surface.
	 */
	public static BiomeVerticalSelection click(OverworldBiomeVerticalProfile profile, WorldDimension dimension,
			BiomeVerticalSelection selection, PointerButton button) {
		if (dimension != WorldDimension.OVERWORLD) {
			return selection;
		}
		List<BiomeVerticalSelection> selections = profile.selections();
		int index = selections.indexOf(selection);
		if (index < 0) {
			return selections.getFirst();
		}
		int step = button == PointerButton.LEFT ? 1 : -1;
		return selections.get(Math.floorMod(index + step, selections.size()));
	}

	/** Only the Overworld has layers; elsewhere the button shows the kept choice, inactive. */
	public static State state(OverworldBiomeVerticalProfile profile, WorldDimension dimension,
			BiomeVerticalSelection selection) {
		String label = profile.displayName(selection);
		return dimension == WorldDimension.OVERWORLD
				? new State(label, true, "Biome layer: " + label + "\nLeft click: deeper, right click: higher")
				: new State(label, false, "Biome layers apply to the Overworld only");
	}

	public enum PointerButton {
		LEFT,
		RIGHT
	}

	public record State(String label, boolean active, String tooltip) {
	}
}
