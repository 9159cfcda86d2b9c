package testsupport;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Function;
import java.util.zip.Deflater;
import javax.imageio.*;
import javax.imageio.metadata.*;
import javax.imageio.stream.ImageOutputStream;
import org.w3c.dom.NodeList;

/**
 * Writes .rsfx recordings from the file format alone (independent of the decoder) and keeps a model
 * of the screen after every record. Order: constructor, header fields, {@link #keyFrame} (record 2; the 150
 * profile, record 1, gets its tick), then any records. Colours are 0xRRGGBB ints.
 */
public final class RsfxWriter {
    // header / profile fields, read by bytes()
    public int[] version = {1, 0, 0, 0};
    /**
     * Header seconds; bytes() writes endTime as startTime plus the duration.
     */
    public long startTime = 1_700_000_000L;
    public String osName = "Windows 10", viewerPc = "VIEWER-PC", viewerIp = "127.0.0.1",
            clientPc = "CLIENT-PC", clientIp = "127.0.0.2", guid = "0123456789abcdef";
    public char typeCode = 'D';
    /** If > 0: endTime - startTime; else ceil((last tick - first tick) / 1000 s), at least 1. */
    public int durationSeconds;

    private final int width, height, depth;
    private final char format;
    private final BufferedImage model;
    /**
     * heads, bodies and snaps run in step: entry i is record i + 1.
     */
    private final List<long[]> heads = new ArrayList<>();   // {tick, type}
    private final List<byte[]> bodies = new ArrayList<>();  // after the type byte; null = the profile
    private final List<BufferedImage> snaps = new ArrayList<>();
    /**
     * Cache A holds palette colours (up to 32), cache B overlay colours (up to 16); colours()
     * rebuilds them in file order.
     */
    private final int[] cacheA = new int[32], cacheB = new int[16];
    /**
     * White until the first mode-1 or mode-129 tile; every key frame resets it.
     */
    private int lastSolid = 0xFFFFFF;
    /**
     * Raw deflate (nowrap); one stream per key frame, shared by all messages after it.
     */
    private Deflater def;

