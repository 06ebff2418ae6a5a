package fr.belvalia.worldfinder.common.map;

import fr.belvalia.worldfinder.api.world.TerrainCoverageResolution;

import java.util.Objects;

/**
 * The samples of one biome tile, row-major (index = z × width + x): an ARGB color and a biome id
 * each, plus, for tiles that know it, how much terrain covers each sample (0 void to 255 solid).
 * The tile takes over the arrays it is given; the array getters return copies.
 */
public final class BiomeTile {
	private final BiomeTileKey key;
	private final int[] colors;
	private final String[] biomeIds;
	private final byte[] terrainCoverage;
	private final TerrainCoverageResolution terrainCoverageResolution;

	public BiomeTile(BiomeTileKey key, int[] colors, String[] biomeIds) {
		this(key, colors, biomeIds, null, TerrainCoverageResolution.UNKNOWN);
	}

	/** A null coverage array means the tile has no coverage. */
	public BiomeTile(BiomeTileKey key, int[] colors, String[] biomeIds, byte[] terrainCoverage,
			TerrainCoverageResolution terrainCoverageResolution) {
		this.key = Objects.requireNonNull(key, "key");
		this.colors = Objects.requireNonNull(colors, "colors");
		this.biomeIds = Objects.requireNonNull(biomeIds, "biomeIds");
		if (biomeIds.length != colors.length || terrainCoverage != null && terrainCoverage.length != colors.length) {
			throw new IllegalArgumentException("Biome tile arrays must have one entry per sample");
		}
		this.terrainCoverage = terrainCoverage;
		this.terrainCoverageResolution = Objects.requireNonNull(terrainCoverageResolution,
				"terrainCoverageResolution");
	}

	public BiomeTileKey key() {
		return key;
	}

	public int color(int index) {
		return colors[index];
	}

	public int[] colors() {
		return colors.clone();
	}

	public String biomeId(int index) {
		return biomeIds[index];
	}

	public String biomeId(int x, int z) {
		return biomeIds[index(x, z)];
	}

	public String[] biomeIds() {
		return biomeIds.clone();
	}

	public boolean hasTerrainCoverage() {
		return terrainCoverage != null;
	}

	/** Null when the tile has no coverage. */
	public byte[] terrainCoverage() {
		return terrainCoverage == null ? null : terrainCoverage.clone();
	}

	/** Coverage 0..255 of one sample; a tile without coverage counts as fully covered (255). */
	public int terrainCoverage(int index) {
		return terrainCoverage == null ? 255 : Byte.toUnsignedInt(terrainCoverage[index]);
	}

	public int terrainCoverage(int x, int z) {
		return terrainCoverage(index(x, z));
	}

	public TerrainCoverageResolution terrainCoverageResolution() {
		return terrainCoverageResolution;
	}

	private int index(int x, int z) {
		return z * key.tileSize() + x;
	}
}
