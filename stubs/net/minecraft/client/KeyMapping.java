// Stand-in for Minecraft's KeyBinding under its Mojang name with NeoForge's additions (used by the NeoForge code): the same mapping as class_304.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping extends class_304 {
    /**
     * This stub drops the conflict context and getKeyModifier always gives NONE, while NeoForge's
     * KeyMapping keeps both for each mapping.
     */
    public KeyMapping(String name, KeyConflictContext conflictContext, InputConstants.Type type, int keyCode, class_304.class_11900 category) {
        super(name, class_3675.class_307.values()[type.ordinal()], keyCode, category);
    }

    public InputConstants.Key getDefaultKey() {
        return method_1429();
    }

    public boolean isDefault() {
        return method_1427();
    }

    public void setKey(InputConstants.Key key) {
        method_1422(class_3675.class_307.of(key));
    }

    public String saveString() {
        return method_1428();
    }

    public KeyModifier getKeyModifier() {
        return KeyModifier.NONE;
    }

    public KeyModifier getDefaultKeyModifier() {
        return KeyModifier.NONE;
    }

    public boolean consumeClick() {
        return method_1436();
    }

    public static void resetMapping() {
        method_1426();
    }
}
