// Stand-in for Minecraft's World (class_1937), with only the members this project calls.
package net.minecraft;

public class class_1937 {
    /** The dimension key and the shared spawn, set by whoever makes the level. */
    protected class_5321<class_1937> registryKey;
    protected class_2338 spawnPos = new class_2338(0, 64, 0);

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public class_1937.RespawnData method_74854() {
        return new RespawnData(spawnPos);
    }

    /** The level's respawn data: where players spawn. */
    public record RespawnData(class_2338 method_74897) {
    }

    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_end"));
    /** The level's dimension type entry, set by whoever makes the level. */
    protected class_6880<class_2874> dimensionEntry;

    public class_6880<class_2874> method_40134() {
        return dimensionEntry;
    }
}
