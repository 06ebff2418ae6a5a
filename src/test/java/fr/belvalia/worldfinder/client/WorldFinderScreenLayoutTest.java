/*
 * Tests WorldFinderScreenLayout.calculate and ContextSubmenuGeometry.place with fixed numbers.
 * Widgets must stay on screen without overlapping at sizes from 320x240 to 1920x1080, and narrow
 * widths switch to a compact horizontal layout. A context submenu opens right or left, moves its
 * parent or shrinks, and the parent is clamped to the screen.
 */
package fr.belvalia.worldfinder.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.client.ContextSubmenuGeometry.Placement;
import fr.belvalia.worldfinder.client.ContextSubmenuGeometry.Side;
import fr.belvalia.worldfinder.client.WorldFinderScreenLayout.Layout;
import fr.belvalia.worldfinder.client.WorldFinderScreenLayout.Rect;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class WorldFinderScreenLayoutTest {
    @ParameterizedTest
    @CsvSource({"320,240", "425,200", "426,240", "854,480", "1920,1080"})
    void widgetsStayOnScreenWithoutOverlapping(int width, int height) {
        Layout layout = WorldFinderScreenLayout.calculate(width, height);
        List<Rect> widgets = List.of(layout.leftPanel(), layout.map(), layout.seed(), layout.overworld(),
                layout.nether(), layout.end(), layout.biomeToggle(), layout.structureToggle(),
                layout.chunkGridToggle(), layout.slimeToggle(), layout.center());
        // Every widget is checked against the screen, and each pair of widgets once for overlap.
        for (int i = 0; i < widgets.size(); i++) {
            assertTrue(widgets.get(i).inside(width, height), widgets.get(i) + " leaves the screen");
            for (int j = i + 1; j < widgets.size(); j++) {
                assertFalse(widgets.get(i).overlaps(widgets.get(j)), widgets.get(i) + " overlaps " + widgets.get(j));
            }
        }
        // The vertical layer control sits inside the left panel, so instead of the overlap test it
        // must lie wholly within that panel.
        Rect layer = layout.verticalLayer();
        Rect panel = layout.leftPanel();
        assertTrue(layer.x() >= panel.x() && layer.right() <= panel.right()
                && layer.y() >= panel.y() && layer.bottom() <= panel.bottom());
    }

    @Test
    void narrowScreensSwitchToProportionalWidths() {
        assertFalse(WorldFinderScreenLayout.calculate(426, 240).compactHorizontal());
        Layout compact = WorldFinderScreenLayout.calculate(400, 240);
        assertTrue(compact.compactHorizontal());
        assertEquals(96, compact.leftPanel().width());
        // The end button absorbs the rounding of the three-way split up to the right margin.
        assertEquals(400 - compact.margin(), compact.end().right());
    }

    @Test
    void submenuOpensRightWhenItFits() {
        // The numbers match screen width 320, margin 4, gap 2, parent x 150, parent width 100 and
        // submenu width 60. The right submenu starts at 150 + 100 + 2 = 252 and ends at 312,
        // within 320 - 4.
        assertEquals(new Placement(150, 252, 60, Side.RIGHT), ContextSubmenuGeometry.place(320, 4, 2, 150, 100, 60));
    }

    @Test
    void submenuOpensLeftWhenOnlyTheLeftHasRoom() {
        // On the right the submenu would end at 200 + 100 + 2 + 80 = 382, past 316. On the left it
        // starts at 200 - 2 - 80 = 118, which fits.
        assertEquals(new Placement(200, 118, 80, Side.LEFT), ContextSubmenuGeometry.place(320, 4, 2, 200, 100, 80));
    }

    @Test
    void parentMovesTheSmallerDistanceSoThePairFits() {
        // Right needs a shift of 100 - 84 = 16, left one of 136 - 100 = 36.
        assertEquals(new Placement(84, 186, 130, Side.RIGHT), ContextSubmenuGeometry.place(320, 4, 2, 100, 100, 130));
    }

    @Test
    void tooWideSubmenuShrinksToTheLargerSide() {
        // A 300-wide submenu fits neither side. The right offers 316 - (40 + 100 + 2) = 174 and
        // the left 40 - 2 - 4 = 34, so it shrinks to 174 on the right.
        assertEquals(new Placement(40, 142, 174, Side.RIGHT), ContextSubmenuGeometry.place(320, 4, 2, 40, 100, 300));
    }

    @Test
    void parentIsClampedIntoTheUsableSpan() {
        // A parent at x 500 is pulled back to 320 - 4 - 100 = 216 so that it ends at the right
        // margin.
        assertEquals(216, ContextSubmenuGeometry.place(320, 4, 2, 500, 100, 40).parentX());
    }
}
