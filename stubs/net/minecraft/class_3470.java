// Stand-in for Minecraft's SimpleStructurePiece (class_3470): a piece placed from a structure template.
package net.minecraft;

public class class_3470 extends class_3443 {
    private final class_3499 template;

    public class_3470(class_3485 templateManager, class_2960 templateId, class_3341 boundingBox, class_2350 facing) {
        super(boundingBox, facing);
        this.template = templateManager.method_15091(templateId);
    }

    public class_3499 method_41624() {
        return template;
    }
}
