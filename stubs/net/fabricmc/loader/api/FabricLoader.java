// Stand-in for Fabric Loader's FabricLoader: the mods of every fabric.mod.json on the class path, the ids the host declares, and their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final ClassLoader classLoader = FabricLoader.class.getClassLoader();
    private final Map<String, JsonObject> mods = readMods(classLoader);
    private final Set<String> declaredMods = ConcurrentHashMap.newKeySet();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host side: counts a mod that has no fabric.mod.json on the class path (a map mod) as installed. */
    public void declareMod(String modId) {
        declaredMods.add(modId);
    }

    public boolean isModLoaded(String modId) {
        return mods.containsKey(modId) || declaredMods.contains(modId);
    }

    /** The entrypoints listed under key, mod by mod in class path order; each is created when asked for. */
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> containers = new ArrayList<>();
        mods.forEach((id, json) -> {
            JsonObject entrypoints = json.getAsJsonObject("entrypoints");
            // Only the plain string form of an entry is read here. Fabric Loader also takes
            // objects with an adapter and a value, and on those getAsString throws.
            JsonArray values = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
            if (values == null) {
                return;
            }
            ModContainer provider = () -> () -> id;
            for (JsonElement value : values) {
                containers.add(new Entrypoint<>(provider, value.getAsString(), type, classLoader));
            }
        });
        return Collections.unmodifiableList(containers);
    }

    private static Map<String, JsonObject> readMods(ClassLoader classLoader) {
        Map<String, JsonObject> mods = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // A second fabric.mod.json with an id already read is skipped here, where
                    // Fabric Loader stops with a duplicate-mod error.
                    mods.putIfAbsent(json.get("id").getAsString(), json);
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        return mods;
    }

    private record Entrypoint<T>(ModContainer getProvider, String getDefinition, Class<T> type, ClassLoader classLoader)
            implements EntrypointContainer<T> {
        @Override
        public T getEntrypoint() {
            try {
                // Each call builds a fresh instance through the no-argument constructor. Fabric
                // Loader keeps the instance it made and also accepts Class::field and
                // Class::method definitions.
                return type.cast(Class.forName(getDefinition, true, classLoader).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Could not create entrypoint " + getDefinition, failure);
            }
        }
    }
}
