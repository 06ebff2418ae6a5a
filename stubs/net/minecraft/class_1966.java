// Stand-in for Minecraft's BiomeSource (class_1966): picks the biome at a position.
package net.minecraft;

import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public abstract class class_1966 {
    protected final List<class_6880<class_1959>> biomes;

    /** The source's biomes, looked up by their vanilla paths. */
    protected class_1966(class_7225.class_7226<class_1959> lookup, List<String> paths) {
        this.biomes = holders(lookup, paths);
    }

    /** The biomes of the given vanilla paths, in their order. */
    static List<class_6880<class_1959>> holders(class_7225.class_7226<class_1959> lookup, Collection<String> paths) {
        return paths.stream().map(path -> lookup.method_46747(class_7887.key(class_7924.field_41236, path))).toList();
    }

    /** The biome at a biome-coordinate (4-block) position. */
    public abstract class_6880<class_1959> method_38109(int biomeX, int biomeY, int biomeZ, class_6544.class_6552 noise);

    public Set<class_6880<class_1959>> method_28443() {
        return new LinkedHashSet<>(biomes);
    }

    /** A random matching biome position within radius blocks, searched every 4 blocks, or null. */
    public Pair<class_2338, class_6880<class_1959>> method_8762(int x, int y, int z, int radius,
            Predicate<class_6880<class_1959>> predicate, class_5819 random, class_6544.class_6552 noise) {
        int biomeY = class_5742.method_33100(y);
        int range = class_5742.method_33100(radius);
        Pair<class_2338, class_6880<class_1959>> found = null;
        int matches = 0;
        for (int dz = -range; dz <= range; dz++) {
            for (int dx = -range; dx <= range; dx++) {
                int biomeX = class_5742.method_33100(x) + dx;
                int biomeZ = class_5742.method_33100(z) + dz;
                class_6880<class_1959> biome = method_38109(biomeX, biomeY, biomeZ, noise);
                if (predicate.test(biome) && random.method_43048(++matches) == 0) {
                    found = Pair.of(new class_2338(class_5742.method_33101(biomeX), y, class_5742.method_33101(biomeZ)), biome);
                }
            }
        }
        return found;
    }
}