    /** format 'Z' with depth 8 or 16, or 'J' with depth 24. */
    public RsfxWriter(int width, int height, char format, int depth) {
        // Width and height go into u16 fields of the profile and of 'J' regions.
        if (width < 1 || height < 1 || width > 65535 || height > 65535) throw new IllegalArgumentException("size");
        if (!(format == 'Z' && (depth == 8 || depth == 16) || format == 'J' && depth == 24))
            throw new IllegalArgumentException("format/depth " + format + "/" + depth);
        this.width = width; this.height = height; this.format = format; this.depth = depth;
        model = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    /** RGB of an 8-bit RRRGGGBB pixel, as the decoder converts it. */
    public static int rgb8(int v) { return ((v >> 5 & 7) * 255 / 7) << 16 | ((v >> 2 & 7) * 255 / 7) << 8 | (v & 3) * 255 / 3; }

    /** RGB of a 16-bit 5-6-5 pixel, as the decoder converts it. */
    public static int rgb16(int v) { return ((v >> 11 & 31) * 255 / 31) << 16 | ((v >> 5 & 63) * 255 / 63) << 8 | (v & 31) * 255 / 31; }

    /** The RGB pixels of rectangle r of img, row by row. */
    public static int[] pixels(BufferedImage img, Rectangle r) {
        return mask(img.getRGB(r.x, r.y, r.width, r.height, null, 0, r.width));
    }

    /**
     * 262144 / width rounded up to a multiple of 16: width 2048 gives 128, width 100 gives 2624,
     * width 72 gives 3648.
     */
    public static int rowsPerChunk(int regionWidth) { return (262144 / regionWidth + 15) & -16; }

    /** The tiles of a 'J' region (absolute rectangles, ends exclusive) in file order. */
    public static List<Rectangle> tiles(int sx, int sy, int ex, int ey) {
        List<Rectangle> out = new ArrayList<>();
        // Chunk by chunk, then tile rows, then columns; rpc is a multiple of 16, so only the
        // region's right and bottom edges clip tiles.
        int rpc = rowsPerChunk(ex - sx);
        for (int cy = sy; cy < ey; cy += rpc) {
            int ce = Math.min(cy + rpc, ey);
            for (int ty = cy; ty < ce; ty += 16)
                for (int tx = sx; tx < ex; tx += 16) out.add(new Rectangle(tx, ty, Math.min(16, ex - tx), Math.min(16, ce - ty)));
        }
        return out;
    }

    /** 151: PNG of the whole screen; model := img; a new deflate stream; caches zero, last solid colour white. */
    public RsfxWriter keyFrame(long tick, BufferedImage img) {
        if (img.getWidth() != width || img.getHeight() != height) throw new IllegalArgumentException("key frame size");
        // The profile takes the first key frame's tick; its body stays null and is built in
        // bytes(), so header fields set later still apply.
        if (heads.isEmpty()) add(tick, 150, null);
        // Redrawn as TYPE_INT_RGB so the PNG and the model hold the same pixels, alpha dropped.
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(img, 0, 0, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try { ImageIO.write(rgb, "png", png); } catch (IOException e) { throw new UncheckedIOException(e); }
        model.setData(rgb.getData());
        // The previous key frame's deflater is released before a fresh stream starts.
        if (def != null) def.end();
        def = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        // State restarts with each key frame; later cached() and last() tiles see zeros and white.
        Arrays.fill(cacheA, 0); Arrays.fill(cacheB, 0); lastSolid = 0xFFFFFF;
        return add(tick, 151, png.toByteArray());
    }

    /** 152..154: n filler bytes the player does not draw. */
    public RsfxWriter skip(long tick, int type, int n) {
        if (type < 152 || type > 154) throw new IllegalArgumentException("type " + type);
        return add(tick, type, new byte[n]);
    }

    /** A record of a type the player does not know (dataSize 0, no payload): playback ends there. */
    public RsfxWriter unknown(long tick, int type) {
        // Types 150..154 and 200 are known, and the type field is one byte.
        if (type >= 150 && type <= 154 || type == 200 || type < 0 || type > 255) throw new IllegalArgumentException("type " + type);
        return add(tick, type, new byte[0]);
    }

    /** A 'Z' rectangle: w*h pixel values (8- or 16-bit) row by row. */
    public static final class ZRect {
        final int x, y, w, h; final int[] px;
        public ZRect(int x, int y, int w, int h, int... px) {
            if (w < 0 || h < 0 || px.length != w * h) throw new IllegalArgumentException("need " + w * h + " pixels");
            this.x = x; this.y = y; this.w = w; this.h = h; this.px = px;
        }
    }

    /**
     * One type-200 'Z' message. raw8 (depth 8 only): Point2.x = 8 and raw bytes; else RLE8 (depth 8) or RLE16
     * (depth 16). Runs stay within a row; runs of 3+ and every pixel 0xFE/0xFF (RLE8) or 0xFFFF (RLE16) are
     * written as runs: FE n v for n <= 255, FF n0 n1 v above; FFFF n p.
     */
    public RsfxWriter zRects(long tick, boolean raw8, ZRect... rects) {
        if (format != 'Z') throw new IllegalStateException("profile is 'J'");
        if (raw8 && depth != 8) throw new IllegalArgumentException("raw8 needs depth 8");
        ByteArrayOutputStream ch = new ByteArrayOutputStream();
        for (ZRect r : rects) {
            if (r.x < 0 || r.y < 0 || r.x + r.w > width || r.y + r.h > height) throw new IllegalArgumentException("rect off screen");
            // Values must fit the depth: 0..255 or 0..65535.
            for (int v : r.px) if (v < 0 || v >= 1 << depth) throw new IllegalArgumentException("pixel " + v);
            le(ch, r.x, 4); le(ch, r.y, 4); le(ch, r.w, 4); le(ch, r.h, 4);
            for (int row = 0; row < r.h; row++) {
                for (int i = row * r.w, end = i + r.w, j; i < end; i = j) {
                    int v = r.px[i];
                    // j ends the run of v within this row. Literals only for runs of 1 or 2 below
                    // the markers: v < 254 at depth 8, v < 65535 at depth 16 (+ depth / 16 lets
                    // 0xFE through there).
                    for (j = i; j < end && r.px[j] == v; ) j++;
                    if (raw8) for (int k = i; k < j; k++) ch.write(v);
                    else if (j - i < 3 && v < (1 << depth) - 2 + depth / 16) for (int k = i; k < j; k++) le(ch, v, depth / 8);
                    else for (int left = j - i, n; left > 0; left -= n) {
                        // A depth-8 run of 300 is FF 2C 01 v, one of 40 is FE 28 v; depth-16 runs
                        // are FFFF n p, e.g. 40 of 0xF81F is FF FF 28 00 1F F8.
                        n = Math.min(left, 65535);
                        if (depth == 16) { le(ch, 0xFFFF, 2); le(ch, n, 2); le(ch, v, 2); }
                        else if (n <= 255) { ch.write(0xFE); ch.write(n); ch.write(v); }
                        else { ch.write(0xFF); le(ch, n, 2); ch.write(v); }
                    }
                }
                // The model takes the decoder's colour conversion, rgb8 or rgb16, per pixel.
                for (int c = 0; c < r.w; c++) {
                    int v = r.px[row * r.w + c];
                    model.setRGB(r.x + c, r.y + row, depth == 8 ? rgb8(v) : rgb16(v));
                }
            }
        }
        // Point2.x = 8 marks raw bytes; the count is the number of rectangles.
        return add(tick, 200, message(raw8 ? 8 : 0, rects.length, ch, new ByteArrayOutputStream()));
    }

    /**
     * A 'J' tile. last(): mode 0. solid(c): mode 1, c becomes the last solid colour. cached(c): mode 129, c must be
     * in cache A, becomes the last solid colour. palette(px[, pal]): mode n, palette = pal or px's distinct
     * colours in order of appearance (2..32). jpeg(px): 254. overlay(px, over): 255, the JPEG cell then the exact
     * colours over[i] >= 0 (-1 = none; at most 16 colours, as rectangles, row runs, column runs, single pixels). px: the tile's w*h pixels.
     */
    public static final class Tile {
        static final int LAST = 0, NEW = 1, CACHED = 129, PALETTE = 2, JPEG = 254, OVERLAY = 255;
        final int kind, rgb; final int[] px, pal, over;
        private Tile(int kind, int rgb, int[] px, int[] pal, int[] over) {
            // rgb keeps 24 bits, so cached() and solid() colours compare without alpha.
            this.kind = kind; this.rgb = rgb & 0xFFFFFF; this.px = px; this.pal = pal; this.over = over;
        }
        public static Tile last() { return new Tile(LAST, 0, null, null, null); }
        public static Tile solid(int rgb) { return new Tile(NEW, rgb, null, null, null); }
        public static Tile cached(int rgb) { return new Tile(CACHED, rgb, null, null, null); }
        /**
         * With no pal given, tile() derives the palette from px.
         */
        public static Tile palette(int[] px, int... pal) { return new Tile(PALETTE, 0, mask(px), pal.length == 0 ? null : mask(pal), null); }
        public static Tile jpeg(int[] px) { return new Tile(JPEG, 0, mask(px), null, null); }
        /**
         * over is cloned but not masked: -1 must stay negative.
         */
        public static Tile overlay(int[] px, int[] over) { return new Tile(OVERLAY, 0, mask(px), null, over.clone()); }
    }

    /** A 'J' region (ends exclusive) with its tiles in file order (see {@link #tiles}). */
    public static final class Region {
        final int sx, sy, ex, ey; final List<Tile> tiles;
        public Region(int sx, int sy, int ex, int ey, List<Tile> tiles) {
            if (ex <= sx || ey <= sy || sx < 0 || sy < 0) throw new IllegalArgumentException("region");
            // The list must match the layout tiles() gives for this rectangle.
            if (tiles.size() != tiles(sx, sy, ex, ey).size()) throw new IllegalArgumentException("tile count");
            this.sx = sx; this.sy = sy; this.ex = ex; this.ey = ey; this.tiles = new ArrayList<>(tiles);
        }
        /** Every tile made by f from its absolute rectangle, in file order. */
        public static Region of(int sx, int sy, int ex, int ey, Function<Rectangle, Tile> f) {
            List<Tile> t = new ArrayList<>();
            for (Rectangle r : tiles(sx, sy, ex, ey)) t.add(f.apply(r));
            return new Region(sx, sy, ex, ey, t);
        }
    }

    /** One type-200 'J' message: Point2, the channel block, then each chunk's raw JPEG data in order. */
    public RsfxWriter jRegions(long tick, Region... regions) {
        if (format != 'J') throw new IllegalStateException("profile is 'Z'");
        ByteArrayOutputStream ch = new ByteArrayOutputStream(), raw = new ByteArrayOutputStream();
        for (Region g : regions) {
            if (g.ex > width || g.ey > height) throw new IllegalArgumentException("region off screen");
            // 'J' region bounds are u16 each, ends exclusive.
            le(ch, g.sx, 2); le(ch, g.sy, 2); le(ch, g.ex, 2); le(ch, g.ey, 2);
            List<Rectangle> rects = tiles(g.sx, g.sy, g.ex, g.ey);
            int rpc = rowsPerChunk(g.ex - g.sx);
            for (int t0 = 0, t; t0 < rects.size(); t0 = t) {
                // Tiles run chunk by chunk, so t advances until the chunk index changes.
                int chunk = (rects.get(t0).y - g.sy) / rpc;
                List<Integer> cells = new ArrayList<>();
                for (t = t0; t < rects.size() && (rects.get(t).y - g.sy) / rpc == chunk; t++)
                    if (g.tiles.get(t).kind >= Tile.JPEG) cells.add(t);
                // Up to 32 cells per row of the cell image, at least 1 so the cell arithmetic
                // never divides by zero; 120 cells give 32 columns by 4 rows, 512x64 pixels.
                int cols = Math.max(1, Math.min(cells.size(), 32));
                BufferedImage jpg = null;
                byte[] data = {};
                if (!cells.isEmpty()) {   // cells left to right, then top to bottom; padded with the tile's edge pixels
                    BufferedImage src = new BufferedImage(cols * 16, (cells.size() + cols - 1) / cols * 16, BufferedImage.TYPE_INT_RGB);
                    for (int k = 0; k < cells.size(); k++) {
                        Rectangle r = rects.get(cells.get(k));
                        int[] px = checkLen(g.tiles.get(cells.get(k)).px, r);
                        // Edge tiles are padded by repeating their last column and row up to
                        // 16x16.
                        for (int y = 0; y < 16; y++)
                            for (int x = 0; x < 16; x++)
                                src.setRGB(k % cols * 16 + x, k / cols * 16 + y, px[Math.min(y, r.height - 1) * r.width + Math.min(x, r.width - 1)]);
                    }
                    data = jpeg(src);
                    // The model takes the JPEG as decoded, not the source pixels.
                    try { jpg = ImageIO.read(new ByteArrayInputStream(data)); } catch (IOException e) { throw new UncheckedIOException(e); }
                }
                // Pieces of at most 65535 bytes, each after a u16 length; exactly 65535 means
                // another follows. 70000 bytes go as 65535 + 4465, 65535 bytes end with an empty
                // piece, and a chunk without cells writes just 0.
                for (int off = 0, n = 65535; n == 65535; off += n) {   // L = 65535: another L + bytes follow
                    le(raw, n = Math.min(65535, data.length - off), 2);
                    raw.write(data, off, n);
                }
                // cell counts JPEG tiles in the order they were packed.
                for (int i = t0, cell = 0; i < t; i++) {
                    Rectangle r = rects.get(i);
                    int[] out = new int[r.width * r.height];
                    if (g.tiles.get(i).kind >= Tile.JPEG) {
                        for (int p = 0; p < out.length; p++)
                            out[p] = jpg.getRGB(cell % cols * 16 + p % r.width, cell / cols * 16 + p / r.width) & 0xFFFFFF;
                        cell++;
                    }
                    // Tiles must be written in file order: the caches and the last solid colour
                    // change as they go.
                    tile(ch, g.tiles.get(i), r, out);
                    model.setRGB(r.x, r.y, r.width, r.height, out, 0, r.width);
                }
            }
        }
        return add(tick, 200, message(0, regions.length, ch, raw));
    }

    /** Writes one tile's channel bytes; out holds the JPEG cell (254/255) and receives the tile's pixels. */
    private void tile(ByteArrayOutputStream ch, Tile tl, Rectangle r, int[] out) {
        switch (tl.kind) {
            // Mode 0 repeats the last solid colour without changing it; mode 1 sets it from three
            // bytes B, G, R.
            case Tile.LAST -> { ch.write(0); Arrays.fill(out, lastSolid); }
            case Tile.NEW -> { ch.write(1); bgr(ch, tl.rgb); Arrays.fill(out, lastSolid = tl.rgb); }
            case Tile.CACHED -> {
                // The index is into cache A as it stands now, after every palette written before.
                int i = indexOf(cacheA, tl.rgb);
                if (i < 0) throw new IllegalStateException(String.format("colour %06x not in cache A", tl.rgb));
                ch.write(129); ch.write(i); Arrays.fill(out, lastSolid = tl.rgb);
            }
            case Tile.PALETTE -> {
                checkLen(tl.px, r);
                // Distinct colours in order of first appearance.
                int[] pal = tl.pal != null ? tl.pal : Arrays.stream(tl.px).distinct().toArray();
                // Bits per index: 2 colours 1, 3..4 two, 5..8 three, 9..16 four, 17..32 five.
                int n = pal.length, bits = n <= 2 ? 1 : n <= 4 ? 2 : n <= 8 ? 3 : n <= 16 ? 4 : 5;
                if (n < 2 || n > 32 || Arrays.stream(pal).distinct().count() != n) throw new IllegalArgumentException("palette of " + n);
                // The mode byte is the palette size itself, 2..32.
                ch.write(n);
                colours(ch, pal, cacheA);
                // 256 pixels at 5 bits: 1280 bits, 160 bytes.
                byte[] packed = new byte[(out.length * bits + 7) / 8];
                for (int p = 0, pos = 0; p < out.length; p++, pos += bits) {
                    int v = indexOf(pal, out[p] = tl.px[p]);
                    if (v < 0) throw new IllegalArgumentException("pixel not in palette");
                    // Indices are packed LSB first and may straddle bytes: 3 bits at pos 6 go to
                    // bits 6 and 7 of one byte and bit 0 of the next.
                    for (int k = 0; k < bits; k++) if ((v >> k & 1) != 0) packed[(pos + k) >> 3] |= (byte) (1 << ((pos + k) & 7));
                }
                ch.write(packed, 0, packed.length);
            }
            case Tile.JPEG -> ch.write(254);
            default -> {   // OVERLAY
                if (tl.over.length != out.length) throw new IllegalArgumentException("overlay needs " + out.length);
                // Overlay colours: distinct, first appearance first, -1 entries left out.
                int[] cols = Arrays.stream(tl.over).filter(v -> v >= 0).map(v -> v & 0xFFFFFF).distinct().toArray();
                if (cols.length > 16) throw new IllegalArgumentException("more than 16 overlay colours");
                ch.write(255); ch.write(cols.length);
                colours(ch, cols, cacheB);
                // per colour, greedily: rectangles, row runs, column runs (up to 16 long), single pixels
                int w = r.width, h = r.height;
                // counts[kind][colour]; kind 0 single pixel, 1 row run, 2 column run, 3 rectangle.
                int[][] counts = new int[4][cols.length];
                List<List<Integer>> shapes = new ArrayList<>();   // kind, colour, position, width, height
                boolean[] done = new boolean[out.length];
                for (int c = 0; c < cols.length; c++)
                    for (int p = 0; p < out.length; p++) {
                        if (done[p] || tl.over[p] < 0 || (tl.over[p] & 0xFFFFFF) != cols[c]) continue;
                        int x = p % w, y = p / w, rw = 1, rh = 1;
                        while (x + rw < w && rw < 16 && free(tl.over, done, p + rw, cols[c])) rw++;
                        // Height grows while the whole next row of rw pixels is still free; both
                        // sides stop at 16.
                        for (boolean ok = true; ok && y + rh < h && rh < 16; ) {
                            for (int k = 0; k < rw && ok; k++) ok = free(tl.over, done, p + rh * w + k, cols[c]);
                            if (ok) rh++;
                        }
                        // A shape one pixel wide or high is a run, not a rectangle.
                        int kind = rw > 1 && rh > 1 ? 3 : rw > 1 ? 1 : rh > 1 ? 2 : 0;
                        // Each count must fit a byte of the fillRun coding.
                        if (++counts[kind][c] > 255) throw new IllegalArgumentException("over 255 overlay shapes of one kind and colour");
                        // Position byte y << 4 | x: a tile is at most 16x16.
                        shapes.add(List.of(kind, c, y << 4 | x, rw, rh));
                        // Covered pixels take the overlay colour in out; done keeps other shapes
                        // from taking them again.
                        for (int j = 0; j < rh; j++) for (int k = 0; k < rw; k++) { done[p + j * w + k] = true; out[p + j * w + k] = cols[c]; }
                    }
                // Four count lists, one per kind, each over the colours.
                for (int[] k : counts) fillRun(ch, k);
                List<Integer> pos = new ArrayList<>();
                int pending = -1;   // a length byte: the low nibble for one run, the high nibble for the next
                // Positions grouped by kind, then colour, the order the counts were written in.
                for (int kind = 0; kind < 4; kind++)
                    for (int c = 0; c < cols.length; c++)
                        for (List<Integer> sh : shapes) {
                            if (sh.get(0) != kind || sh.get(1) != c) continue;
                            // Runs are 2..16 long, so length - 1 fits a nibble.
                            int len = kind == 1 ? sh.get(3) - 1 : sh.get(4) - 1;
                            // A rectangle is (height - 1) << 4 | (width - 1), then its position.
                            if (kind == 3) { pos.add((sh.get(4) - 1) << 4 | sh.get(3) - 1); pos.add(sh.get(2)); }
                            else if (kind == 0) pos.add(sh.get(2));
                            else if (pending < 0) { pos.add(sh.get(2)); pending = pos.size(); pos.add(len); }
                            else { pos.add(sh.get(2)); pos.set(pending, pos.get(pending) | len << 4); pending = -1; }
                        }
                for (int b : pos) ch.write(b);
            }
        }
    }

    private static boolean free(int[] over, boolean[] done, int p, int rgb) {
        return !done[p] && over[p] >= 0 && (over[p] & 0xFFFFFF) == rgb;
    }

    /** Flag bytes, colours (new: B,G,R; cached: index), then the cache rebuild: new, reused, others; cut. */
    private static void colours(ByteArrayOutputStream ch, int[] cols, int[] cache) {
        // Flag bit i (LSB first) set means colour i is new and follows as B, G, R; otherwise one
        // byte indexes the cache.
        byte[] flags = new byte[(cols.length + 7) / 8];
        int[] idx = new int[cols.length];
        boolean[] reused = new boolean[cache.length];
        List<Integer> next = new ArrayList<>();
        for (int i = 0; i < cols.length; i++) {
            idx[i] = indexOf(cache, cols[i]);
            if (idx[i] < 0) { flags[i >> 3] |= (byte) (1 << (i & 7)); next.add(cols[i]); } else reused[idx[i]] = true;
        }
        ch.write(flags, 0, flags.length);
        for (int i = 0; i < cols.length; i++) if (idx[i] < 0) bgr(ch, cols[i]); else ch.write(idx[i]);
        // The cache becomes: new colours in order, then reused entries, then the rest, cut to its
        // length. Cache [a, b, c, ...] with colours [x, b] becomes [x, b, a, c, ...].
        for (int i = 0; i < cache.length; i++) if (reused[i]) next.add(cache[i]);
        for (int i = 0; i < cache.length; i++) if (!reused[i]) next.add(cache[i]);
        for (int i = 0; i < cache.length; i++) cache[i] = next.get(i);
    }

    /** fillRun coding: runs of 3+ and every value 255 as 255 v n; other values one byte each. */
    private static void fillRun(ByteArrayOutputStream o, int[] v) {
        for (int i = 0, j; i < v.length; i = j) {
            // Runs are capped at 255; counts 0,0,0,1 give FF 00 03 01, and a lone 255 gives FF FF
            // 01.
            for (j = i; j < v.length && v[j] == v[i] && j - i < 255; ) j++;
            if (j - i >= 3 || v[i] == 255) { o.write(255); o.write(v[i]); o.write(j - i); }
            else for (int k = i; k < j; k++) o.write(v[k]);
        }
    }

    public int frameCount() { return heads.size(); }

    /** Copy of the model after all records so far. */
    public BufferedImage screen() { return copy(model); }

    /** Copy of the model after record dataIndex (1 = the profile: a black screen). */
    public BufferedImage screenAt(int dataIndex) { return copy(snaps.get(dataIndex - 1)); }

    /** Elapsed ms at record dataIndex: its tick - the first tick. */
    public long elapsedAt(int dataIndex) { return heads.get(dataIndex - 1)[0] - heads.get(0)[0]; }

    /** Copy of the model after the last record whose elapsed ms <= ms. */
    public BufferedImage screenAtMs(long ms) {
        // Record 1 is at 0 ms, so at least the profile's black screen comes back.
        int i = 1;
        while (i < heads.size() && elapsedAt(i + 1) <= ms) i++;
        return screenAt(i);
    }

    /** The finished file. */
    public byte[] bytes() {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        // The 2784-byte header starts zeroed and is patched in b below.
        f.write(new byte[2784], 0, 2784);
        for (int i = 0; i < heads.size(); i++) {
            int type = (int) heads.get(i)[1];
            byte[] body = bodies.get(i) != null ? bodies.get(i) : profile();
            // Record header: u32 index from 1, u64 tick, u64 data size, one type byte; only type
            // 200 counts the type byte in its size.
            le(f, i + 1, 4); le(f, heads.get(i)[0], 8); le(f, body.length + (type == 200 ? 1 : 0), 8);
            f.write(type);
            f.write(body, 0, body.length);
        }
        byte[] b = f.toByteArray();
        // Ticks 50_000..54_500 give 4500 ms, so 5 s.
        long dur = durationSeconds > 0 ? durationSeconds : Math.max(1, (elapsedAt(heads.size()) + 999) / 1000);
        for (int i = 0; i < 4; i++) put(b, 2 * i, version[i], 2);
        // Header: four u16 version parts, u64 file length, u64 start and end time, u32 record
        // count.
        put(b, 8, b.length, 8); put(b, 16, startTime, 8); put(b, 24, startTime + dur, 8); put(b, 32, heads.size(), 4);
        String[] s = {osName, viewerPc, viewerIp, clientPc, clientIp, guid};
        for (int i = 0; i < s.length; i++) {
            // Six strings in 64-byte slots from offset 36; at most 63 bytes, so a zero byte always
            // ends each.
            byte[] u = s[i].getBytes(StandardCharsets.UTF_8);
            if (u.length > 63) throw new IllegalArgumentException("too long: " + s[i]);
            System.arraycopy(u, 0, b, 36 + 64 * i, u.length);
        }
        return b;
    }

    public File write(File f) {
        try { Files.write(f.toPath(), bytes()); } catch (IOException e) { throw new UncheckedIOException(e); }
        return f;
    }

    private byte[] profile() {
        byte[] p = new byte[80];
        p[0] = 4; p[2] = 80; p[4] = (byte) typeCode;
        put(p, 8, startTime, 4); put(p, 12, width, 2); put(p, 14, height, 2);
        // Byte 55 is bytes per pixel: depth 8 gives 1, 16 gives 2, 24 gives 3.
        p[52] = (byte) format; p[53] = (byte) 255; p[54] = (byte) depth; p[55] = (byte) ((depth + 7) / 8);
        return p;
    }

    private RsfxWriter add(long tick, int type, byte[] body) {
        // The profile comes first and only first; keyFrame adds it only to an empty list, so any
        // other first call fails.
        if (heads.isEmpty() != (type == 150)) throw new IllegalStateException("the first call must be keyFrame");
        // Equal ticks are allowed; going back is not.
        if (!heads.isEmpty() && tick < heads.get(heads.size() - 1)[0]) throw new IllegalArgumentException("tick goes back");
        heads.add(new long[] {tick, type});
        bodies.add(body);
        // Only drawing records take a new copy; the rest share the previous snapshot, which
        // screenAt copies on read.
        snaps.add(type == 150 || type == 151 || type == 200 ? copy(model) : snaps.get(snaps.size() - 1));
        return this;
    }

    /** Point2; if z > 0 the one channel block (u16 length + deflate, sync-flushed, one stream since the last 151); raw. */
    private byte[] message(int px, int z, ByteArrayOutputStream ch, ByteArrayOutputStream raw) {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        // Point2: pixel-mode byte, zero, u16 count.
        msg.write(px); msg.write(0); le(msg, z, 2);
        // Count 0: no channel block and no raw data.
        if (z == 0) return msg.toByteArray();
        if (ch.size() > 131072) throw new IllegalStateException("channel bytes " + ch.size() + " > 128 KiB: split the message");
        def.setInput(ch.toByteArray());
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        // Deflates until buf is no longer filled; SYNC_FLUSH ends each message on a byte boundary
        // so it inflates without later input, while the stream continues into the next message.
        for (int n = buf.length; n == buf.length; d.write(buf, 0, n)) n = def.deflate(buf, 0, buf.length, Deflater.SYNC_FLUSH);
        // The block length is a u16; 65534 is the largest accepted.
        if (d.size() > 65534) throw new IllegalStateException("block " + d.size() + " > 65534 bytes: split the message");
        le(msg, d.size(), 2);
        msg.writeBytes(d.toByteArray());
        msg.writeBytes(raw.toByteArray());
        return msg.toByteArray();
    }

    private static byte[] jpeg(BufferedImage img) {
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        // Highest quality and 4:4:4 keep cells close to the source pixels.
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(1.0f);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ImageOutputStream io = ImageIO.createImageOutputStream(o)) {
            IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), p);
            String f = "javax_imageio_jpeg_image_1.0";
            IIOMetadataNode tree = (IIOMetadataNode) md.getAsTree(f);
            NodeList cs = tree.getElementsByTagName("componentSpec");   // 4:4:4, no chroma subsampling
            for (int i = 0; i < cs.getLength(); i++)
                for (String a : new String[] {"HsamplingFactor", "VsamplingFactor"}) ((IIOMetadataNode) cs.item(i)).setAttribute(a, "1");
            md.setFromTree(f, tree);
            w.setOutput(io);
            w.write(null, new IIOImage(img, null, md), p);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        w.dispose();
        return o.toByteArray();
    }

    private static int[] checkLen(int[] px, Rectangle r) {
        if (px == null || px.length != r.width * r.height) throw new IllegalArgumentException("tile pixels at " + r);
        return px;
    }

    private static int[] mask(int[] a) {
        int[] b = a.clone();
        for (int i = 0; i < b.length; i++) b[i] &= 0xFFFFFF;
        return b;
    }

    private static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
        return -1;
    }

    private static void bgr(ByteArrayOutputStream o, int rgb) { o.write(rgb); o.write(rgb >> 8); o.write(rgb >> 16); }

    /**
     * Little-endian: le(o, 300, 2) writes 2C 01.
     */
    private static void le(ByteArrayOutputStream o, long v, int n) { for (int i = 0; i < n; i++) o.write((int) (v >> 8 * i)); }

    private static void put(byte[] b, int off, long v, int n) { for (int i = 0; i < n; i++) b[off + i] = (byte) (v >> 8 * i); }

    private static BufferedImage copy(BufferedImage m) {
        BufferedImage c = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.setData(m.getData());
        return c;
    }
}
