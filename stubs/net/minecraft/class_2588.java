// Stand-in for Minecraft's TranslatableTextContent (class_2588): a translation key with arguments, read from the en_us.json files on the class path.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_2588 implements class_7417 {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> language;
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public Object[] method_11023() {
        return args;
    }

    /** The translated pattern with %s and %n$s replaced by the arguments; the key itself when untranslated. */
    @Override
    public String text() {
        Matcher matcher = ARGUMENT.matcher(language().getOrDefault(key, key));
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                // A missing argument becomes an empty string here, whereas Minecraft treats an
                // out-of-range index as a translation error and shows the pattern unformatted.
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof class_2561 component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(text).toString();
    }

    /** Every assets/<namespace>/lang/en_us.json on the class path, loaded once. */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            // Minecraft's own line for player chat, which its language file would give.
            Map<String, String> entries = new HashMap<>(Map.of("chat.type.text", "<%s> %s"));
            try {
                // Only en_us files found on the class path are read, on first use, rather than the
                // selected language that Minecraft loads from its resource packs.
                for (URL assets : Collections.list(class_2588.class.getClassLoader().getResources("assets"))) {
                    if (assets.getProtocol().equals("file")) {
                        try (var namespaces = Files.list(Path.of(assets.toURI()))) {
                            for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::exists).toList()) {
                                read(file.toUri().toURL(), entries);
                            }
                        }
                    } else if (assets.openConnection() instanceof JarURLConnection jar) {
                        for (var entry : Collections.list(jar.getJarFile().entries())) {
                            if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                read(URI.create("jar:" + jar.getJarFileURL() + "!/" + entry.getName()).toURL(), entries);
                            }
                        }
                    }
                }
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot read the language files", failure);
            }
            language = entries;
        }
        return language;
    }

    private static void read(URL file, Map<String, String> entries) throws Exception {
        try (var reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                    .forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
        }
    }
}
