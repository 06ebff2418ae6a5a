// Stand-in for Minecraft's LevelStorage (class_32): a saves folder and sessions on its worlds.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_32 {
    private final Path savesDirectory;

    private class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    public static class_32 method_26999(Path savesDirectory) {
        return new class_32(savesDirectory);
    }

    /**
     * Only makes the folder here; Minecraft's session also takes a lock on it and closing releases
     * that lock.
     */
    public class_5143 method_27002(String directoryName) throws IOException {
        return new class_5143(Files.createDirectories(savesDirectory.resolve(directoryName)));
    }

    public static class class_5143 implements AutoCloseable {
        public class_5143(Path directory) {
        }

        @Override
        public void close() {
        }
    }
}
