// Stand-in for Minecraft's ResourceManager (class_3300): finds data files across packs.
package net.minecraft;

import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public interface class_3300 {
    /** Every file under the folder whose id passes the filter, with its content; later packs win. */
    Map<class_2960, Supplier<String>> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);
}
