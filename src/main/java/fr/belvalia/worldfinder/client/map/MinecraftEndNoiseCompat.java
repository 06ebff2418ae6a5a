package fr.belvalia.worldfinder.client.map;

import net.minecraft.class_5817;

/** Structure-beardifier singleton for isolated final-density terrain probes. */
final class MinecraftEndNoiseCompat {
    private MinecraftEndNoiseCompat() {
    }

    /**
     * Returns the shared field_61464 instance instead of creating one per probe.
     */
    static class_5817 emptyBeardifier() {
        return class_5817.field_61464;
    }
}
