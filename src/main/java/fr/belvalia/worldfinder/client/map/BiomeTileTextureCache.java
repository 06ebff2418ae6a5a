/*
 * Turns biome tiles into textures packed into shared atlas pages, with a bounded upload queue and
 * least-recently-used eviction. queue() stores tiles in a pending map, and each uploadPending()
 * call drains a few of them: it asks pageWithSpace() for a compatible AtlasPage slot, renders the
 * tile's pixels through displayColor() and records the result under a key made of the tile key and
 * the biome filter. Both maps are access-ordered LinkedHashMaps, so iterating textures starts with
 * the entry least recently returned by get(), and trim() and slot reclaiming rely on that. The
 * per-dimension counters and the page slot counts are kept in step with every put into and removal
 * from textures, and all tiles must share one tile size until clear().
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.target.NamespacedId;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.common.map.BiomeMapLevelOfDetail;
import fr.belvalia.worldfinder.common.map.BiomeTile;
import fr.belvalia.worldfinder.common.map.BiomeTileKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

/** LRU cache of biome tile textures packed into atlas pages. */
public final class BiomeTileTextureCache implements AutoCloseable {
    private static final int DEFAULT_MAX_TEXTURES = 800;
    private static final int MAX_PENDING = 128;
    private static final int UPLOADS_PER_FRAME = 8;
    /**
     * Budget on padded pixels per uploadPending() call: linear tiles of size 128 take 130 * 130 =
     * 16900 pixels each, so three fit (50700) and a fourth would reach 67600 and wait for the next
     * call.
     */
    private static final int UPLOAD_PIXELS_PER_FRAME = 65536;
    private static final int ATLAS_SIZE = 1024;
    /**
     * Opaque black drawn where a tile reports zero terrain coverage.
     */
    private static final int END_VOID_COLOR = 0xFF000000;

    private final int maximumTextures;
    /**
     * Access-ordered, so get() moves an entry to the newest end while containsKey() leaves the
     * order alone; the first entry iterated is the eviction candidate.
     */
    private final Map<TextureKey, StoredTexture> textures;
    /**
     * Indexed by WorldDimension ordinal and adjusted at every put into or removal from textures,
     * so size(dimension) needs no scan.
     */
    private final int[] textureCountByDimension = new int[WorldDimension.values().length];
    /**
     * Only put and remove touch this map, so its iteration order is the order tiles were queued;
     * it never grows beyond MAX_PENDING entries.
     */
    private final Map<TextureKey, BiomeTile> pending = new LinkedHashMap<>(MAX_PENDING, 0.75f, true);
    private final List<AtlasPage> atlasPages = new ArrayList<>();
    /**
     * Negative means no tile size is fixed yet; the first queued tile sets it and clear() resets
     * it.
     */
    private int tileSize = -1;

    public BiomeTileTextureCache() {
        this(DEFAULT_MAX_TEXTURES);
    }

    public BiomeTileTextureCache(int maximumTextures) {
        if (maximumTextures <= 0) {
            throw new IllegalArgumentException("Texture cache size must be positive");
        }
        this.maximumTextures = maximumTextures;
        this.textures = new LinkedHashMap<>(maximumTextures, 0.75f, true);
    }

    public TextureEntry get(BiomeTileKey key) {
        return get(key, BiomeFilterSelection.none());
    }

    /**
     * Returns null until the tile has been uploaded for this exact filter; a hit refreshes the
     * entry's recency, so tiles read every frame are not evicted.
     */
    public TextureEntry get(BiomeTileKey key, BiomeFilterSelection biomeFilter) {
        StoredTexture stored = textures.get(new TextureKey(key, biomeFilter));
        return stored == null ? null : stored.entry();
    }

    public void queue(BiomeTile tile) {
        queue(tile, BiomeFilterSelection.none());
    }

