// Stand-in for Minecraft's Text (class_2561), with only the members this project calls.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(new class_7417.Literal(text));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args));
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    class_7417 method_10851();

    java.util.List<class_2561> method_10855();

    class_2583 method_10866();

    /** The content's text followed by every sibling's. */
    default String getString() {
        StringBuilder text = new StringBuilder(method_10851().text());
        method_10855().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    /** Same content and style, with a new list holding the same siblings. */
    default class_5250 method_27661() {
        class_5250 copy = new class_5250(method_10851()).method_10862(method_10866());
        method_10855().forEach(copy::method_10852);
        return copy;
    }
}
