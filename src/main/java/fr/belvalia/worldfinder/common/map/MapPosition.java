package fr.belvalia.worldfinder.common.map;

/** A position on a map plane expressed in absolute X/Z block coordinates. */
public record MapPosition(int blockX, int blockZ) {
}
