// Stand-in for Minecraft's Style (class_2583): immutable text style with click and hover events.
package net.minecraft;

public record class_2583(class_2558 method_10970, class_2568 method_10969, boolean method_10984) {
    public static final class_2583 field_24360 = new class_2583(null, null, false);

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(clickEvent, method_10969, method_10984);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(method_10970, hoverEvent, method_10984);
    }

    public class_2583 method_30938(Boolean underline) {
        return new class_2583(method_10970, method_10969, underline);
    }
}
