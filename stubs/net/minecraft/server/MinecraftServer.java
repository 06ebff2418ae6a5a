// Stand-in for Minecraft's MinecraftServer: the integrated server of a vanilla world and its data packs, with its own thread.
package net.minecraft.server;

import com.mojang.datafixers.DataFixer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_3300;
import net.minecraft.class_3551;
import net.minecraft.class_5219;
import net.minecraft.class_5317;
import net.minecraft.class_5352;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_5321;
import net.minecraft.class_6861;
import net.minecraft.class_7225;
import net.minecraft.class_7665;
import net.minecraft.class_7678;
import net.minecraft.class_7723;
import net.minecraft.class_7887;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9224;

/**
 * MinecraftServer here is concrete and built straight from a seed and pack folders, with its
 * levels, packs and resources fixed in the constructor and nothing ever ticked or saved.
 * Minecraft's MinecraftServer is abstract and runs a tick loop on its server thread.
 */
public class MinecraftServer {
    public final class_32.class_5143 field_23784;
    private final Map<class_5321<class_1937>, class_3218> levels = new HashMap<>();
    private final class_3283 dataPacks;
    private final class_6861 resources;
    private final class_5455 registries = class_5455.method_40302(class_7923.field_41167);
    private final class_5219 saveProperties = new class_5219();
    private final ExecutorService thread;
    private volatile Thread serverThread;

    /** A vanilla "normal" world of the given seed, with the vanilla pack and then the world's data pack folders (files under data/<namespace>/) enabled. */
    public MinecraftServer(long seed, List<Path> dataPackFolders) {
        class_7225.class_7874 lookup = class_7887.method_46817();
        class_7723 dimensions = lookup.method_46762(class_7924.field_41250).method_46747(class_5317.field_25050)
                .comp_349().method_45546();
        levels.put(class_1937.field_25179, new class_3218(class_1937.field_25179, dimensions.method_45514(class_5363.field_25412).orElseThrow(), seed));
        levels.put(class_1937.field_25180, new class_3218(class_1937.field_25180, dimensions.method_45514(class_5363.field_25413).orElseThrow(), seed));
        levels.put(class_1937.field_25181, new class_3218(class_1937.field_25181, dimensions.method_45514(class_5363.field_25414).orElseThrow(), seed));
        class_9224 vanilla = new class_9224("vanilla", class_2561.method_43470("Vanilla"), class_5352.field_25348, Optional.of(class_7678.field_49033));
        List<class_3288> packs = new ArrayList<>(List.of(new class_3288(vanilla,
                () -> new class_7665().method_45197().method_45206("minecraft").method_45210(vanilla))));
        for (Path folder : dataPackFolders) {
            String name = folder.getFileName().toString();
            packs.add(new class_3288(new class_9224("file/" + name, class_2561.method_43470(name), class_5352.field_25348, Optional.empty()),
                    () -> new FolderPack(folder)));
        }
        dataPacks = new class_3283(packs);
        resources = new class_6861(class_3264.field_14190, packs.stream().map(class_3288::method_14458).toList());
        field_23784 = new class_32.class_5143(Path.of("saves", "world"));
        // The thread made here only runs tasks handed to method_5385, and serverThread is set only
        // when the executor first creates it. So method_18854 is false on every thread until the
        // first method_5385 call. Minecraft's server thread instead runs the game's tick loop from
        // the start.
        thread = Executors.newSingleThreadExecutor(task -> {
            Thread created = new Thread(task, "Server thread");
            created.setDaemon(true);
            serverThread = created;
            return created;
        });
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return levels.get(key);
    }

    public class_3218 method_30002() {
        return levels.get(class_1937.field_25179);
    }

    public class_3283 method_3836() {
        return dataPacks;
    }

    public class_3300 method_34864() {
        return resources;
    }

    public class_5455 method_30611() {
        return registries;
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public DataFixer method_3855() {
        return class_3551.method_15450();
    }

    public boolean method_18854() {
        return Thread.currentThread() == serverThread;
    }

    public <V> CompletableFuture<V> method_5385(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, thread);
    }

    /** A data pack folder: the namespaces under its data folder and their files. */
    private record FolderPack(Path folder) implements class_3262 {
        @Override
        public Set<String> method_14406(class_3264 type) {
            try (Stream<Path> namespaces = Files.list(folder.resolve("data"))) {
                return type == class_3264.field_14190 ? namespaces.map(path -> path.getFileName().toString()).collect(Collectors.toSet()) : Set.of();
            } catch (IOException unreadable) {
                throw new UncheckedIOException(unreadable);
            }
        }

        @Override
        public void method_14408(class_3264 type, String namespace, String prefix, BiConsumer<class_2960, Supplier<String>> consumer) {
            Path root = folder.resolve("data").resolve(namespace);
            if (type != class_3264.field_14190 || !Files.isDirectory(root.resolve(prefix))) {
                return;
            }
            try (Stream<Path> files = Files.walk(root.resolve(prefix))) {
                files.filter(Files::isRegularFile).sorted().forEach(file -> consumer.accept(
                        class_2960.method_60655(namespace, root.relativize(file).toString().replace(File.separatorChar, '/')), () -> {
                            try {
                                return Files.readString(file);
                            } catch (IOException unreadable) {
                                throw new UncheckedIOException(unreadable);
                            }
                        }));
            } catch (IOException unreadable) {
                throw new UncheckedIOException(unreadable);
            }
        }

        @Override
        public void close() {
        }
    }
}