    /**
     * When the queue already holds MAX_PENDING tiles, or the key is already pending or uploaded,
     * the tile is dropped rather than replacing an older one, so a caller must queue it again
     * later.
     */
    public void queue(BiomeTile tile, BiomeFilterSelection biomeFilter) {
        if (tileSize < 0) {
            tileSize = tile.key().tileSize();
        }
        // Every later tile must match the size fixed by the first; only clear() lets the size
        // change.
        if (tile.key().tileSize() != tileSize) {
            throw new IllegalArgumentException("A biome texture cache cannot mix tile sizes");
        }
        TextureKey textureKey = new TextureKey(tile.key(), biomeFilter);
        if (textures.containsKey(textureKey) || pending.containsKey(textureKey) || pending.size() >= MAX_PENDING) {
            return;
        }
        pending.put(textureKey, tile);
    }

    /** Drops pending uploads that are no longer visible or use another biome filter. */
    public void retainPending(Collection<BiomeTileKey> visibleKeys, BiomeFilterSelection biomeFilter) {
        // Copied into a HashSet so each pending key is tested in constant time; keys under any
        // other filter are dropped even when their tile is visible.
        Set<BiomeTileKey> visible = new HashSet<>(visibleKeys);
        pending.keySet().removeIf(key ->
                !Objects.equals(key.biomeFilter(), biomeFilter) || !visible.contains(key.tileKey())
        );
    }

    /** Removes pending texture uploads matching the predicate and returns how many were removed. */
    public int cancelPending(Predicate<BiomeTileKey> predicate) {
        Objects.requireNonNull(predicate, "predicate");
        // The count comes from the size difference, since removeIf only reports whether anything
        // was removed.
        int previousSize = pending.size();
        pending.keySet().removeIf(key -> predicate.test(key.tileKey()));
        return previousSize - pending.size();
    }

    public void uploadPending() {
        uploadPending(BiomeFilterSelection.none());
    }

    public void uploadPending(BiomeFilterSelection preferredBiomeFilter) {
        int uploaded = 0;
        int uploadedPixels = 0;
        // Prefer tiles for the given filter while keeping each frame within an upload count and pixel budget.
        while (uploaded < UPLOADS_PER_FRAME && !pending.isEmpty()) {
            Map.Entry<TextureKey, BiomeTile> selected = pendingEntry(preferredBiomeFilter);
            TextureKey textureKey = selected.getKey();
            BiomeTile tile = selected.getValue();
            int uploadPixels = uploadPixelCount(tile.key());
            // The first tile is always accepted even if it alone exceeds the pixel budget, so one
            // large tile cannot stall the queue; a tile that would overflow a later slot stays
            // pending for the next call.
            if (uploaded > 0 && uploadedPixels + uploadPixels > UPLOAD_PIXELS_PER_FRAME) {
                break;
            }
            // Removed before the upload, so a tile whose upload throws is not retried; a key
            // already present in textures is dropped here without using up the budget.
            pending.remove(textureKey);
            if (textures.containsKey(textureKey)) {
                continue;
            }
            AtlasPage page = pageWithSpace(tile.key());
            // pageWithSpace() returns a page with a free slot, possibly one it has just freed by
            // evicting an older texture.
            int slot = page.allocate();
            try {
                TextureEntry entry = page.upload(slot, tile, textureKey.biomeFilter());
                textures.put(textureKey, new StoredTexture(entry, page, slot));
                textureCountByDimension[textureKey.tileKey().dimension().ordinal()]++;
            } catch (RuntimeException | Error exception) {
                page.release(slot);
                closePageIfEmpty(page);
                throw exception;
            }
            // Needed because pageWithSpace() may add a new page even at the budget when no
            // compatible slot could be reclaimed, leaving textures one entry over maximumTextures.
            trim();
            uploaded++;
            uploadedPixels += uploadPixels;
        }
    }

    /**
     * Linear tiles carry a one-pixel border on every side: a 64 tile costs 66 * 66 = 4356 pixels
     * when linear and 64 * 64 = 4096 otherwise.
     */
    private static int uploadPixelCount(BiomeTileKey key) {
        int padding = BiomeMapLevelOfDetail.useLinearFiltering(key.sampleStep()) ? 2 : 0;
        int side = key.tileSize() + padding;
        return side * side;
    }

