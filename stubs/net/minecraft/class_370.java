// Stand-in for Minecraft's SystemToast (class_370): a title and a description shown for the type's duration.
package net.minecraft;

public class class_370 implements class_368 {
    private final class_9037 type;
    private final class_2561 title;
    private final class_2561 description;

    public class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public class_9037 type() {
        return type;
    }

    public class_2561 title() {
        return title;
    }

    public class_2561 description() {
        return description;
    }

    @Override
    public String toString() {
        return title.getString() + ": " + description.getString();
    }

    public static class class_9037 {
        private final long displayDuration;

        public class_9037(long displayDuration) {
            this.displayDuration = displayDuration;
        }

        public long displayDuration() {
            return displayDuration;
        }
    }
}
