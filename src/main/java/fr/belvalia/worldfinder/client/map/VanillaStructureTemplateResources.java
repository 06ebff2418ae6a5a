/*
 * Opens the structure templates bundled with the client as a one-pack resource manager, with
 * template storage under a working directory, and wraps the template manager in a
 * StructureTemplateEpoch. open creates a directory it owns and deletes it on close or on failure,
 * while openAt uses a caller's directory and leaves it in place. After close, epoch() reports
 * StructureTemplateEpoch.none() instead of the closed resources.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.client.worldgen.MinecraftBindings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.class_2561;
import net.minecraft.class_32;
import net.minecraft.class_3264;
import net.minecraft.class_3268;
import net.minecraft.class_3485;
import net.minecraft.class_5352;
import net.minecraft.class_6861;
import net.minecraft.class_7665;
import net.minecraft.class_9224;

/**
 * Supplies the structure templates that Minecraft ships with its client.
 *
 * <p>The templates are read from a private resource snapshot of the bundled
 * vanilla pack, with template storage in a temporary directory that is removed
 * on close when this instance created it.</p>
 */
final class VanillaStructureTemplateResources implements AutoCloseable {
    /**
     * Names the owned directories and also acts as a guard: deletion only touches directories
     * whose name starts with it.
     */
    private static final String TEMPORARY_PREFIX = "worldfinder-vanilla-structures-";

    private final Path temporaryRoot;
    private final boolean deleteTemporaryRoot;
    private final class_6861 resources;
    private final class_32.class_5143 storageAccess;
    private final StructureTemplateEpoch epoch;
    /**
     * Set by close and never cleared; epoch() checks it.
     */
    private boolean closed;

    private VanillaStructureTemplateResources(
            Path temporaryRoot,
            boolean deleteTemporaryRoot,
            class_6861 resources,
            class_32.class_5143 storageAccess,
            StructureTemplateEpoch epoch
    ) {
        this.temporaryRoot = temporaryRoot;
        this.deleteTemporaryRoot = deleteTemporaryRoot;
        this.resources = resources;
        this.storageAccess = storageAccess;
        this.epoch = epoch;
    }

    /**
     * If building the resources fails, the freshly created directory is removed before the failure
     * is rethrown, so a failed open leaves nothing behind in the system temporary area.
     */
    static VanillaStructureTemplateResources open(MinecraftBindings bindings) throws IOException {
        Path root = Files.createTempDirectory(TEMPORARY_PREFIX).toAbsolutePath().normalize();
        try {
            return open(bindings, root, true);
        } catch (IOException | RuntimeException failure) {
            deleteOwnedTemporaryRoot(root);
            throw failure;
        }
    }

    /**
     * The caller keeps ownership of this directory, and close never deletes it.
     */
    static VanillaStructureTemplateResources openAt(
            MinecraftBindings bindings, Path temporaryRoot
    ) throws IOException {
        return open(bindings, temporaryRoot.toAbsolutePath().normalize(), false);
    }

    private static VanillaStructureTemplateResources open(
            MinecraftBindings bindings, Path temporaryRoot, boolean deleteTemporaryRoot
    ) throws IOException {
        Objects.requireNonNull(bindings, "bindings");
        Objects.requireNonNull(temporaryRoot, "temporaryRoot");
        // Creates the directory when openAt is given a path that does not exist yet; an existing
        // directory is accepted.
        Files.createDirectories(temporaryRoot);
        // The pack is limited to the "minecraft" namespace.
        class_3268 vanillaPack = new class_7665().method_45197()
                .method_45206(new String[]{"minecraft"})
                .method_45210(new class_9224(
                        "worldfinder-vanilla",
                        class_2561.method_43470("WorldFinder bundled vanilla templates"),
                        class_5352.field_25348,
                        Optional.empty()
                ));
        class_6861 resources = new class_6861(class_3264.field_14190, List.of(vanillaPack));
        // Stays null until storage opens, so the catch below knows whether there is a storage
        // access to close.
        class_32.class_5143 storageAccess = null;
        try {
            class_32 storage = class_32.method_26999(temporaryRoot);
            storageAccess = storage.method_27002("templates");
            class_3485 templateManager = bindings.createVanillaStructureTemplateManager(
                    resources, storageAccess
            );
            StructureTemplateEpoch epoch = StructureTemplateEpoch.vanilla(resources, templateManager);
            return new VanillaStructureTemplateResources(
                    temporaryRoot, deleteTemporaryRoot, resources, storageAccess, epoch
            );
        } catch (IOException | RuntimeException failure) {
            // Closes in reverse order of opening, storage access first. closeQuietly keeps a
            // cleanup error from replacing the original failure.
            closeQuietly(storageAccess);
            resources.close();
            throw failure;
        }
    }

    StructureTemplateEpoch epoch() {
        // Callers that ask after close get none rather than an epoch backed by closed resources.
        return closed ? StructureTemplateEpoch.none() : epoch;
    }

    @Override
    public synchronized void close() {
        // Repeated close calls return at once, so storage and resources are closed exactly once.
        if (closed) return;
        closed = true;
        closeQuietly(storageAccess);
        resources.close();
        if (deleteTemporaryRoot) {
            deleteOwnedTemporaryRoot(temporaryRoot);
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
            // Resource cleanup must not hide the original local cause.
        }
    }

    private static void deleteOwnedTemporaryRoot(Path root) {
        // Two guards apply: the leaf name must carry the prefix, and the normalized path must lie
        // under java.io.tmpdir. Any other directory passed in is never walked.
        if (root == null || root.getFileName() == null
                || !root.getFileName().toString().startsWith(TEMPORARY_PREFIX)) return;
        Path normalized = root.toAbsolutePath().normalize();
        Path systemTemporary = Path.of(System.getProperty("java.io.tmpdir"))
                .toAbsolutePath().normalize();
        if (!normalized.startsWith(systemTemporary)) return;
        try (Stream<Path> paths = Files.walk(normalized)) {
            // Reverse path order lists children before their parents, so files inside
            // root/templates are deleted before that directory and root comes last. A single
            // failed delete is skipped and the walk continues.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ignored) {
                    // Temporary-file removal is best-effort.
                }
            });
        } catch (IOException ignored) {
            // Temporary-file removal is best-effort.
        }
    }
}
