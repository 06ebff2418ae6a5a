// Stand-in for Xaero's Minimap MinimapWorldManager: knows the world the player is in.
package xaero.hud.minimap.world;

public final class MinimapWorldManager {
    private final MinimapWorld currentWorld = new MinimapWorld();

    public MinimapWorld getCurrentWorld() {
        return currentWorld;
    }
}
