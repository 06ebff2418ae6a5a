package fr.belvalia.worldfinder.common.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Groups structure markers that would overlap on screen. */
public final class StructureMarkerClusterer {
	private StructureMarkerClusterer() {
	}

	/**
	 * Walks the markers in order; each joins the cluster whose anchor (the position of its first
	 * marker) is nearest within radiusBlocks, or starts a new one. The result is deterministic for a
	 * given order, and every marker lands in exactly one cluster.
	 */
	public static List<Cluster> cluster(List<StructureMarker> markers, double radiusBlocks) {
		List<Cluster> singles = new ArrayList<>(markers.size());
		for (StructureMarker marker : markers) {
			singles.add(new Cluster(List.of(marker), marker.position().blockX(), marker.position().blockZ()));
		}
		return merge(singles, radiusBlocks);
	}

	/**
	 * Merges clusters whose centers lie within minDistanceBlocks of an earlier cluster's center, so
	 * badges keep that spacing on screen. No marker is dropped: merged clusters keep all markers.
	 */
	public static List<Cluster> declutter(List<Cluster> clusters, double minDistanceBlocks) {
		return merge(clusters, minDistanceBlocks);
	}

	private static List<Cluster> merge(List<Cluster> items, double radius) {
		// A grid of radius-sized cells: an anchor within the radius lies in one of the 3×3 cells
		// around the item, so each item checks only nearby groups.
		double cellSize = radius > 0.0 ? radius : 1.0;
		double radiusSquared = radius * radius;
		Map<Cell, List<Group>> grid = new HashMap<>();
		List<Group> groups = new ArrayList<>();
		for (Cluster item : items) {
			long cellX = (long) Math.floor(item.centerX() / cellSize);
			long cellZ = (long) Math.floor(item.centerZ() / cellSize);
			Group nearest = null;
			double nearestDistance = Double.POSITIVE_INFINITY;
			for (long dz = -1; dz <= 1; dz++) {
				for (long dx = -1; dx <= 1; dx++) {
					for (Group group : grid.getOrDefault(new Cell(cellX + dx, cellZ + dz), List.of())) {
						double deltaX = group.anchorX - item.centerX();
						double deltaZ = group.anchorZ - item.centerZ();
						double distance = deltaX * deltaX + deltaZ * deltaZ;
						// Equal distances go to the older group, whatever order the cells are read in.
						if (distance <= radiusSquared && (distance < nearestDistance
								|| distance == nearestDistance && group.index < nearest.index)) {
							nearest = group;
							nearestDistance = distance;
						}
					}
				}
			}
			if (nearest == null) {
				nearest = new Group(groups.size(), item.centerX(), item.centerZ());
				groups.add(nearest);
				grid.computeIfAbsent(new Cell(cellX, cellZ), ignored -> new ArrayList<>()).add(nearest);
			}
			nearest.markers.addAll(item.markers());
		}
		List<Cluster> result = new ArrayList<>(groups.size());
		for (Group group : groups) {
			double sumX = 0.0;
			double sumZ = 0.0;
			for (StructureMarker marker : group.markers) {
				sumX += marker.position().blockX();
				sumZ += marker.position().blockZ();
			}
			result.add(new Cluster(group.markers, sumX / group.markers.size(), sumZ / group.markers.size()));
		}
		return List.copyOf(result);
	}

	/** Markers drawn as one badge, centered on the mean of their positions. */
	public record Cluster(List<StructureMarker> markers, double centerX, double centerZ) {
		public Cluster {
			markers = List.copyOf(markers);
		}
	}

	private record Cell(long x, long z) {
	}

	private static final class Group {
		private final int index;
		private final double anchorX;
		private final double anchorZ;
		private final List<StructureMarker> markers = new ArrayList<>();

		private Group(int index, double anchorX, double anchorZ) {
			this.index = index;
			this.anchorX = anchorX;
			this.anchorZ = anchorZ;
		}
	}
}
