// Stand-in for Fabric Loader's ModMetadata: the mod id of a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

@FunctionalInterface
public interface ModMetadata {
    String getId();
}
