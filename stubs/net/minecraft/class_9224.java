// Stand-in for Minecraft's ResourcePackInfo (class_9224): a pack's id and known-pack id (its title and source are not kept).
package net.minecraft;

import java.util.Optional;

public record class_9224(String comp_2329, Optional<class_9225> comp_2332) {
    public class_9224(String comp_2329, class_2561 title, class_5352 source, Optional<class_9225> comp_2332) {
        this(comp_2329, comp_2332);
    }
}
