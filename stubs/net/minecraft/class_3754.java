// Stand-in for Minecraft's NoiseChunkGenerator (class_3754): terrain from the final density function.
package net.minecraft;

public class class_3754 extends class_2794 {
    private final class_6880<class_5284> settings;

    public class_3754(class_1966 biomeSource, class_6880<class_5284> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public class_6880<class_5284> method_41541() {
        return settings;
    }

    public boolean method_28548(class_5321<class_5284> key) {
        return settings.method_40225(key);
    }

    /** Scans down in 8-block steps to the first counted block, then up to its top. */
    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        class_5284 config = settings.comp_349();
        class_5309 shape = config.comp_474().method_42368(world);
        int bottom = shape.comp_173();
        int y = bottom + shape.comp_174() - 1;
        while (y >= bottom && !heightmap.method_16402().test(stateAt(config, noiseConfig, x, y, z))) {
            y -= 8;
        }
        if (y < bottom) {
            y = bottom - 1;
        }
        while (y + 1 < bottom + shape.comp_174() && heightmap.method_16402().test(stateAt(config, noiseConfig, x, y + 1, z))) {
            y++;
        }
        return y + 1;
    }

    static class_2680 stateAt(class_5284 config, class_7138 noiseConfig, int x, int y, int z) {
        // The game's generator also applies aquifers and ore veins here; this stub takes only the
        // default block where density is positive, else fluid below sea level, else air.
        if (noiseConfig.method_42370().comp_487().method_40464(new class_6910.class_6914(x, y, z)) > 0.0D) {
            return config.comp_475();
        }
        return y < config.comp_479() ? config.comp_476() : class_2246.field_10124.method_9564();
    }
}
