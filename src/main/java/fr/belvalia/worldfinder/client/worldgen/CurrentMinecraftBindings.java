/*
 * Picks the bindings implementation by exact runtime version name, using MinecraftBindings1211
 * only for "1.21.1" and MinecraftBindings1212 for any other name, and creates it once reflectively
 * through its no-argument constructor at class initialization. A class that cannot be found,
 * constructed or accessed becomes an IllegalStateException naming the version, which fails this
 * class's initialization.
 */
package fr.belvalia.worldfinder.client.worldgen;

/** Reflective client boundary that loads the one Minecraft binding matching the running version. */
public final class CurrentMinecraftBindings {
    private static final MinecraftBindings INSTANCE = create();

    private CurrentMinecraftBindings() {
    }

    public static MinecraftBindings instance() {
        return INSTANCE;
    }

    private static MinecraftBindings create() {
        final var runtimeVersion = MinecraftVersionCompat.currentVersionName();
        final var implementation = "1.21.1".equals(runtimeVersion)
                ? "fr.belvalia.worldfinder.client.worldgen.MinecraftBindings1211"
                : "fr.belvalia.worldfinder.client.worldgen.MinecraftBindings1212";
        try {
            return Class.forName(implementation, true, CurrentMinecraftBindings.class.getClassLoader())
                    .asSubclass(MinecraftBindings.class)
                    .getDeclaredConstructor()
                    .newInstance();
        } catch (final ReflectiveOperationException failure) {
            throw new IllegalStateException(
                    "Missing native worldgen bindings for Minecraft " + runtimeVersion, failure);
        }
    }
}
