// Stand-in for Minecraft's PlacedFeatureIndexer (class_7510): orders the features of every step across biomes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class class_7510 {
    private class_7510() {
    }

    /** Per step, every distinct feature in the order the biomes list them. */
    public static <T> List<class_6827> method_44210(List<T> biomes, Function<T, List<class_6885<class_6796>>> features,
            boolean listInvolvedBiomesOnCycle) {
        List<class_6827> steps = new ArrayList<>();
        for (T biome : biomes) {
            List<class_6885<class_6796>> biomeSteps = features.apply(biome);
            for (int step = 0; step < biomeSteps.size(); step++) {
                while (steps.size() <= step) {
                    steps.add(new class_6827(new ArrayList<>()));
                }
                List<class_6796> ordered = steps.get(step).comp_303();
                biomeSteps.get(step).method_40239().map(class_6880::comp_349)
                        .filter(feature -> !ordered.contains(feature)).forEach(ordered::add);
            }
        }
        return steps;
    }

    public record class_6827(List<class_6796> comp_303) {
    }
}
