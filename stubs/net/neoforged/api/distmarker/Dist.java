// Stand-in for NeoForge's Dist: the side a @Mod class is loaded on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
