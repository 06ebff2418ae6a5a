package fr.belvalia.worldfinder.common.map;

/** Map zoom to biome sample step, texture filtering and chunk grid spacing. */
public final class BiomeMapLevelOfDetail {
	/** Minecraft stores biomes per 4×4×4 cell, so finer sampling shows nothing new. */
	private static final int MIN_SAMPLE_STEP = 4;
	private static final int MAX_SAMPLE_STEP = 1 << 20;
	private static final int CHUNK_BLOCKS = 16;
	/** Grid lines stay at least this far apart on screen. */
	private static final int MIN_GRID_SPACING_PIXELS = 16;
	private static final int MAX_GRID_BLOCKS = 1 << 30;

	private BiomeMapLevelOfDetail() {
	}

	/**
	 * The smallest power of two, at least 4, whose step covers one screen pixel, so a tile sample is
	 * never finer than a pixel: 4 blocks per pixel gives 4, 5 gives 8, 0.5 gives 4.
	 */
	public static int sampleStep(double blocksPerPixel) {
		int step = MIN_SAMPLE_STEP;
		while (step < blocksPerPixel && step < MAX_SAMPLE_STEP) {
			step *= 2;
		}
		return step;
	}

	/**
	 * Steps of 4 hold exact biome cells and keep hard edges; coarser steps only approximate the
	 * biomes between their samples, so they are smoothed.
	 */
	public static boolean useLinearFiltering(int sampleStep) {
		return sampleStep > MIN_SAMPLE_STEP;
	}

	/**
	 * Chunk-aligned grid spacing: 16 blocks (one chunk), doubled until lines are 16 pixels apart. At
	 * 1 block per pixel it is 16, at 4 it is 64.
	 */
	public static int gridStepBlocks(double blocksPerPixel) {
		int blocks = CHUNK_BLOCKS;
		while (blocks / blocksPerPixel < MIN_GRID_SPACING_PIXELS && blocks < MAX_GRID_BLOCKS) {
			blocks *= 2;
		}
		return blocks;
	}
}
