// Stand-in for Minecraft's MutableText (class_5250), with only the members this project calls.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final java.util.List<class_2561> siblings = new java.util.ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    public class_5250(class_7417 content) {
        this.content = content;
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public java.util.List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** Adds a sibling after the existing ones. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        // Gives the plain string, where the game's text prints its content, style and siblings.
        return getString();
    }
}
