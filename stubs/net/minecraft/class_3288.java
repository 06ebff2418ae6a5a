// Stand-in for Minecraft's ResourcePackProfile (class_3288): a selectable pack and how to open it.
package net.minecraft;

import java.util.function.Supplier;

public class class_3288 {
    private final class_9224 info;
    private final Supplier<class_3262> opener;

    public class_3288(class_9224 info, Supplier<class_3262> opener) {
        this.info = info;
        this.opener = opener;
    }

    public String method_14463() {
        return info.comp_2329();
    }

    public class_9224 method_56933() {
        return info;
    }

    public class_3262 method_14458() {
        return opener.get();
    }
}
