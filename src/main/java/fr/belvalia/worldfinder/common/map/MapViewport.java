package fr.belvalia.worldfinder.common.map;

/**
 * The part of a map plane on screen: the block at the map center and how many blocks one screen
 * pixel spans.
 */
public record MapViewport(double centerX, double centerZ, double blocksPerPixel) {
	private static final double MIN_BLOCKS_PER_PIXEL = 0.05;
	private static final double MAX_BLOCKS_PER_PIXEL = 1024.0;

	/**
	 * Moves the map with the pointer: content follows a drag, so dragging right by 10 pixels at 4
	 * blocks per pixel moves the center 40 blocks towards negative X.
	 */
	public MapViewport pan(double deltaPixelsX, double deltaPixelsZ) {
		return new MapViewport(centerX - deltaPixelsX * blocksPerPixel, centerZ - deltaPixelsZ * blocksPerPixel,
				blocksPerPixel);
	}

	/**
	 * Multiplies blocks per pixel by the factor, clamped to the zoom range, while the block under the
	 * anchor (pixels from the map center) stays under it.
	 */
	public MapViewport zoomAt(double factor, double anchorPixelsX, double anchorPixelsZ) {
		double zoomed = Math.clamp(blocksPerPixel * factor, MIN_BLOCKS_PER_PIXEL, MAX_BLOCKS_PER_PIXEL);
		double anchorX = centerX + anchorPixelsX * blocksPerPixel;
		double anchorZ = centerZ + anchorPixelsZ * blocksPerPixel;
		return new MapViewport(anchorX - anchorPixelsX * zoomed, anchorZ - anchorPixelsZ * zoomed, zoomed);
	}
}
