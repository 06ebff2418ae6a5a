package fr.belvalia.worldfinder.client;

/**
 * Pure placement policy for the context-menu root and its submenu.
 * The submenu width is shrunk when the pair cannot fit on screen.
 */
final class ContextSubmenuGeometry {
	private ContextSubmenuGeometry() {}

	enum Side {LEFT, RIGHT}

	record Placement(int parentX, int submenuX, int submenuWidth, Side side) {
	}

	/**
	 * Tries the submenu right of the clamped parent, then left of it. Next it moves the parent so
	 * the full pair fits, taking the smaller shift, with ties going right. Last it shrinks the
	 * submenu.
	 */
	static Placement place(
			int screenWidth, int margin, int gap,
			int requestedParentX, int parentWidth, int requestedSubmenuWidth
	) {
		if (screenWidth <= 0) throw new IllegalArgumentException("screenWidth must be positive");
		if (margin < 0 || gap < 0) {
			throw new IllegalArgumentException("margin and gap must not be negative");
		}
		if (parentWidth <= 0 || requestedSubmenuWidth <= 0) {
			throw new IllegalArgumentException("menu widths must be positive");
		}

		// Even with a margin wider than the screen, the usable span stays at least 1 wide.
		int usableLeft = Math.min(margin, screenWidth - 1);
		int usableRight = Math.max(usableLeft + 1, screenWidth - margin);
		// An unusually wide menu is limited to the usable width rather than
		// producing a negative interval.
		int actualParentWidth = Math.min(parentWidth, usableRight - usableLeft);
		int maximumParentX = Math.max(usableLeft, usableRight - actualParentWidth);
		int parentX = Math.clamp(requestedParentX, usableLeft, maximumParentX);
		// Example: screen 320, margin 4, gap 2, parent 100 at 150 gives right 316 - 252 = 64 and
		// left 150 - 2 - 4 = 144.
		int rightSpace = Math.max(0, usableRight - (parentX + actualParentWidth + gap));
		int leftSpace = Math.max(0, parentX - gap - usableLeft);

		if (rightSpace >= requestedSubmenuWidth) {
			return new Placement(
					parentX, parentX + actualParentWidth + gap,
					requestedSubmenuWidth, Side.RIGHT);
		}
		if (leftSpace >= requestedSubmenuWidth) {
			return new Placement(
					parentX, parentX - gap - requestedSubmenuWidth,
					requestedSubmenuWidth, Side.LEFT);
		}

		int requestedPairWidth = actualParentWidth + gap + requestedSubmenuWidth;
		if (requestedPairWidth <= usableRight - usableLeft) {
			// These are the smallest parent shifts that fit the pair on each side.
			int rightParentX = Math.min(parentX,
					usableRight - actualParentWidth - gap - requestedSubmenuWidth);
			int leftParentX = Math.max(parentX,
					usableLeft + requestedSubmenuWidth + gap);
			if (Math.abs(parentX - rightParentX) <= Math.abs(parentX - leftParentX)) {
				return new Placement(
						rightParentX, rightParentX + actualParentWidth + gap,
						requestedSubmenuWidth, Side.RIGHT);
			}
			return new Placement(
					leftParentX, leftParentX - gap - requestedSubmenuWidth,
					requestedSubmenuWidth, Side.LEFT);
		}

		// The pair is too wide: keep the parent in place and shrink the submenu
		// to the larger side's remaining room.
		if (rightSpace >= leftSpace) {
			int submenuWidth = Math.max(1, rightSpace);
			// With no room on the right, a 1-wide submenu sits just inside the usable right edge.
			int submenuX = rightSpace > 0
					? parentX + actualParentWidth + gap
					: usableRight - submenuWidth;
			return new Placement(parentX, submenuX, submenuWidth, Side.RIGHT);
		}
		int submenuWidth = Math.max(1, leftSpace);
		// Starting at usableLeft, the submenu ends at parentX - gap.
		return new Placement(parentX, usableLeft, submenuWidth, Side.LEFT);
	}
}
