// Stand-in for Minecraft's SystemToast (class_370): a title and a description.
package net.minecraft;

public class class_370 implements class_368 {
    private final class_2561 title;
    private final class_2561 description;

    /**
     * The type is ignored here, while the game's toast takes its display time from it.
     */
    public class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        return title.getString() + ": " + description.getString();
    }

    public static class class_9037 {
        public class_9037(long displayDuration) {
        }
    }
}
