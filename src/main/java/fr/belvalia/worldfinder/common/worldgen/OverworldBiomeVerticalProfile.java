package fr.belvalia.worldfinder.common.worldgen;

import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.common.map.BiomeVerticalSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * The heights the Overworld biome map can show: the surface, then fixed underground layers from
 * the highest to the lowest.
 *
 * @param nominalSurfaceY the Y that stands for the surface where a single level is needed
 * @param layerYs fixed underground layers, highest first
 * @param deepDarkMaxY highest layer deep enough for the deep dark
 */
public record OverworldBiomeVerticalProfile(int nominalSurfaceY, List<Integer> layerYs, int deepDarkMaxY) {
    private static final String DEEP_DARK = "minecraft:deep_dark";

    public OverworldBiomeVerticalProfile {
        layerYs = List.copyOf(layerYs);
    }

    /** Every selection of this profile in cycling order: the surface first. */
    public List<BiomeVerticalSelection> selections() {
        List<BiomeVerticalSelection> selections = new ArrayList<>(layerYs.size() + 1);
        selections.add(BiomeVerticalSelection.surface());
        for (int y : layerYs) {
            selections.add(BiomeVerticalSelection.fixedY(y));
        }
        return List.copyOf(selections);
    }

    public boolean contains(BiomeVerticalSelection selection) {
        return !selection.isFixedY() || layerYs.contains(selection.y());
    }

    public String displayName(BiomeVerticalSelection selection) {
        return selection.isFixedY() ? "Y " + selection.y() : "Surface";
    }

    /**
     * Surface biomes also fill the underground between caves, so they show on every layer. Cave
     * biomes need an underground layer, and the deep dark one at or below deepDarkMaxY.
     */
    public boolean isBiomeAvailable(String biomeId, BiomeSearchTarget.Layer layer,
            BiomeVerticalSelection selection) {
        if (layer == BiomeSearchTarget.Layer.SURFACE) {
            return true;
        }
        if (!selection.isFixedY() || !contains(selection)) {
            return false;
        }
        return !DEEP_DARK.equals(biomeId) || selection.y() <= deepDarkMaxY;
    }
}
