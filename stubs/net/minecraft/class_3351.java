// Stand-in for Minecraft's IglooGenerator (class_3351): igloo pieces.
package net.minecraft;

public final class class_3351 {
    private class_3351() {
    }

    public static class class_3352 extends class_3470 {
        /**
         * Takes a ready box; Minecraft derives it from the template.
         */
        public class_3352(class_3485 templateManager, class_2960 templateId, class_3341 boundingBox, class_2350 facing) {
            super(templateManager, templateId, boundingBox, facing);
        }
    }
}
