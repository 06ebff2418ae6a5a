/*
 * Checks StructureMarkerClusterer on hand-placed markers: cluster groups markers lying within a
 * radius into clusters centred on their mean, and declutter merges nearby clusters at a wider
 * distance without losing markers.
 */
package fr.belvalia.worldfinder.common.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class StructureMarkerClustererTest {
	private static StructureMarker marker(String id, int x, int z) {
		return new StructureMarker(id, id, new MapPosition(x, z), null);
	}

	@Test
	void markersWithinTheRadiusShareAClusterCenteredOnTheirMean() {
		StructureMarker a = marker("a", 0, 0);
		StructureMarker b = marker("b", 20, 10);
		StructureMarker far = marker("far", 100, 0);
		// a and b lie sqrt(400 + 100) ≈ 22.4 apart, under 24, so they share a cluster at the mean
		// (10, 5), while far, 100 away, stands alone at (100, 0).
		List<StructureMarkerClusterer.Cluster> clusters = StructureMarkerClusterer.cluster(List.of(a, far, b), 24.0);
		assertEquals(List.of(new StructureMarkerClusterer.Cluster(List.of(a, b), 10.0, 5.0),
				new StructureMarkerClusterer.Cluster(List.of(far), 100.0, 0.0)), clusters);
	}

	@Test
	void aMarkerJoinsTheNearestAnchorNotTheFirst() {
		StructureMarker left = marker("left", 0, 0);
		StructureMarker right = marker("right", 40, 0);
		StructureMarker between = marker("between", 30, 0);
		List<StructureMarkerClusterer.Cluster> clusters = StructureMarkerClusterer.cluster(
				List.of(left, right, between), 35.0);
		assertEquals(List.of(List.of(left), List.of(right, between)),
				clusters.stream().map(StructureMarkerClusterer.Cluster::markers).toList());
	}

	@Test
	void declutterMergesCloseClustersAndKeepsEveryMarker() {
		List<StructureMarkerClusterer.Cluster> clusters = StructureMarkerClusterer.cluster(List.of(
				marker("a", 0, 0), marker("b", 30, 0), marker("c", 60, 0), marker("d", 500, 0)), 10.0);
		// At radius 10 each marker is its own cluster; at 320 the ones at 0, 30 and 60 merge into
		// one centred at x 30, and d at 500 stays alone.
		List<StructureMarkerClusterer.Cluster> decluttered = StructureMarkerClusterer.declutter(clusters, 320.0);
		assertEquals(List.of(3, 1), decluttered.stream().map(cluster -> cluster.markers().size()).toList());
		assertEquals(30.0, decluttered.getFirst().centerX());
	}
}
