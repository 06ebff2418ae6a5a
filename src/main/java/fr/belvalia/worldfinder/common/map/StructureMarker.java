package fr.belvalia.worldfinder.common.map;

/**
 * A structure found on the map.
 *
 * @param structureId preset or add-on target id the marker belongs to
 * @param label name shown for the marker
 * @param blockY height of the structure, {@code null} when unknown
 */
public record StructureMarker(String structureId, String label, MapPosition position, Integer blockY) {
}
