// Stand-in for Minecraft's StructureTemplateManager (class_3485): one (empty) template per id.
package net.minecraft;

import com.mojang.datafixers.DataFixer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3485 {
    private final Map<class_2960, class_3499> templates = new ConcurrentHashMap<>();

    public class_3485(class_3300 resourceManager, class_32.class_5143 session, DataFixer dataFixer,
            class_7225.class_7226<class_2248> blocks) {
    }

    /**
     * Always a blank template, kept per id; Minecraft's manager returns a stored template when one
     * exists.
     */
    public class_3499 method_15091(class_2960 id) {
        return templates.computeIfAbsent(id, class_3499::new);
    }
}
