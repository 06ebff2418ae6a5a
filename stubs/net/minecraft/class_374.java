// Stand-in for Minecraft's ToastManager (class_374): keeps and prints the toasts added.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    private final List<class_368> toasts = new ArrayList<>();

    public synchronized void method_1999(class_368 toast) {
        toasts.add(toast);
        System.out.println("[Client] toast: " + toast);
    }

    public synchronized List<class_368> toasts() {
        return List.copyOf(toasts);
    }
}
