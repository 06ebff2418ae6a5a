// Stand-in for Minecraft's KeyBinding (class_304): a named key with its default, its bound key and its queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, List<class_304>> BY_KEY = new HashMap<>();
    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private final class_11900 category;
    private class_3675.class_306 boundKey;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
            BY_KEY.computeIfAbsent(boundKey, ignored -> new ArrayList<>()).add(this);
        }
    }

    public class_3675.class_306 method_1429() {
        return defaultKey;
    }

    public boolean method_1427() {
        return boundKey.equals(method_1429());
    }

    public String method_1428() {
        return boundKey.method_1441();
    }

    /** Rebinds the key; presses follow it after method_1426. */
    public void method_1422(class_3675.class_306 key) {
        boundKey = key;
    }

    /** Rebuilds the key-to-mapping lookup from every mapping's bound key. */
    public static void method_1426() {
        synchronized (ALL) {
            BY_KEY.clear();
            ALL.forEach(mapping -> BY_KEY.computeIfAbsent(mapping.boundKey, ignored -> new ArrayList<>()).add(mapping));
        }
    }

    /** Orders by category, in the order categories were created, then by translation key. */
    public int method_1430(class_304 other) {
        int byCategory = Integer.compare(category.order, other.category.order);
        return byCategory != 0 ? byCategory : translationKey.compareTo(other.translationKey);
    }

    /** Takes one queued press, if any. */
    public boolean method_1436() {
        synchronized (ALL) {
            if (timesPressed == 0) {
                return false;
            }
            timesPressed--;
            return true;
        }
    }

    /** Host side: a key went down, so each mapping bound to it queues a press. */
    public static void onKeyPressed(class_3675.class_306 key) {
        synchronized (ALL) {
            BY_KEY.getOrDefault(key, List.of()).forEach(mapping -> mapping.timesPressed++);
        }
    }

    /** A category of the key-binding screen, named by an id; each id can be created once. */
    public static final class class_11900 {
        private static final List<class_2960> CREATED = new ArrayList<>();
        private final class_2960 id;
        private final int order;

        private class_11900(class_2960 id, int order) {
            this.id = id;
            this.order = order;
        }

        public static class_11900 method_74698(class_2960 id) {
            synchronized (CREATED) {
                if (CREATED.contains(id)) {
                    throw new IllegalArgumentException("Category with id " + id + " already registered");
                }
                CREATED.add(id);
                return new class_11900(id, CREATED.size());
            }
        }

        public class_2960 id() {
            return id;
        }
    }
}
