package fr.belvalia.worldfinder.common.ui;

import java.util.HashSet;
import java.util.Set;

/**
 * What clicks do to the biome and structure filters. Every method returns a new set and leaves its
 * arguments unchanged.
 */
public final class FilterSelectionPolicy {
	private FilterSelectionPolicy() {
	}

	/**
	 * Biome rows highlight one biome on a plain left click and add or remove it with shift or a right
	 * click. Structure rows are check boxes: a plain left click toggles, shift or a right click keeps
	 * only that structure.
	 */
	public static Action listAction(FilterKind kind, PointerButton button, boolean shiftDown) {
		if (button == PointerButton.OTHER) {
			return Action.NONE;
		}
		boolean plainLeft = button == PointerButton.LEFT && !shiftDown;
		return switch (kind) {
			case BIOME -> plainLeft ? Action.REPLACE : Action.TOGGLE;
			case STRUCTURE -> plainLeft ? Action.TOGGLE : Action.REPLACE;
		};
	}

	/**
	 * Plain clicks on the map drag it and open menus, so only shift clicks filter: shift-left toggles
	 * the biome under the cursor and shift-right clears the biome filter.
	 */
	public static Action mapAction(PointerButton button, boolean shiftDown) {
		if (!shiftDown) {
			return Action.NONE;
		}
		return switch (button) {
			case LEFT -> Action.TOGGLE;
			case RIGHT -> Action.RESET;
			case OTHER -> Action.NONE;
		};
	}

	public static Set<String> applyBiomeAction(Set<String> selected, String biomeId, Action action) {
		Set<String> updated = new HashSet<>(selected);
		switch (action) {
			case TOGGLE -> {
				if (!updated.remove(biomeId)) {
					updated.add(biomeId);
				}
			}
			case REPLACE -> {
				updated.clear();
				updated.add(biomeId);
			}
			case RESET -> updated.clear();
			case NONE -> {
			}
		}
		return Set.copyOf(updated);
	}

	/**
	 * Acts within the active dimension's ids only; choices for other dimensions are kept. REPLACE
	 * keeps only the given structure of the dimension, RESET enables all of the dimension.
	 */
	public static Set<String> applyStructureAction(Set<String> enabled, String structureId, Action action,
			Set<String> activeDimensionIds) {
		Set<String> updated = new HashSet<>(enabled);
		switch (action) {
			case TOGGLE -> {
				if (!updated.remove(structureId)) {
					updated.add(structureId);
				}
			}
			case REPLACE -> {
				updated.removeAll(activeDimensionIds);
				updated.add(structureId);
			}
			case RESET -> updated.addAll(activeDimensionIds);
			case NONE -> {
			}
		}
		return Set.copyOf(updated);
	}

	/** The active dimension's ids are set back to its defaults; other dimensions are kept. */
	public static Set<String> resetStructureFilter(Set<String> enabled, Set<String> activeDimensionIds,
			Set<String> defaultDimensionIds) {
		Set<String> updated = new HashSet<>(enabled);
		updated.removeAll(activeDimensionIds);
		updated.addAll(defaultDimensionIds);
		return Set.copyOf(updated);
	}

	/**
	 * Scans only grow: a structure once requested keeps being scanned, so turning it off and on again
	 * shows its markers without a new scan.
	 */
	public static Set<String> expandStructureScanTargets(Set<String> requested, Set<String> enabled) {
		Set<String> expanded = new HashSet<>(requested);
		expanded.addAll(enabled);
		return Set.copyOf(expanded);
	}

	public enum PointerButton {
		LEFT,
		RIGHT,
		OTHER
	}

	public enum FilterKind {
		BIOME,
		STRUCTURE
	}

	public enum Action {
		NONE,
		TOGGLE,
		REPLACE,
		RESET
	}
}
