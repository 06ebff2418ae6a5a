// Stand-in for Minecraft's EndCityGenerator (class_3342): end city pieces.
package net.minecraft;

public final class class_3342 {
    private class_3342() {
    }

    public static class class_3343 extends class_3470 {
        public class_3343(class_3485 templateManager, class_2960 templateId, class_3341 boundingBox, class_2350 facing) {
            super(templateManager, templateId, boundingBox, facing);
        }
    }
}
