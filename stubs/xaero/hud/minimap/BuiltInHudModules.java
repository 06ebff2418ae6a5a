// Stand-in for Xaero's Minimap BuiltInHudModules: the minimap module, whose session runs while the client is in a world.
package xaero.hud.minimap;

import net.minecraft.class_310;
import xaero.hud.minimap.module.MinimapSession;

public final class BuiltInHudModules {
    public static final Minimap MINIMAP = new Minimap();

    private BuiltInHudModules() {
    }

    public static final class Minimap {
        private final MinimapSession session = new MinimapSession();

        /** Null while the client is not in a world. */
        public MinimapSession getCurrentSession() {
            class_310 client = class_310.method_1551();
            return client == null || client.field_1687 == null ? null : session;
        }
    }
}
