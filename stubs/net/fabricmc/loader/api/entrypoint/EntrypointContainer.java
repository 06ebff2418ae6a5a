// Stand-in for Fabric Loader's EntrypointContainer: one entrypoint of a mod and the mod that declares it.
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public interface EntrypointContainer<T> {
    T getEntrypoint();

    ModContainer getProvider();

    String getDefinition();
}
