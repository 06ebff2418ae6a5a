// Stand-in for Minecraft's ClientWorld (class_638): the level the client shows, with its dimension and spawn.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> dimension, class_2338 spawn) {
        this.registryKey = dimension;
        this.spawnPos = spawn;
    }
}
