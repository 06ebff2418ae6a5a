package fr.belvalia.worldfinder.api.world;

import java.util.Objects;

/**
 * A resolved grid of biome ids, row-major ({@code index = z * width + x}), with optional terrain
 * coverage (0 = void, 255 = terrain) per sample.
 */
public final class BiomeRegion {
	private final int width;
	private final int height;
	private final String[] biomeIds;
	private final byte[] terrainCoverage;
	private final TerrainCoverageResolution terrainCoverageResolution;

	/**
	 * Copies the arrays. {@code terrainCoverage} may be {@code null} when the resolver gives none.
	 */
	public BiomeRegion(int width, int height, String[] biomeIds, byte[] terrainCoverage,
			TerrainCoverageResolution terrainCoverageResolution) {
		if (width <= 0 || height <= 0 || biomeIds.length != width * height) {
			throw new IllegalArgumentException("Biome ids must fill the " + width + "x" + height + " region");
		}
		if (terrainCoverage != null && terrainCoverage.length != biomeIds.length) {
			throw new IllegalArgumentException("Terrain coverage must have one value per sample");
		}
		for (String biomeId : biomeIds) {
			Objects.requireNonNull(biomeId, "biomeId");
		}
		this.width = width;
		this.height = height;
		this.biomeIds = biomeIds.clone();
		this.terrainCoverage = terrainCoverage == null ? null : terrainCoverage.clone();
		this.terrainCoverageResolution = Objects.requireNonNull(terrainCoverageResolution, "terrainCoverageResolution");
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public String biomeIdAt(int x, int z) {
		Objects.checkIndex(x, width);
		Objects.checkIndex(z, height);
		return biomeIds[z * width + x];
	}

	/**
	 * A fresh copy on every call, or {@code null} without coverage.
	 */
	public byte[] copyTerrainCoverage() {
		return terrainCoverage == null ? null : terrainCoverage.clone();
	}

	public TerrainCoverageResolution terrainCoverageResolution() {
		return terrainCoverageResolution;
	}
}
