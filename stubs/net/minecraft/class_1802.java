// Stand-in for Minecraft's Items (class_1802): the items the screen names; ids unknown to the 1.21.3 mappings are the field names.
package net.minecraft;

public final class class_1802 {
    /**
     * Ids spelled as minecraft: plus the field name are this stub's own and name no item in
     * Minecraft, whose Items holds items registered under their real ids.
     */
    public static final class_1792 field_8251 = new class_1792("minecraft:field_8251");
    public static final class_1792 field_8543 = new class_1792("minecraft:field_8543");
    public static final class_1792 field_8463 = new class_1792("minecraft:field_8463");
    public static final class_1792 field_8449 = new class_1792("minecraft:field_8449");
    public static final class_1792 field_47315 = new class_1792("minecraft:field_47315");
    public static final class_1792 field_37525 = new class_1792("minecraft:sculk_catalyst");
    public static final class_1792 field_8045 = new class_1792("minecraft:field_8045");
    public static final class_1792 field_8552 = new class_1792("minecraft:chiseled_sandstone");
    public static final class_1792 field_20392 = new class_1792("minecraft:mossy_cobblestone");
    public static final class_1792 field_8533 = new class_1792("minecraft:field_8533");
    public static final class_1792 field_8106 = new class_1792("minecraft:chest");
    public static final class_1792 field_8399 = new class_1792("minecraft:field_8399");
    public static final class_1792 field_8288 = new class_1792("minecraft:field_8288");
    public static final class_1792 field_42716 = new class_1792("minecraft:field_42716");
    public static final class_1792 field_8729 = new class_1792("minecraft:field_8729");
    public static final class_1792 field_8606 = new class_1792("minecraft:field_8606");
    public static final class_1792 field_23837 = new class_1792("minecraft:polished_blackstone_bricks");
    public static final class_1792 field_8261 = new class_1792("minecraft:field_8261");
    public static final class_1792 field_8494 = new class_1792("minecraft:gold_block");
    public static final class_1792 field_23847 = new class_1792("minecraft:gilded_blackstone");
    public static final class_1792 field_20393 = new class_1792("minecraft:purpur_block");
    public static final class_1792 field_8833 = new class_1792("minecraft:field_8833");
    public static final class_1792 field_8301 = new class_1792("minecraft:field_8301");

    private class_1802() {
    }
}
