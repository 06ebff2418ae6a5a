/*
 * Computes every widget rectangle of the finder screen from its pixel size alone, keeping no
 * state. Widths under 426 take a compact path, where margins, gaps and widths are percentages of
 * the space left inside the margins. Wider screens use fixed sizes with a 130 or 172 pixel left
 * panel. Widths and heights are floored at 1 throughout so the Rect constructor, which rejects
 * non-positive sizes, accepts them.
 */
package fr.belvalia.worldfinder.client;

/**
 * Pure layout calculator for the resizable finder screen.
 *
 * <p>Compact layouts are deterministic percentages of the real content width.</p>
 */
final class WorldFinderScreenLayout {
    static final int COMPACT_WIDTH_THRESHOLD = 426;

    private static final int SEARCH_TOP = 22;
    private static final int CONTROL_HEIGHT = 20;
    static final int BIOME_SEARCH_TOP = 20;
    static final int BIOME_LAYER_TOP = 40;
    static final int BIOME_LIST_TOP = 61;

    private WorldFinderScreenLayout() {
    }

    /** Calculates the top search row, left column, and map viewport for {@code screenWidth}×{@code screenHeight}. */
    static Layout calculate(int screenWidth, int screenHeight) {
        if (screenWidth <= 0 || screenHeight <= 0) {
            throw new IllegalArgumentException("Screen dimensions must be positive");
        }

        boolean compactHorizontal = screenWidth < COMPACT_WIDTH_THRESHOLD;
        // The compact margin is a fortieth of the width, held to 4..8, so 320 gives 8 and 120
        // gives 4.
        int margin = compactHorizontal ? Math.clamp(screenWidth / 40, 4, 8) : 12;
        int panelGap = compactHorizontal ? 4 : 6;
        // The map starts a third of the way down, held to 22..50, and mapHeight leaves 42 pixels
        // for the bottom row at screenHeight - 32. At 320×240, mapTop is 50 and mapHeight 148, so
        // the map ends at 198 and the row starts at 208.
        int mapTop = Math.min(50, Math.max(22, screenHeight / 3));
        int mapHeight = Math.max(1, screenHeight - mapTop - 42);
        int leftPanelWidth;
        if (compactHorizontal) {
            int compactReferenceWidth = Math.max(3, screenWidth - margin * 2 - panelGap * 2);
            // At 320 wide: margin 8 and gap 4 give a reference width of 320 - 16 - 8 = 296. 31
            // percent of that is 91, under the 96 cap, so mapLeft is 103 and mapWidth is 209.
            leftPanelWidth = Math.max(1, Math.min(96, compactReferenceWidth * 31 / 100));
        } else {
            leftPanelWidth = screenWidth < 760 ? 130 : 172;
        }
        int mapLeft = margin + leftPanelWidth + panelGap;
        int mapWidth = Math.max(1, screenWidth - margin * 2 - leftPanelWidth - panelGap);
        Rect leftPanel = new Rect(margin, mapTop, leftPanelWidth, mapHeight);
        Rect map = new Rect(mapLeft, mapTop, mapWidth, mapHeight);
        // The inset is at most 8 but never more than half the panel, so even a 1 pixel panel
        // leaves a layer bar 1 wide.
        int verticalLayerInset = Math.min(8, Math.max(0, (leftPanel.width() - 1) / 2));
        int verticalLayerWidth = Math.max(1, leftPanel.width() - verticalLayerInset * 2);
        int verticalLayerHeight = Math.min(18, leftPanel.height());
        // Placed BIOME_LAYER_TOP below the panel top, but pulled up when needed so the bar ends at
        // or above the panel bottom.
        int verticalLayerY = Math.min(leftPanel.y() + BIOME_LAYER_TOP, leftPanel.bottom() - verticalLayerHeight);
        Rect verticalLayer = new Rect(leftPanel.x() + verticalLayerInset, verticalLayerY, verticalLayerWidth, verticalLayerHeight);

        Rect seed;
        Rect overworld;
        Rect nether;
        Rect end;
        if (compactHorizontal) {
            int innerWidth = Math.max(5, screenWidth - margin * 2);
            int dimensionGap = innerWidth >= 180 ? 3 : 1;
            int controlGap = innerWidth >= 180 ? 6 : 2;
            int seedWidth = Math.max(1, innerWidth * 32 / 100);
            // At 320 wide: innerWidth is 304 and the seed box 97, so each dimension button is (304
            // - 97 - 6 - 6) / 3 = 65. Overworld sits at 111, nether at 179 and end at 247.
            int dimensionWidth = Math.max(1, (innerWidth - seedWidth - controlGap - dimensionGap * 2) / 3);
            int dimensionX = margin + seedWidth + controlGap;
            seed = new Rect(margin, SEARCH_TOP, seedWidth, CONTROL_HEIGHT);
            overworld = new Rect(dimensionX, SEARCH_TOP, dimensionWidth, CONTROL_HEIGHT);
            nether = new Rect(overworld.right() + dimensionGap, SEARCH_TOP, dimensionWidth, CONTROL_HEIGHT);
            // The end button takes what remains up to the right margin, which absorbs division
            // remainders; at 320 wide it is 65 and ends at 312.
            end = new Rect(
                    nether.right() + dimensionGap,
                    SEARCH_TOP,
                    Math.max(1, screenWidth - margin - (nether.right() + dimensionGap)),
                    CONTROL_HEIGHT);
        } else {
            // The seed box is a third of the width, capped at 210, and the three 80 pixel
            // dimension buttons start 8 pixels after it with 6 pixel gaps.
            int seedWidth = Math.min(210, screenWidth / 3);
            int dimensionX = margin + seedWidth + 8;
            seed = new Rect(margin, SEARCH_TOP, seedWidth, CONTROL_HEIGHT);
            overworld = new Rect(dimensionX, SEARCH_TOP, 80, CONTROL_HEIGHT);
            nether = new Rect(dimensionX + 86, SEARCH_TOP, 80, CONTROL_HEIGHT);
            end = new Rect(dimensionX + 172, SEARCH_TOP, 80, CONTROL_HEIGHT);
        }

        int bottomY = Math.max(0, screenHeight - 32);
        Rect biomeToggle;
        Rect structureToggle;
        Rect chunkGridToggle;
        Rect slimeToggle;
        Rect center;
        if (compactHorizontal) {
            int innerWidth = Math.max(5, screenWidth - margin * 2);
            int bottomGap = innerWidth >= 200 ? 4 : 2;
            int usable = Math.max(5, innerWidth - bottomGap * 4);
            int biomeWidth = Math.max(1, usable * 19 / 100);
            int structureWidth = Math.max(1, usable * 23 / 100);
            int chunkWidth = Math.max(1, usable * 18 / 100);
            int slimeWidth = Math.max(1, usable * 18 / 100);
            // The center button absorbs rounding. At 320 wide, usable 288 gives 54, 66, 51 and 51,
            // and center is 304 - 238 = 66, ending at 312.
            int centerWidth = Math.max(1, innerWidth - biomeWidth - structureWidth - chunkWidth - slimeWidth - bottomGap * 4);
            int x = margin;
            biomeToggle = new Rect(x, bottomY, biomeWidth, CONTROL_HEIGHT);
            x = biomeToggle.right() + bottomGap;
            structureToggle = new Rect(x, bottomY, structureWidth, CONTROL_HEIGHT);
            x = structureToggle.right() + bottomGap;
            chunkGridToggle = new Rect(x, bottomY, chunkWidth, CONTROL_HEIGHT);
            x = chunkGridToggle.right() + bottomGap;
            slimeToggle = new Rect(x, bottomY, slimeWidth, CONTROL_HEIGHT);
            x = slimeToggle.right() + bottomGap;
            center = new Rect(x, bottomY, centerWidth, CONTROL_HEIGHT);
        } else {
            biomeToggle = new Rect(margin, bottomY, 104, CONTROL_HEIGHT);
            structureToggle = new Rect(margin + 110, bottomY, 118, CONTROL_HEIGHT);
            int centerX = screenWidth - margin - 70;
            int mapToggleX = Math.max(mapLeft, margin + 234);
            int toggleSpace = Math.max(0, centerX - 6 - mapToggleX);
            // The two map toggles split the room between mapToggleX and the center button, each
            // held to 30..118. At 800 wide: centerX is 718, mapToggleX 246 and the space 466, so
            // both toggles are 118 wide.
            int mapToggleWidth = Math.max(30, Math.min(118, Math.max(0, toggleSpace - 6) / 2));
            chunkGridToggle = new Rect(mapToggleX, bottomY, mapToggleWidth, CONTROL_HEIGHT);
            slimeToggle = new Rect(mapToggleX + mapToggleWidth + 6, bottomY, mapToggleWidth, CONTROL_HEIGHT);
            center = new Rect(centerX, bottomY, 70, CONTROL_HEIGHT);
        }

        return new Layout(
                compactHorizontal,
                margin,
                panelGap,
                leftPanel,
                map,
                verticalLayer,
                seed,
                overworld,
                nether,
                end,
                biomeToggle,
                structureToggle,
                chunkGridToggle,
                slimeToggle,
                center);
    }

