// Stand-in for Minecraft's DimensionOptionsRegistryHolder (class_7723): the level stems of a world.
package net.minecraft;

import java.util.Map;
import java.util.Optional;

public record class_7723(Map<class_5321<class_5363>, class_5363> dimensions) {
    public Optional<class_5363> method_45514(class_5321<class_5363> key) {
        return Optional.ofNullable(dimensions.get(key));
    }
}
