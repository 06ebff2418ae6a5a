package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.client.MinecraftIdentifierCompat;
import fr.belvalia.worldfinder.client.worldgen.MinecraftBindings;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_3195;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_6908;
import net.minecraft.class_7058;

/**
 * Applies structure biome predicates through tag membership.
 *
 * <p>The vanilla biome tags are loaded once, and a runtime biome holder is
 * resolved to its registry key before it is looked up in those tags. Holder
 * sets without a tag are compared biome by biome.</p>
 */
final class VanillaStructureBiomeRules {
    /**
     * Keyed by tag id string. The values are biome registry keys, not runtime holders.
     */
    private final Map<String, Set<class_5321<class_1959>>> vanillaBiomeTags;

    VanillaStructureBiomeRules(MinecraftBindings bindings) {
        this.vanillaBiomeTags = Objects.requireNonNull(bindings, "bindings").loadVanillaBiomeTags();
    }

    boolean matches(class_6880<class_3195> structure, class_6880<class_1959> biome) {
        // Uses the structure's own allowed-biome holder set.
        return matches(structure.comp_349().method_41607(), biome);
    }

    /**
     * One ring-placed structure is checked against a fixed vanilla biome tag;
     * every other structure uses its own biome predicate.
     */
    boolean matchesRingPreferredBiome(class_6880<class_3195> structure, class_6880<class_1959> biome) {
        return structure.method_40225(class_7058.field_37178)
                ? matchesVanillaTag(class_6908.field_37395, biome)
                : matches(structure, biome);
    }

    boolean matchesVanillaTag(class_6862<class_1959> tag, class_6880<class_1959> biome) {
        // A biome holder without a registry key never matches a tag. A tag id absent from the
        // loaded table resolves to an empty set and also never matches.
        return biome.method_40230()
                .map(key -> vanillaBiomeTags
                        .getOrDefault(MinecraftIdentifierCompat.tagKeyId(tag), Set.of())
                        .contains(key))
                .orElse(false);
    }

    private boolean matches(class_6885<class_1959> allowedBiomes, class_6880<class_1959> biome) {
        // Tagged holder sets are checked against the loaded vanilla tag table, not against the
        // holder set's bound contents.
        Optional<class_6862<class_1959>> tag = allowedBiomes.method_45925();
        if (tag.isPresent()) {
            return matchesVanillaTag(tag.get(), biome);
        }
        return allowedBiomes.method_40239().anyMatch(candidate -> sameBiome(candidate, biome));
    }

    private static boolean sameBiome(class_6880<class_1959> left, class_6880<class_1959> right) {
        Optional<class_5321<class_1959>> leftKey = left.method_40230();
        Optional<class_5321<class_1959>> rightKey = right.method_40230();
        // When neither holder has a key, the biome values are compared by identity. When only one
        // has a key, the Optional comparison is always false.
        if (!leftKey.isPresent() && !rightKey.isPresent()) {
            return left.comp_349() == right.comp_349();
        }
        return leftKey.equals(rightKey);
    }
}
