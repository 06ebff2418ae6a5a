/*
 * Chooses between two implementation class names by the running Minecraft version and instantiates
 * the chosen one by reflection, typed as the given contract.
 */
package fr.belvalia.worldfinder.client;

import net.minecraft.SharedConstants;

/** Loads, by class name, the bridge implementation matching the running Minecraft minor version. */
public final class MinecraftMinorBridgeSelector {
    private MinecraftMinorBridgeSelector() {}

    public static <T> T load(
            Class<T> contract, String minecraft1211Implementation, String minecraft1212Implementation
    ) {
        SharedConstants.tryDetectVersion();
        String runtimeVersion = SharedConstants.getCurrentVersion().getName();
        // Only an exact "1.21.1" selects the first name; every other version string, including
        // unknown ones, gets the second.
        String implementation = "1.21.1".equals(runtimeVersion)
                ? minecraft1211Implementation
                : minecraft1212Implementation;
        try {
            // The class is loaded and initialized through the contract's class loader and needs an
            // accessible no-argument constructor. A class that does not implement the contract
            // fails in asSubclass with ClassCastException, which the catch below does not wrap.
            return Class.forName(implementation, true, contract.getClassLoader())
                    .asSubclass(contract)
                    .getDeclaredConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Missing Minecraft compatibility bridge for " + runtimeVersion, failure);
        }
    }
}
