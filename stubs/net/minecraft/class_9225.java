// Stand-in for Minecraft's VersionedIdentifier (class_9225): a known pack's namespace, id and version.
package net.minecraft;

public record class_9225(String comp_2334, String comp_2335, String comp_2336) {
}
