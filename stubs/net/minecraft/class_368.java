// Stand-in for Minecraft's Toast (class_368): something the toast manager shows.
package net.minecraft;

public interface class_368 {
}
