// Stand-in for Minecraft's client main (net.minecraft.client.main.Main): starts the client under a Fabric or NeoForge stand-in and plays the typed commands of standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.JourneyMapPlugin;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.class_1937;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7924;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Main {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final Map<String, Integer> KEY_CODES = new HashMap<>();
    private static final Set<String> GUI_INPUT = Set.of("type", "click", "drag", "scroll");
    private static Minecraft client;
    private static boolean fabric;
    private static double mouseX;
    private static double mouseY;

    private Main() {
    }

    /** Options: --loader fabric|neoforge, --mods journeymap,xaerominimap,ftbchunks (the other mods installed). */
    public static void main(String[] args) throws Exception {
        start(args);
        // Minecraft's main opens a window and runs the game loop, but here the client only
        // advances on the commands read from standard input, until quit or the end of input.
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        System.exit(0);
    }

    /** Sets up the client and loads the mod; the tests start the client this way too. */
    public static void start(String... args) throws Exception {
        String loader = "fabric";
        Set<String> installed = new LinkedHashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--loader" -> loader = args[i + 1];
                case "--mods" -> installed.addAll(Arrays.asList(args[i + 1].split(",")));
                // Minecraft's main accepts many launcher options and only reports the unrecognized
                // ones, but here anything other than --loader and --mods throws. A trailing option
                // without a value is skipped, because options are read in pairs.
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        for (int code = 0; code < 400; code++) {
            String name = class_3675.class_307.field_1668.method_1447(code).method_1441();
            KEY_CODES.putIfAbsent(name.substring("key.keyboard.".length()), code);
        }
        client = new Minecraft(960, 540);
        fabric = loader.equals("fabric");
        if (!fabric && !loader.equals("neoforge")) {
            throw new IllegalArgumentException("Unknown loader " + loader);
        }
        if (fabric) {
            loadFabric(installed);
        } else {
            loadNeoForge(installed);
        }
        System.out.println("[Client] started under " + loader + (installed.isEmpty() ? "" : " with " + installed));
    }

    /** Every fabric.mod.json's client entrypoints; JourneyMap, when installed, starts its journeymap entrypoints. */
    private static void loadFabric(Set<String> installed) {
        FabricLoader loader = FabricLoader.getInstance();
        installed.forEach(loader::declareMod);
        for (EntrypointContainer<ClientModInitializer> entrypoint : loader.getEntrypointContainers("client", ClientModInitializer.class)) {
            entrypoint.getEntrypoint().onInitializeClient();
        }
        if (loader.isModLoaded("journeymap")) {
            for (EntrypointContainer<IClientPlugin> plugin : loader.getEntrypointContainers("journeymap", IClientPlugin.class)) {
                plugin.getEntrypoint().initialize(new IClientAPI() { });
            }
        }
    }

    /** The @Mod classes of each neoforge.mods.toml, built with the mod bus, then RegisterKeyMappingsEvent on that bus. */
    private static void loadNeoForge(Set<String> installed) throws Exception {
        ClassLoader classLoader = Main.class.getClassLoader();
        installed.forEach(ModList.get()::declareMod);
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> plugins = new ArrayList<>();
        // Each mod file's neoforge.mods.toml names its mods; its classes are scanned for @Mod, as FML does.
        for (URL toml : Collections.list(classLoader.getResources("META-INF/neoforge.mods.toml"))) {
            List<String> modIds = MOD_ID.matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8))
                    .results().map(result -> result.group(1)).toList();
            modIds.forEach(ModList.get()::declareMod);
            URI uri = toml.toURI();
            Path root = uri.getScheme().equals("jar")
                    ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                    : Path.of(uri).getParent().getParent();
            List<Class<?>> annotated = annotated(root, classLoader, Mod.class, JourneyMapPlugin.class);
            for (Class<?> modClass : annotated) {
                Mod mod = modClass.getAnnotation(Mod.class);
                if (mod != null && modIds.contains(mod.value()) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                    modClass.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
            annotated.stream().filter(type -> type.isAnnotationPresent(JourneyMapPlugin.class)).forEach(plugins::add);
        }
        modBus.post(new RegisterKeyMappingsEvent());
        if (ModList.get().isLoaded("journeymap")) {
            for (Class<?> plugin : plugins) {
                ((IClientPlugin) plugin.getDeclaredConstructor().newInstance()).initialize(new IClientAPI() { });
            }
        }
    }

    /** The classes of a mod file (jar or folder) that carry one of the annotations, in one pass over its files. */
    @SafeVarargs
    private static List<Class<?>> annotated(Path root, ClassLoader classLoader, Class<? extends Annotation>... annotations) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                // FML reads annotations by parsing class files, but this scan only searches the
                // raw bytes for the annotation's type descriptor. It then loads each hit without
                // initialising it and confirms the annotation by reflection.
                if (Arrays.stream(annotations).anyMatch(annotation -> bytes.contains("L" + annotation.getName().replace('.', '/') + ";"))) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, classLoader);
                    if (Arrays.stream(annotations).anyMatch(type::isAnnotationPresent)) {
                        classes.add(type);
                    }
                }
            }
        }
        return classes;
    }

    public static void run(BufferedReader input) throws Exception {
        class_437 shown = null;
        for (String line; (line = input.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            class_437 screen = client.field_1755;
            if (screen == null && GUI_INPUT.contains(words[0])) {
                continue; // without a screen, the cursor and typed text reach nothing here
            }
            // A trailing "shift" or "control" holds that modifier for this command's click or scroll.
            class_437.holdModifiers(line.endsWith(" shift") ? 1 : line.endsWith(" control") ? 2 : 0);
            switch (words[0]) {
                case "" -> { }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "key" -> {
                    int code = KEY_CODES.get(words[1].toLowerCase());
                    if (screen != null) {
                        screen.method_25404(code, 0, 0);
                    } else {
                        class_304.onKeyPressed(class_3675.class_307.field_1668.method_1447(code));
                    }
                }
                case "type" -> line.trim().substring(4).trim().chars().forEach(character -> screen.method_25400((char) character, 0));
                case "click" -> {
                    move(words);
                    int button = words.length > 3 && words[3].matches("\\d") ? Integer.parseInt(words[3]) : 0;
                    screen.method_25402(mouseX, mouseY, button);
                    screen.method_25406(mouseX, mouseY, button);
                }
                case "drag" -> {
                    // Left button down at the start, moved to the end in eight steps, released there.
                    move(words);
                    double stepX = (Double.parseDouble(words[3]) - mouseX) / 8;
                    double stepY = (Double.parseDouble(words[4]) - mouseY) / 8;
                    screen.method_25402(mouseX, mouseY, 0);
                    for (int i = 0; i < 8; i++) {
                        mouseX += stepX;
                        mouseY += stepY;
                        screen.method_25403(mouseX, mouseY, 0, stepX, stepY);
                    }
                    screen.method_25406(mouseX, mouseY, 0);
                }
                case "scroll" -> {
                    move(words);
                    screen.method_25401(mouseX, mouseY, 0.0, Double.parseDouble(words[3]));
                }
                case "chat" -> chat(words[1], line.trim().split("\\s+", 3)[2]);
                case "join" -> join(Long.parseLong(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), words[5], words.length > 6 ? words[6] : "teleport,execute",
                        Arrays.stream(words).skip(7).map(Path::of).toList());
                case "screenshot" -> {
                    ImageIO.write(client.render((int) mouseX, (int) mouseY), "png", new File(words[1]));
                    System.out.println("[Client] screenshot " + words[1]);
                }
                case "quit" -> {
                    return;
                }
                default -> System.out.println("[Client] unknown command " + words[0]);
            }
            if (client.field_1755 != shown) {
                shown = client.field_1755;
                System.out.println("[Client] screen: " + (shown == null ? "none" : shown.method_25440().getString()));
            }
        }
    }

    /** One client tick every 50 ms, as the game loop runs them, each followed by a frame. */
    private static void tick(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            if (fabric) {
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            } else {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            }
            // Here one frame is drawn per tick, whereas Minecraft renders frames separately from
            // its twenty ticks per second.
            client.render((int) mouseX, (int) mouseY);
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
    }

    private static void move(String[] words) {
        mouseX = Double.parseDouble(words[1]);
        mouseY = Double.parseDouble(words[2]);
    }

    /** A player's chat line, decorated as "chat.type.text", offered to the loader's chat event, then shown. */
    private static void chat(String sender, String text) {
        class_2561 message = class_2561.method_43469("chat.type.text", class_2561.method_43470(sender), class_2561.method_43470(text));
        if (fabric) {
            // For player chat, Minecraft gives Fabric's chat event the signed message, the sender
            // profile and the message parameters, and this stub passes null for all three.
            if (!ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null, null, null, Instant.now())) {
                return;
            }
        } else {
            message = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.Player(message)).getMessage();
        }
        System.out.println("[Chat] " + message.getString());
        printClicks(message);
    }

    private static void printClicks(class_2561 component) {
        if (component.method_10866().method_10970() instanceof class_2558 click) {
            System.out.println("[Chat]   click on \"" + component.getString() + "\": "
                    + (click instanceof class_2558.class_10609 run ? "run " + run.command() : click));
        }
        if (component.method_10851() instanceof class_2588 translatable) {
            for (Object argument : translatable.method_11023()) {
                if (argument instanceof class_2561 child) {
                    printClicks(child);
                }
            }
        }
        component.method_10855().forEach(Main::printClicks);
    }

    /** A singleplayer world: an integrated server with the seed and data pack folders, and the player in the dimension, allowed the commands (comma-separated). */
    private static void join(long seed, double x, double y, double z, String dimension, String commands, List<Path> dataPacks) {
        MinecraftServer server = new MinecraftServer(seed, dataPacks);
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_12829(dimension));
        class_638 level = new class_638(key, server.method_3847(key).method_74854().method_74897());
        client.joinWorld(new class_746(new class_634(commands.split(",")), level, x, y, z, 0.0F), level, server);
        System.out.println("[Client] joined seed " + seed + " at " + x + " " + y + " " + z + " in " + key.method_29177());
    }
}
