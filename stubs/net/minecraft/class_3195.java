// Stand-in for Minecraft's Structure (class_3195): where a start may go and the small list of pieces it makes.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_3195 {
    private final class_6885<class_1959> biomes;
    private final String kind;
    private final class_6880<class_3785> startPool;
    private final int fixedY;
    private final int size;

    /** kind: "jigsaw" (pieces from the start pool), "fortress", "igloo", "end_city" or "plain". */
    class_3195(class_6885<class_1959> biomes, String kind, class_6880<class_3785> startPool, int fixedY, int size) {
        this.biomes = biomes;
        this.kind = kind;
        this.startPool = startPool;
        this.fixedY = fixedY;
        this.size = size;
    }

    public class_6885<class_1959> method_41607() {
        return biomes;
    }

    /** Jigsaw structures adapt the terrain around them, so their box grows by 12 blocks. */
    public class_3341 method_41609(class_3341 box) {
        // The box grows whenever a start pool is set, whereas Minecraft grows it according to the
        // structure's terrain adaptation setting.
        return startPool != null ? box.expand(12) : box;
    }

    /** A start at a random block of the chunk, on the surface or at the structure's fixed Y, if its biome fits. */
    public Optional<class_7150> method_47932(class_7149 context) {
        // The start is seeded from the world seed and chunk coordinates by this stub's own
        // formula, and one random column is used, so starts need not match Minecraft's for the
        // same seed.
        long seed = context.comp_566() ^ context.comp_568().field_9181 * 341873128712L
                ^ context.comp_568().field_9180 * 132897987541L;
        class_5819 random = class_5819.method_43049(seed);
        int x = context.comp_568().method_8326() + random.method_43048(16);
        int z = context.comp_568().method_8328() + random.method_43048(16);
        int surface = context.comp_562().method_16397(x, z, class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
        int y = fixedY == Integer.MIN_VALUE ? surface : fixedY;
        // Minecraft's end cities test the lowest of several corner heights against 60; this stub
        // tests only the start column's surface.
        if (this instanceof class_3021 && surface < 60) {
            return Optional.empty();
        }
        class_6880<class_1959> biome = context.comp_563().method_38109(x >> 2, y >> 2, z >> 2, context.comp_564().method_42371());
        if (!context.comp_570().test(biome)) {
            return Optional.empty();
        }
        class_2338 position = new class_2338(x, y, z);
        return Optional.of(new class_7150(position, collector -> generate(collector, context.comp_565(), position,
                class_5819.method_43049(seed + 1L))));
    }

    private void generate(class_6626 collector, class_3485 templates, class_2338 at, class_5819 random) {
        int x = at.method_10263();
        int y = at.method_10264();
        int z = at.method_10260();
        class_2350 facing = class_2350.values()[random.method_43048(4)];
        // Each kind lays out a few fixed-size boxes at random offsets instead of assembling
        // Minecraft's real pieces, jigsaw pools or templates.
        switch (kind) {
            case "igloo" -> {
                collector.method_35462(new class_3351.class_3352(templates, id("igloo/top"), box(x, y, z, 4, 5), facing));
                if (random.method_43058() < 0.5D) {
                    int depth = 4 + random.method_43048(8) * 3;
                    collector.method_35462(new class_3351.class_3352(templates, id("igloo/middle"), box(x, y - depth, z, 1, depth), facing));
                    collector.method_35462(new class_3351.class_3352(templates, id("igloo/bottom"), box(x, y - depth - 6, z, 4, 6), facing));
                }
            }
            case "end_city" -> {
                for (String piece : List.of("base_floor", "tower_base", "tower_piece", "tower_top")) {
                    collector.method_35462(new class_3342.class_3343(templates, id("end_city/" + piece), box(x, y, z, size, 12), facing));
                    y += 12;
                    x += random.method_43048(17) - 8;
                    z += random.method_43048(17) - 8;
                }
                if (random.method_43058() < 0.4D) {
                    collector.method_35462(new class_3342.class_3343(templates, id("end_city/ship"), box(x + 20, y, z, 14, 24), facing));
                }
            }
            case "fortress", "jigsaw" -> {
                List<class_3784> elements = startPool == null ? List.of() : startPool.comp_349().elements();
                class_3784 start = elements.isEmpty() ? null : elements.get(random.method_43048(elements.size()));
                int pieces = 3 + random.method_43048(4);
                for (int i = 0; i < pieces; i++) {
                    class_3341 box = box(x, y, z, size, 10);
                    class_2350 pieceFacing = class_2350.values()[random.method_43048(4)];
                    if (start != null) {
                        collector.method_35462(new class_3790(start, box, pieceFacing));
                    } else if (random.method_43048(3) == 0) {
                        collector.method_35462(new class_3390.class_3402(box, pieceFacing));
                    } else {
                        collector.method_35462(new class_3443(box, pieceFacing));
                    }
                    x += random.method_43048(4 * size + 1) - 2 * size;
                    z += random.method_43048(4 * size + 1) - 2 * size;
                }
            }
            default -> collector.method_35462(new class_3443(box(x, y, z, size, 10), facing));
        }
    }

    private static class_3341 box(int x, int y, int z, int halfWidth, int height) {
        return new class_3341(x - halfWidth, y, z - halfWidth, x + halfWidth, y + height - 1, z + halfWidth);
    }

    private static class_2960 id(String path) {
        return class_2960.method_60656(path);
    }

    public record class_7149(class_2794 comp_562, class_1966 comp_563, class_7138 comp_564, class_3485 comp_565,
            long comp_566, class_1923 comp_568, class_5539 comp_569, Predicate<class_6880<class_1959>> comp_570) {
        public class_7149(class_5455 registries, class_2794 comp_562, class_1966 comp_563, class_7138 comp_564, class_3485 comp_565,
                long comp_566, class_1923 comp_568, class_5539 comp_569, Predicate<class_6880<class_1959>> comp_570) {
            this(comp_562, comp_563, comp_564, comp_565, comp_566, comp_568, comp_569, comp_570);
        }
    }

    public record class_7150(class_2338 comp_571, Consumer<class_6626> generator) {
        public class_6626 method_44019() {
            class_6626 collector = new class_6626();
            generator.accept(collector);
            return collector;
        }
    }
}
