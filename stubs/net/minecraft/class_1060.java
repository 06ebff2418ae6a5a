// Stand-in for Minecraft's TextureManager (class_1060): textures by id; others are read once from assets/<namespace>/<path> on the class path.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

public class class_1060 {
    private final Map<class_2960, class_1043> registered = new HashMap<>();
    private final Map<class_2960, Optional<BufferedImage>> shipped = new HashMap<>();

    public synchronized void method_4616(class_2960 id, class_1043 texture) {
        class_1043 previous = registered.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    public synchronized void method_4615(class_2960 id) {
        class_1043 texture = registered.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    public synchronized class_1043 registered(class_2960 id) {
        return registered.get(id);
    }

    /** A registered texture's texels, else the shipped image, else null (drawn as a placeholder). */
    public synchronized BufferedImage texels(class_2960 id) {
        class_1043 texture = registered.get(id);
        if (texture != null) {
            return texture.method_68004().texels();
        }
        // Unlike Minecraft, which loads through its resource manager and rereads on a resource
        // reload, the image comes from the class path, and the result, found or not, is cached for
        // good.
        return shipped.computeIfAbsent(id, key -> {
            try (InputStream in = class_1060.class.getClassLoader()
                    .getResourceAsStream("assets/" + key.method_12836() + "/" + key.method_12832())) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (java.io.IOException unreadable) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
