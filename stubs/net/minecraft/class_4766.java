// Stand-in for Minecraft's MultiNoiseBiomeSource (class_4766): biomes chosen from climate noise by a parameter list.
package net.minecraft;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class class_4766 extends class_1966 {
    private final class_6880<class_8197> parameters;
    private final Map<String, class_6880<class_1959>> byId;

    class_4766(class_6880<class_8197> parameters, class_7225.class_7226<class_1959> biomes) {
        super(biomes, parameters.comp_349().biomes());
        this.parameters = parameters;
        this.byId = method_28443().stream().collect(Collectors.toMap(
                holder -> holder.method_40237().method_29177().method_12832(), Function.identity()));
    }

    public class_6880<class_1959> method_38167(class_6544.class_6553 point) {
        // A name the map lacks gives null here, while the game's nearest-point search always
        // returns a biome.
        return byId.get(parameters.comp_349().biomeAt(point));
    }

    @Override
    public class_6880<class_1959> method_38109(int biomeX, int biomeY, int biomeZ, class_6544.class_6552 noise) {
        return method_38167(noise.method_40444(biomeX, biomeY, biomeZ));
    }

    public boolean method_38168(class_5321<class_8197> key) {
        return parameters.method_40225(key);
    }
}
