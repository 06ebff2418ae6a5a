// Stand-in for Minecraft's ResourcePackManager (class_3283): the packs a world has enabled.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_3283 {
    private final List<class_3288> enabled;

    public class_3283(List<class_3288> enabled) {
        this.enabled = List.copyOf(enabled);
    }

    public Collection<class_3288> method_14444() {
        return enabled;
    }
}
