// Stand-in for Minecraft's PlacedFeature (class_6796): a feature placed during decoration.
package net.minecraft;

public final class class_6796 {
    private final String name;

    class_6796(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Placed " + name;
    }
}
