// Stand-in for Minecraft's MinecraftServer: the integrated server of a vanilla world, with its own thread.
package net.minecraft.server;

import com.mojang.datafixers.DataFixer;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_32;
import net.minecraft.class_3218;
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

public class MinecraftServer {
    public final class_32.class_5143 field_23784;
    private final Map<class_5321<class_1937>, class_3218> levels = new HashMap<>();
    private final class_3283 dataPacks;
    private final class_6861 resources;
    private final class_5455 registries = class_5455.method_40302(class_7923.field_41167);
    private final class_5219 saveProperties = new class_5219();
    private final ExecutorService thread;
    private volatile Thread serverThread;

    /** A vanilla "normal" world of the given seed, with the vanilla data pack enabled. */
    public MinecraftServer(long seed) {
        class_7225.class_7874 lookup = class_7887.method_46817();
        class_7723 dimensions = lookup.method_46762(class_7924.field_41250).method_46747(class_5317.field_25050)
                .comp_349().method_45546();
        levels.put(class_1937.field_25179, new class_3218(class_1937.field_25179, dimensions.method_45514(class_5363.field_25412).orElseThrow(), seed));
        levels.put(class_1937.field_25180, new class_3218(class_1937.field_25180, dimensions.method_45514(class_5363.field_25413).orElseThrow(), seed));
        levels.put(class_1937.field_25181, new class_3218(class_1937.field_25181, dimensions.method_45514(class_5363.field_25414).orElseThrow(), seed));
        class_9224 vanilla = new class_9224("vanilla", class_2561.method_43470("Vanilla"), class_5352.field_25348, Optional.of(class_7678.field_49033));
        dataPacks = new class_3283(List.of(new class_3288(vanilla,
                () -> new class_7665().method_45197().method_45206("minecraft").method_45210(vanilla))));
        resources = new class_6861(class_3264.field_14190, List.of(new class_7665().method_45197().method_45206("minecraft").method_45210(vanilla)));
        field_23784 = new class_32.class_5143(Path.of("saves", "world"));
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
}
