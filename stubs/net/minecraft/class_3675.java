// Stand-in for Minecraft's InputUtil (class_3675): key types and keys, the same keys the Mojang-named InputConstants describes.
package net.minecraft;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
    public static final class class_306 extends InputConstants.Key {
        private class_306(InputConstants.Type type, int value) {
            super(type, value);
        }

        public String method_1441() {
            return getName();
        }
    }

    public enum class_307 {
        field_1668(InputConstants.Type.KEYSYM), field_1671(InputConstants.Type.SCANCODE), field_1672(InputConstants.Type.MOUSE);

        private final InputConstants.Type type;
        private final Map<Integer, class_306> keys = new ConcurrentHashMap<>();

        class_307(InputConstants.Type type) {
            this.type = type;
        }

        /** One key object per type and code. */
        public class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, ignored -> new class_306(type, code));
        }

        /** The key of the same type and code as a Mojang-named key. */
        public static class_306 of(InputConstants.Key key) {
            return values()[key.getType().ordinal()].method_1447(key.getValue());
        }
    }
}