    /** Widget rectangles for one screen size. */
    record Layout(
            boolean compactHorizontal,
            int margin,
            int panelGap,
            Rect leftPanel,
            Rect map,
            Rect verticalLayer,
            Rect seed,
            Rect overworld,
            Rect nether,
            Rect end,
            Rect biomeToggle,
            Rect structureToggle,
            Rect chunkGridToggle,
            Rect slimeToggle,
            Rect center) {
    }

    /** Absolute screen-space rectangle with positive dimensions. */
    record Rect(int x, int y, int width, int height) {
        Rect {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Layout rectangles must have positive dimensions");
            }
        }

        int right() {
            // addExact throws ArithmeticException instead of wrapping on overflow.
            return Math.addExact(x, width);
        }

        int bottom() {
            return Math.addExact(y, height);
        }

        /**
         * Edges are half-open, so rectangles that only touch do not overlap.
         */
        boolean overlaps(Rect other) {
            return x < other.right()
                    && right() > other.x
                    && y < other.bottom()
                    && bottom() > other.y;
        }

        /**
         * Right and bottom edges may equal the screen size.
         */
        boolean inside(int screenWidth, int screenHeight) {
            return x >= 0 && y >= 0 && right() <= screenWidth && bottom() <= screenHeight;
        }
    }
}
