/*
 * Tests the key binding helpers. MinecraftKeyCategoryCompat turns translation-key categories into
 * namespaced ids, WorldFinderKeyBindingDefaults picks the default open key from the keyboard
 * layout, and WorldFinderKeyMapping applies that layout default only to a binding that is still
 * untouched, and only once.
 */
package fr.belvalia.worldfinder.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class WorldFinderKeyMappingTest {
    /**
     * The comma key, in the form resolveLayoutDefault and method_1422 take.
     */
    private static final class_3675.class_306 COMMA = class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_COMMA);

    @Test
    void keyCategoriesBecomeNamespacedIdsOnce() {
        assertEquals("worldfinder:controls", MinecraftKeyCategoryCompat.resolve("key.category.worldfinder.controls").id().toString());
        // After the key.category. prefix the first segment is the namespace and later dots become
        // slashes: test.a.b gives test:a/b.
        assertEquals("test:a/b", MinecraftKeyCategoryCompat.resolve("key.category.test.a.b").id().toString());
        // Equal category strings resolve to the same object.
        assertSame(MinecraftKeyCategoryCompat.resolve("key.category.test.a.b"), MinecraftKeyCategoryCompat.resolve("key.category.test.a.b"));
        // Rejected: a wrong prefix, an empty namespace, an empty or missing path, and upper case
        // with a space.
        for (String bad : new String[] {"key.categories.test.a", "key.category..a", "key.category.test.", "key.category.test", "key.category.Te st.a"}) {
            assertThrows(IllegalArgumentException.class, () -> MinecraftKeyCategoryCompat.resolve(bad), bad);
        }
    }

    @Test
    void frenchAzertyTakesTheCommaKeyAndOtherLayoutsM() {
        // In this layout the A key types q, the comma key types a semicolon, and the Q key's name
        // is padded and upper case, yet the comma key is still chosen.
        Map<Integer, String> azerty = Map.of(GLFW.GLFW_KEY_A, "q", GLFW.GLFW_KEY_Q, " A ", GLFW.GLFW_KEY_COMMA, ";");
        assertEquals(GLFW.GLFW_KEY_COMMA, WorldFinderKeyBindingDefaults.preferredOpenKeyCode(azerty::get));
        // When every key's name is just its own code as a character, the default falls back to M.
        assertEquals(GLFW.GLFW_KEY_M, WorldFinderKeyBindingDefaults.preferredOpenKeyCode(key -> Character.toString(key)));
        // The same layout gives M once the comma key has no name.
        assertEquals(GLFW.GLFW_KEY_M, WorldFinderKeyBindingDefaults.preferredOpenKeyCode(key -> key == GLFW.GLFW_KEY_COMMA ? null : azerty.get(key)));
    }

    @Test
    void layoutDefaultRebindsAnUntouchedKeyOnce() {
        WorldFinderKeyMapping mapping = new WorldFinderKeyMapping("key.test.untouched", "key.category.worldfinder.controls");
        // Before any layout is resolved the binding defaults to M.
        assertEquals("key.keyboard.m", mapping.method_1428());
        mapping.resolveLayoutDefault(COMMA);
        assertEquals("key.keyboard.comma", mapping.method_1428());
        assertTrue(mapping.method_1427());
        // A second resolve, here to J, changes nothing: the comma chosen first stays.
        mapping.resolveLayoutDefault(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_J));
        assertEquals(COMMA, mapping.method_1429());
        class_304.onKeyPressed(COMMA);
        // After one press of the comma key, the first method_1436 call returns true and the next
        // one false.
        assertTrue(mapping.method_1436());
        assertFalse(mapping.method_1436());
    }

    @Test
    void layoutDefaultKeepsAKeyTheUserChanged() {
        WorldFinderKeyMapping mapping = new WorldFinderKeyMapping("key.test.changed", "key.category.worldfinder.controls");
        // The user sets K before the layout default arrives, so the comma is ignored and
        // method_1427 reports false.
        mapping.method_1422(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_K));
        mapping.resolveLayoutDefault(COMMA);
        assertEquals("key.keyboard.k", mapping.method_1428());
        assertFalse(mapping.method_1427());
    }
}
