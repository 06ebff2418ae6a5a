package fr.belvalia.worldfinder.common.worldgen;

import java.util.List;

/**
 * Known shapes of the vanilla Overworld, as far as the biome map's height choices depend on them.
 */
public enum VanillaOverworldRevision {
    /** Y -64 to 320 with cave biomes underground, the Overworld since the 1.18 terrain update. */
    CAVES_AND_CLIFFS(new OverworldBiomeVerticalProfile(64, List.of(32, 0, -32), 0));

    private final OverworldBiomeVerticalProfile verticalProfile;

    VanillaOverworldRevision(OverworldBiomeVerticalProfile verticalProfile) {
        this.verticalProfile = verticalProfile;
    }

    public OverworldBiomeVerticalProfile verticalProfile() {
        return verticalProfile;
    }
}