    /**
     * Scans in queue order and returns the first entry with the preferred filter, else the oldest
     * entry; pending must not be empty, or requireNonNull throws.
     */
    private Map.Entry<TextureKey, BiomeTile> pendingEntry(BiomeFilterSelection preferredBiomeFilter) {
        Map.Entry<TextureKey, BiomeTile> fallback = null;
        for (Map.Entry<TextureKey, BiomeTile> entry : pending.entrySet()) {
            if (fallback == null) {
                fallback = entry;
            }
            if (Objects.equals(entry.getKey().biomeFilter(), preferredBiomeFilter)) {
                // Earliest matching entry in queue order.
                return entry;
            }
        }
        return Objects.requireNonNull(fallback);
    }

    /**
     * Tries, in order: an existing compatible page with a free slot, a new page while textures is
     * under budget, the slot of the least recently used texture on a compatible page, and finally
     * a new page beyond budget. Compatible means the same tile size and the same linear filtering
     * choice, derived from the sample step.
     */
    private AtlasPage pageWithSpace(BiomeTileKey tileKey) {
        boolean linear = BiomeMapLevelOfDetail.useLinearFiltering(tileKey.sampleStep());
        for (AtlasPage page : atlasPages) {
            if (page.accepts(tileKey.tileSize(), linear) && page.hasSpace()) {
                return page;
            }
        }
        // The budget counts textures, not pages, so once no compatible page has a free slot, a new
        // page is created whenever textures alone has room.
        if (textures.size() < maximumTextures) {
            AtlasPage created = AtlasPage.create(tileKey.tileSize(), linear);
            atlasPages.add(created);
            return created;
        }
        // Reclaim the slot of the least recently used compatible texture.
        Iterator<Map.Entry<TextureKey, StoredTexture>> iterator = textures.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TextureKey, StoredTexture> candidate = iterator.next();
            StoredTexture stored = candidate.getValue();
            if (stored.page().accepts(tileKey.tileSize(), linear)) {
                iterator.remove();
                textureCountByDimension[candidate.getKey().tileKey().dimension().ordinal()]--;
                // The page is not closed here because release() pushes the slot to the front of
                // the free list and the caller's allocate() takes that same slot straight back.
                stored.page().release(stored.slot());
                return stored.page();
            }
        }
        AtlasPage created = AtlasPage.create(tileKey.tileSize(), linear);
        atlasPages.add(created);
        return created;
    }

    /**
     * Closes every page, which releases its registered atlas, and resets the tile size so the next
     * queue() may choose a new one.
     */
    public void clear() {
        pending.clear();
        textures.clear();
        tileSize = -1;
        Arrays.fill(textureCountByDimension, 0);
        for (AtlasPage page : atlasPages) {
            page.close();
        }
        atlasPages.clear();
    }

    public int size() {
        return textures.size();
    }

    public int size(WorldDimension dimension) {
        return textureCountByDimension[dimension.ordinal()];
    }

    int pendingSize() {
        return pending.size();
    }

    /**
     * Uses containsKey, so checking does not change the queue order.
     */
    boolean isPending(BiomeTileKey key, BiomeFilterSelection biomeFilter) {
        return pending.containsKey(new TextureKey(key, biomeFilter));
    }

    private void trim() {
        // Evict least recently used textures until the cache is within its budget.
        while (textures.size() > maximumTextures) {
            Iterator<Map.Entry<TextureKey, StoredTexture>> iterator = textures.entrySet().iterator();
            // Access order makes the first entry the one least recently read or written.
            Map.Entry<TextureKey, StoredTexture> eldest = iterator.next();
            StoredTexture removed = eldest.getValue();
            iterator.remove();
            textureCountByDimension[eldest.getKey().tileKey().dimension().ordinal()]--;
            removed.page().release(removed.slot());
            // A page whose last slot was just freed is closed and dropped from atlasPages.
            closePageIfEmpty(removed.page());
        }
    }

    private void closePageIfEmpty(AtlasPage page) {
        // atlasPages.remove() returns false for a page no longer listed, so this path closes a
        // page at most once and clear() will not close it again.
        if (page.isEmpty() && atlasPages.remove(page)) {
            page.close();
        }
    }

    static int displayColor(BiomeTile tile, int x, int z, BiomeFilterSelection biomeFilter) {
        // Tile data is row-major: with tile size 64, x = 3 and z = 2 read index 2 * 64 + 3 = 131.
        return displayColor(tile, z * tile.key().tileSize() + x, biomeFilter);
    }

    /**
     * Biomes the filter rejects are drawn as a washed-out gray, then terrain coverage decides how
     * much of that color shows: 0 or less gives END_VOID_COLOR, 255 or more keeps it, anything
     * between darkens it in proportion. Tiles without coverage data skip the coverage step.
     */
    private static int displayColor(BiomeTile tile, int index, BiomeFilterSelection biomeFilter) {
        int sourceColor = tile.color(index);
        int biomeColor = biomeFilter.keepsColor(tile.biomeId(index))
                ? sourceColor
                : mutedBiomeColor(sourceColor);
        if (!tile.hasTerrainCoverage()) {
            return biomeColor;
        }
        int coverage = tile.terrainCoverage(index);
        if (coverage <= 0) {
            return END_VOID_COLOR;
        }
        if (coverage >= 255) {
            return biomeColor;
        }
        // Partial coverage fades the biome color toward black.
        return blendOverVoid(biomeColor, coverage);
    }

    private static int mutedBiomeColor(int argb) {
        int red = (argb >>> 16) & 0xFF;
        int green = (argb >>> 8) & 0xFF;
        int blue = argb & 0xFF;
        // Weights sum to 256, so the shift divides by 256 and the +128 rounds to nearest; pure red
        // 0xFFFF0000 gives (77 * 255 + 128) >>> 8 = 77.
        int luminance = (77 * red + 150 * green + 29 * blue + 128) >>> 8;
        // Averaging with 255 pulls the gray toward white into the range 127 to 255; the red
        // example becomes (77 + 255) >>> 1 = 166, so the result is 0xFFA6A6A6.
        int washedLuminance = (luminance + 0xFF) >>> 1;
        return 0xFF000000 | (washedLuminance << 16) | (washedLuminance << 8) | washedLuminance;
    }

    private static int blendOverVoid(int argb, int coverage) {
        // Integer division truncates: a channel of 200 at coverage 128 becomes 25600 / 255 = 100;
        // alpha is forced opaque in the result.
        int red = ((argb >>> 16) & 0xFF) * coverage / 255;
        int green = ((argb >>> 8) & 0xFF) * coverage / 255;
        int blue = (argb & 0xFF) * coverage / 255;
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    @Override
    public void close() {
        clear();
    }

    /**
     * Holds the atlas location and the pixel position of the tile's first content pixel, past any
     * padding, within an atlas of atlasSize pixels per side; the location must pass
     * NamespacedId.requireValid.
     */
    public record TextureEntry(String location, int u, int v, int atlasSize) {
        public TextureEntry {
            NamespacedId.requireValid(location);
        }
    }

    /** Includes the logical biome projection so different filters can coexist. */
    private record TextureKey(BiomeTileKey tileKey, BiomeFilterSelection biomeFilter) {
        private TextureKey {
            Objects.requireNonNull(tileKey, "tileKey");
            Objects.requireNonNull(biomeFilter, "biomeFilter");
        }
    }

    /**
     * Keeps the owning page and slot so eviction can return the slot without searching the pages.
     */
    private record StoredTexture(TextureEntry entry, AtlasPage page, int slot) {
    }

    /** Fixed-size atlas texture split into padded slots of one tile size. */
    private static final class AtlasPage implements AutoCloseable {
        private final int tileSize;
        private final boolean linear;
        /**
         * One pixel for linear pages and zero otherwise; it surrounds each tile inside its slot.
         */
        private final int padding;
        private final int slotSize;
        private final int slotsPerRow;
        private final class_1011 pixels;
        private final class_1043 texture;
        private final String location;
        /**
         * Starts with every slot id in ascending order; release() pushes ids to the front, so
         * freed slots are reused first.
         */
        private final ArrayDeque<Integer> freeSlots;
        /**
         * Count of slots handed out and not yet released; isEmpty() depends only on this.
         */
        private int activeSlots;

        private AtlasPage(
                int tileSize,
                boolean linear,
                int padding,
                int slotSize,
                int slotsPerRow,
                class_1011 pixels,
                class_1043 texture,
                String location
        ) {
            this.tileSize = tileSize;
            this.linear = linear;
            this.padding = padding;
            this.slotSize = slotSize;
            this.slotsPerRow = slotsPerRow;
            this.pixels = pixels;
            this.texture = texture;
            this.location = location;
            int capacity = slotsPerRow * slotsPerRow;
            this.freeSlots = new ArrayDeque<>(capacity);
            for (int slot = 0; slot < capacity; slot++) {
                freeSlots.addLast(slot);
            }
        }

        private static AtlasPage create(int tileSize, boolean linear) {
            int padding = linear ? 1 : 0;
            int slotSize = tileSize + 2 * padding;
            // Slots per row is the integer quotient: a linear 64 tile needs 66-pixel slots, giving
            // 1024 / 66 = 15 per row and 225 slots, while an unpadded 64 tile gives 16 per row and
            // 256 slots.
            int slotsPerRow = ATLAS_SIZE / slotSize;
            if (slotsPerRow <= 0) {
                throw new IllegalArgumentException("Biome tile is larger than the texture atlas");
            }
            class_1043 texture = MinecraftImageCompat.createAtlas(ATLAS_SIZE);
            // The page draws into this pixel buffer and later uploads one slot region at a time
            // from it.
            class_1011 pixels = Objects.requireNonNull(texture.method_4525());
            MinecraftImageCompat.configureFiltering(texture, linear);
            String location = MinecraftImageCompat.registerAtlas(texture);
            return new AtlasPage(tileSize, linear, padding, slotSize, slotsPerRow, pixels, texture, location);
        }

        private boolean accepts(int candidateTileSize, boolean candidateLinear) {
            return tileSize == candidateTileSize && linear == candidateLinear;
        }

        private boolean hasSpace() {
            return !freeSlots.isEmpty();
        }

        private int allocate() {
            Integer slot = freeSlots.pollFirst();
            if (slot == null) {
                throw new IllegalStateException("Texture atlas is full");
            }
            activeSlots++;
            return slot;
        }

        private void release(int slot) {
            // The check only compares against the active count; it does not track which ids are
            // currently handed out.
            if (activeSlots <= 0) {
                throw new IllegalStateException("Texture atlas slot released twice");
            }
            activeSlots--;
            freeSlots.addFirst(slot);
        }

        private boolean isEmpty() {
            return activeSlots == 0;
        }

        private TextureEntry upload(int slot, BiomeTile tile, BiomeFilterSelection biomeFilter) {
            // Slots are numbered row by row: slot 17 with 15 per row and 66-pixel slots starts at
            // (2 * 66, 1 * 66) = (132, 66), with content at (133, 67) when padded.
            int slotX = (slot % slotsPerRow) * slotSize;
            int slotY = (slot / slotsPerRow) * slotSize;
            int contentX = slotX + padding;
            int contentY = slotY + padding;
            // Filtered atlases replicate only this tile's edges, preventing neighbor contamination.
            for (int targetY = -padding; targetY < tileSize + padding; targetY++) {
                // Clamping makes the padding ring repeat the nearest edge pixel of this same tile.
                int sampleY = Math.clamp(targetY, 0, tileSize - 1);
                int row = sampleY * tileSize;
                for (int targetX = -padding; targetX < tileSize + padding; targetX++) {
                    int sampleX = Math.clamp(targetX, 0, tileSize - 1);
                    int argb = displayColor(tile, row + sampleX, biomeFilter);
                    MinecraftImageCompat.setPixel(pixels, contentX + targetX, contentY + targetY, argb);
                }
            }
            // The whole slot, padding included, is sent in one region upload after all its pixels
            // are written.
            MinecraftImageCompat.uploadRegion(texture, pixels, slotX, slotY, slotSize, slotSize, linear);
            return new TextureEntry(location, contentX, contentY, ATLAS_SIZE);
        }

        @Override
        public void close() {
            // Releases the registered atlas by its location; the cache drops its own references to
            // the page separately.
            MinecraftImageCompat.releaseAtlas(location);
        }
    }
}
