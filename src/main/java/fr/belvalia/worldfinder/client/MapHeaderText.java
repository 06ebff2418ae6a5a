package fr.belvalia.worldfinder.client;

/** Text of the map header: the dimension, then the vertical mode and the biome when present. */
final class MapHeaderText {
    private static final String SEPARATOR = " \u00b7 ";

    private MapHeaderText() {
    }

    /** A null verticalMode or biomeName leaves its part out. */
    static String compose(String dimensionName, String verticalMode, String biomeName) {
        StringBuilder text = new StringBuilder(dimensionName);
        if (verticalMode != null) {
            text.append(SEPARATOR).append(verticalMode);
        }
        if (biomeName != null) {
            text.append(SEPARATOR).append(biomeName);
        }
        return text.toString();
    }
}
