/*
 * Tests that MapViewport.zoomAt keeps the world point under the anchor pixel fixed and clamps the
 * scale.
 */
package fr.belvalia.worldfinder.common.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MapViewportTest {
	@Test
	void zoomKeepsTheBlockUnderTheAnchor() {
		MapViewport viewport = new MapViewport(100.0, 20.0, 4.0);
		// The scale goes from 4 to 2, and the point 30 pixels right of centre stays at 100 + 30 ×
		// 4 = 220 before and after.
		MapViewport zoomed = viewport.zoomAt(0.5, 30.0, -10.0);
		assertEquals(2.0, zoomed.blocksPerPixel());
		assertEquals(100.0 + 30.0 * 4.0, zoomed.centerX() + 30.0 * zoomed.blocksPerPixel(), 1e-9);
		assertEquals(20.0 - 10.0 * 4.0, zoomed.centerZ() - 10.0 * zoomed.blocksPerPixel(), 1e-9);
	}

	@Test
	void zoomStopsAtTheLimitsAndStepsAreReversible() {
		MapViewport viewport = new MapViewport(0.0, 0.0, 4.0);
		// 0.8 × 1.25 = 1, so one step in and one step out restore 4.0.
		assertEquals(4.0, viewport.zoomAt(0.8, 5.0, 5.0).zoomAt(1.25, 5.0, 5.0).blocksPerPixel(), 1e-12);
		MapViewport in = viewport;
		MapViewport out = viewport;
		for (int step = 0; step < 200; step++) {
			in = in.zoomAt(0.8, 0.0, 0.0);
			out = out.zoomAt(1.25, 0.0, 0.0);
		}
		// Two hundred steps are far more than needed to reach the clamps of 0.05 and 1024 blocks
		// per pixel.
		assertEquals(0.05, in.blocksPerPixel());
		assertEquals(1024.0, out.blocksPerPixel());
	}
}
