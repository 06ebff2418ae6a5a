/*
 * Enumerates the two mod loaders the platform layer distinguishes between.
 */
package fr.belvalia.worldfinder.common.platform;

public enum ModLoader {
    FABRIC,
    NEOFORGE;
}
