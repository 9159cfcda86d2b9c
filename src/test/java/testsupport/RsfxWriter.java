package testsupport;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.zip.Deflater;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes .rsfx recordings by /work/shared/FORMAT.md only (independent of the decoder), and keeps a
 * model of the screen after every record. Call order: constructor, optional header fields,
 * {@link #keyFrame} (record 2; the 150 profile, record 1, gets the same tick), then any records.
 */
public final class RsfxWriter {
    public static final int HEADER_SIZE = 2784, PROFILE_SIZE = 80;

    // header / profile fields, settable until bytes() is called
    public int[] version = {1, 0, 0, 0};
    public long startTime = 1_700_000_000L;
    public String osName = "Windows 10", viewerPc = "VIEWER-PC", viewerIp = "10.0.0.1",
            clientPc = "CLIENT-PC", clientIp = "10.0.0.2", guid = "0123456789abcdef";
    public char typeCode = 'D';
    /** If > 0 overrides the duration (endTime - startTime); else ceil((lastTick - firstTick) / 1000), at least 1. */
    public int durationSeconds;

    private final int width, height, depth;
    private final char format;
    private final BufferedImage model;
    private final List<long[]> heads = new ArrayList<>();      // {tick, type}
    private final List<byte[]> bodies = new ArrayList<>();     // bytes after the type byte (null = profile)
    private final List<BufferedImage> snaps = new ArrayList<>();
    private Deflater def;
    private final int[] cacheA = new int[32], cacheB = new int[16];
    private int lastSolid = 0xFFFFFF;

    public RsfxWriter(int width, int height, char format, int depth) {
        if (width < 1 || height < 1 || width > 65535 || height > 65535) throw new IllegalArgumentException("size");
        if (!(format == 'Z' && (depth == 8 || depth == 16) || format == 'J' && depth == 24))
            throw new IllegalArgumentException("format/depth " + format + "/" + depth);
        this.width = width; this.height = height; this.format = format; this.depth = depth;
        model = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    // ------------------------------------------------------------------ pixel conventions
    public static int rgb8(int v) {
        return (((v >> 5) & 7) * 255 / 7) << 16 | (((v >> 2) & 7) * 255 / 7) << 8 | (v & 3) * 255 / 3;
    }

    public static int rgb16(int v) {
        return (((v >> 11) & 31) * 255 / 31) << 16 | (((v >> 5) & 63) * 255 / 63) << 8 | (v & 31) * 255 / 31;
    }

    /** The RGB pixels (0xRRGGBB) of rectangle r of img, row by row. */
    public static int[] pixels(BufferedImage img, Rectangle r) {
        int[] p = img.getRGB(r.x, r.y, r.width, r.height, null, 0, r.width);
        for (int i = 0; i < p.length; i++) p[i] &= 0xFFFFFF;
        return p;
    }

    /** The tiles of a 'J' region (absolute screen rectangles) in the order the file holds them. */
    public static List<Rectangle> tiles(int sx, int sy, int ex, int ey) {
        List<Rectangle> out = new ArrayList<>();
        int rpc = rowsPerChunk(ex - sx);
        for (int cy = sy; cy < ey; cy += rpc)
            for (int ty = cy; ty < Math.min(cy + rpc, ey); ty += 16)
                for (int tx = sx; tx < ex; tx += 16)
                    out.add(new Rectangle(tx, ty, Math.min(16, ex - tx), Math.min(16, Math.min(cy + rpc, ey) - ty)));
        return out;
    }

    public static int rowsPerChunk(int regionWidth) { return (262144 / regionWidth + 15) & -16; }

    // ------------------------------------------------------------------ records
    /** 151: PNG of the whole screen (same size as the screen); model := img; new deflate stream, caches cleared. */
    public RsfxWriter keyFrame(long tick, BufferedImage img) {
        if (img.getWidth() != width || img.getHeight() != height) throw new IllegalArgumentException("key frame size");
        if (heads.isEmpty()) add(tick, 150, null);
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(img, 0, 0, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try { ImageIO.write(rgb, "png", png); } catch (IOException e) { throw new UncheckedIOException(e); }
        model.setData(rgb.getData());
        if (def != null) def.end();
        def = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        Arrays.fill(cacheA, 0); Arrays.fill(cacheB, 0); lastSolid = 0xFFFFFF;
        return add(tick, 151, png.toByteArray());
    }

    /** 152..154: n filler bytes the player does not draw. */
    public RsfxWriter skip(long tick, int type, int n) {
        if (type < 152 || type > 154) throw new IllegalArgumentException("type " + type);
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 37 + 11);
        return add(tick, type, b);
    }

    /** A record of a type the player does not know (no payload, dataSize 0): playback ends there. */
    public RsfxWriter unknown(long tick, int type) {
        if (type >= 150 && type <= 154 || type == 200 || type < 0 || type > 255) throw new IllegalArgumentException("type " + type);
        return add(tick, type, new byte[0]);
    }

    /** A 'Z' rectangle: pixel values (8- or 16-bit) row by row. */
    public static final class ZRect {
        final int x, y, w, h; final int[] px;
        public ZRect(int x, int y, int w, int h, int... px) {
            if (px.length != w * h) throw new IllegalArgumentException("need " + w * h + " pixels");
            this.x = x; this.y = y; this.w = w; this.h = h; this.px = px;
        }
    }

    /**
     * One type-200 'Z' message. raw8 (depth 8 only): Point2.x = 8, raw bytes; else RLE8 (depth 8) or RLE16
     * (depth 16). Runs never cross a row end; runs of 3+ equal pixels (and every 0xFE/0xFF pixel in RLE8,
     * 0xFFFF in RLE16) are written as runs: FE n v for n <= 255, FF n0 n1 v above, FFFF n p in RLE16.
     */
    public RsfxWriter zRects(long tick, boolean raw8, ZRect... rects) {
        if (format != 'Z') throw new IllegalStateException("profile is 'J'");
        if (raw8 && depth != 8) throw new IllegalArgumentException("raw8 needs depth 8");
        ByteArrayOutputStream ch = new ByteArrayOutputStream();
        for (ZRect r : rects) {
            if (r.x < 0 || r.y < 0 || r.w < 0 || r.h < 0 || r.x + r.w > width || r.y + r.h > height)
                throw new IllegalArgumentException("rect outside the screen");
            le(ch, r.x, 4); le(ch, r.y, 4); le(ch, r.w, 4); le(ch, r.h, 4);
            int max = depth == 8 ? 0xFF : 0xFFFF;
            for (int v : r.px) if (v < 0 || v > max) throw new IllegalArgumentException("pixel " + v);
            for (int row = 0; row < r.h; row++) {
                for (int i = row * r.w, end = i + r.w; i < end; ) {
                    int v = r.px[i], j = i;
                    while (j < end && r.px[j] == v) j++;
                    int run = j - i;
                    if (raw8) {
                        for (int k = 0; k < run; k++) ch.write(v);
                    } else if (run < 3 && v < (depth == 8 ? 0xFE : 0xFFFF)) {
                        for (int k = 0; k < run; k++) le(ch, v, depth / 8);
                    } else {
                        for (int left = run; left > 0; ) {
                            int n = Math.min(left, 65535);
                            left -= n;
                            if (depth == 16) { le(ch, 0xFFFF, 2); le(ch, n, 2); le(ch, v, 2); }
                            else if (n <= 255) { ch.write(0xFE); ch.write(n); ch.write(v); }
                            else { ch.write(0xFF); le(ch, n, 2); ch.write(v); }
                        }
                    }
                    i = j;
                }
                for (int col = 0; col < r.w; col++) {
                    int v = r.px[row * r.w + col];
                    model.setRGB(r.x + col, r.y + row, depth == 8 ? rgb8(v) : rgb16(v));
                }
            }
        }
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write(raw8 ? 8 : 0); msg.write(0); le(msg, rects.length, 2);
        if (rects.length > 0) block(msg, ch.toByteArray());
        return add(tick, 200, msg.toByteArray());
    }

    /** A 'J' tile; the pixel arrays are 0xRRGGBB, w*h of the tile, row by row. */
    public static final class Tile {
        static final int LAST = 0, NEW = 1, CACHED = 129, PALETTE = 2, JPEG = 254, OVERLAY = 255;
        final int kind, rgb; final int[] px, pal, over;
        private Tile(int kind, int rgb, int[] px, int[] pal, int[] over) {
            this.kind = kind; this.rgb = rgb & 0xFFFFFF; this.px = px; this.pal = pal; this.over = over;
        }
        /** mode 0: the last solid colour again. */
        public static Tile last() { return new Tile(LAST, 0, null, null, null); }
        /** mode 1: solid, colour written as B, G, R; becomes the last solid colour. */
        public static Tile solid(int rgb) { return new Tile(NEW, rgb, null, null, null); }
        /** mode 129: solid, an index into cache A (the colour must be there). Leaves last solid colour and caches as they are. */
        public static Tile cached(int rgb) { return new Tile(CACHED, rgb, null, null, null); }
        /** mode n: palette tile; palette = the distinct colours of px in order of appearance, or the given one (2..32 colours). */
        public static Tile palette(int[] px, int... palette) {
            return new Tile(PALETTE, 0, mask(px), palette.length == 0 ? null : mask(palette), null);
        }
        /** mode 254: the next JPEG cell. */
        public static Tile jpeg(int[] px) { return new Tile(JPEG, 0, mask(px), null, null); }
        /** mode 255: JPEG cell of px, then exact colours over[i] where over[i] >= 0 (at most 16 colours; single pixels). */
        public static Tile overlay(int[] px, int[] over) { return new Tile(OVERLAY, 0, mask(px), null, over.clone()); }
        private static int[] mask(int[] a) {
            int[] b = a.clone();
            for (int i = 0; i < b.length; i++) b[i] &= 0xFFFFFF;
            return b;
        }
    }

    /** A 'J' region (ends exclusive) with its tiles in file order (see {@link #tiles}). */
    public static final class Region {
        final int sx, sy, ex, ey; final List<Tile> tiles;
        public Region(int sx, int sy, int ex, int ey, List<Tile> tiles) {
            if (ex <= sx || ey <= sy || sx < 0 || sy < 0) throw new IllegalArgumentException("region");
            this.sx = sx; this.sy = sy; this.ex = ex; this.ey = ey; this.tiles = new ArrayList<>(tiles);
            if (this.tiles.size() != tiles(sx, sy, ex, ey).size()) throw new IllegalArgumentException("tile count");
        }
        /** Builds every tile with f (given the tile's absolute rectangle), in file order. */
        public static Region of(int sx, int sy, int ex, int ey, Function<Rectangle, Tile> f) {
            List<Tile> t = new ArrayList<>();
            for (Rectangle r : tiles(sx, sy, ex, ey)) t.add(f.apply(r));
            return new Region(sx, sy, ex, ey, t);
        }
    }

    /** One type-200 'J' message: channel block right after Point2, then the raw JPEG data of every chunk in order. */
    public RsfxWriter jRegions(long tick, Region... regions) {
        if (format != 'J') throw new IllegalStateException("profile is 'Z'");
        ByteArrayOutputStream ch = new ByteArrayOutputStream(), raw = new ByteArrayOutputStream();
        for (Region g : regions) {
            if (g.ex > width || g.ey > height || g.ex > 65535) throw new IllegalArgumentException("region outside the screen");
            le(ch, g.sx, 2); le(ch, g.sy, 2); le(ch, g.ex, 2); le(ch, g.ey, 2);
            List<Rectangle> rects = tiles(g.sx, g.sy, g.ex, g.ey);
            int rpc = rowsPerChunk(g.ex - g.sx), t = 0;
            for (int cy = g.sy; cy < g.ey; cy += rpc) {
                int t0 = t;
                while (t < rects.size() && rects.get(t).y < cy + rpc) t++;
                List<Integer> cells = new ArrayList<>();
                for (int i = t0; i < t; i++) {
                    Tile tl = g.tiles.get(i);
                    if (tl.kind == Tile.JPEG || tl.kind == Tile.OVERLAY) cells.add(i);
                }
                BufferedImage jpg = null;
                int cols = Math.max(1, Math.min(cells.size(), 32));
                if (cells.isEmpty()) {
                    le(raw, 0, 2);
                } else {
                    BufferedImage src = new BufferedImage(cols * 16, (cells.size() + cols - 1) / cols * 16, BufferedImage.TYPE_INT_RGB);
                    for (int k = 0; k < cells.size(); k++) {
                        Rectangle r = rects.get(cells.get(k));
                        int[] px = g.tiles.get(cells.get(k)).px;
                        checkLen(px, r);
                        for (int y = 0; y < 16; y++)   // pad by repeating the edge pixels
                            for (int x = 0; x < 16; x++)
                                src.setRGB(k % cols * 16 + x, k / cols * 16 + y,
                                        px[Math.min(y, r.height - 1) * r.width + Math.min(x, r.width - 1)]);
                    }
                    byte[] data = jpeg(src);
                    try { jpg = ImageIO.read(new ByteArrayInputStream(data)); } catch (IOException e) { throw new UncheckedIOException(e); }
                    int off = 0;
                    for (; data.length - off >= 65535; off += 65535) { le(raw, 65535, 2); raw.write(data, off, 65535); }
                    le(raw, data.length - off, 2);
                    raw.write(data, off, data.length - off);
                }
                for (int i = t0, cell = 0; i < t; i++) {
                    Tile tl = g.tiles.get(i);
                    Rectangle r = rects.get(i);
                    int[] out = new int[r.width * r.height];
                    if (tl.kind == Tile.JPEG || tl.kind == Tile.OVERLAY) {
                        for (int p = 0; p < out.length; p++)
                            out[p] = jpg.getRGB(cell % cols * 16 + p % r.width, cell / cols * 16 + p / r.width) & 0xFFFFFF;
                        cell++;
                    }
                    tile(ch, tl, r, out);
                    model.setRGB(r.x, r.y, r.width, r.height, out, 0, r.width);
                }
            }
        }
        if (ch.size() > 131072) throw new IllegalStateException("channel bytes " + ch.size() + " > 128 KiB: split the message");
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write(0); msg.write(0); le(msg, regions.length, 2);
        if (regions.length > 0) block(msg, ch.toByteArray());
        msg.writeBytes(raw.toByteArray());
        return add(tick, 200, msg.toByteArray());
    }

    private void tile(ByteArrayOutputStream ch, Tile tl, Rectangle r, int[] out) {
        switch (tl.kind) {
            case Tile.LAST -> { ch.write(0); Arrays.fill(out, lastSolid); }
            case Tile.NEW -> { ch.write(1); bgr(ch, tl.rgb); lastSolid = tl.rgb; Arrays.fill(out, tl.rgb); }
            case Tile.CACHED -> {
                int i = indexOf(cacheA, tl.rgb);
                if (i < 0) throw new IllegalStateException(String.format("colour %06x not in cache A", tl.rgb));
                ch.write(129); ch.write(i); Arrays.fill(out, tl.rgb);
            }
            case Tile.PALETTE -> {
                checkLen(tl.px, r);
                int[] pal = tl.pal != null ? tl.pal : Arrays.stream(tl.px).distinct().toArray();
                int n = pal.length;
                if (n < 2 || n > 32 || Arrays.stream(pal).distinct().count() != n)
                    throw new IllegalArgumentException("palette of " + n + " colours (2..32 distinct needed)");
                ch.write(n);
                colours(ch, pal, cacheA);
                int bits = n <= 2 ? 1 : n <= 4 ? 2 : n <= 8 ? 3 : n <= 16 ? 4 : 5;
                byte[] packed = new byte[(out.length * bits + 7) / 8];
                for (int p = 0, pos = 0; p < out.length; p++, pos += bits) {
                    int v = indexOf(pal, tl.px[p]);
                    if (v < 0) throw new IllegalArgumentException("pixel not in palette");
                    for (int k = 0; k < bits; k++)
                        if ((v >> k & 1) != 0) packed[(pos + k) >> 3] |= (byte) (1 << ((pos + k) & 7));
                    out[p] = tl.px[p];
                }
                ch.write(packed, 0, packed.length);
            }
            case Tile.JPEG -> ch.write(254);
            case Tile.OVERLAY -> {
                if (tl.over.length != out.length) throw new IllegalArgumentException("overlay needs " + out.length + " entries");
                int[] cols = Arrays.stream(tl.over).filter(v -> v >= 0).map(v -> v & 0xFFFFFF).distinct().toArray();
                if (cols.length > 16) throw new IllegalArgumentException("more than 16 overlay colours");
                ch.write(255); ch.write(cols.length);
                colours(ch, cols, cacheB);
                int[] singles = new int[cols.length];
                ByteArrayOutputStream pos = new ByteArrayOutputStream();
                for (int c = 0; c < cols.length; c++)
                    for (int p = 0; p < out.length; p++)
                        if (tl.over[p] >= 0 && (tl.over[p] & 0xFFFFFF) == cols[c]) {
                            singles[c]++;
                            pos.write((p / r.width) << 4 | p % r.width);
                            out[p] = cols[c];
                        }
                for (int s : singles) if (s > 255) throw new IllegalArgumentException("more than 255 pixels of one overlay colour");
                fillRun(ch, singles);
                for (int k = 0; k < 3; k++) fillRun(ch, new int[cols.length]);  // no row runs, column runs, rectangles
                ch.writeBytes(pos.toByteArray());
            }
            default -> throw new AssertionError();
        }
    }

    /** Flag bytes + colours (new: B,G,R; cached: index), then rebuilds the cache. */
    private static void colours(ByteArrayOutputStream ch, int[] cols, int[] cache) {
        byte[] flags = new byte[(cols.length + 7) / 8];
        int[] idx = new int[cols.length];
        boolean[] reused = new boolean[cache.length];
        List<Integer> added = new ArrayList<>();
        for (int i = 0; i < cols.length; i++) {
            idx[i] = indexOf(cache, cols[i]);
            if (idx[i] < 0) { flags[i >> 3] |= (byte) (1 << (i & 7)); added.add(cols[i]); }
            else reused[idx[i]] = true;
        }
        ch.write(flags, 0, flags.length);
        for (int i = 0; i < cols.length; i++) {
            if (idx[i] < 0) bgr(ch, cols[i]); else ch.write(idx[i]);
        }
        int[] next = new int[cache.length];
        int k = 0;
        for (int a : added) if (k < next.length) next[k++] = a;
        for (int i = 0; i < cache.length; i++) if (reused[i] && k < next.length) next[k++] = cache[i];
        for (int i = 0; i < cache.length; i++) if (!reused[i] && k < next.length) next[k++] = cache[i];
        System.arraycopy(next, 0, cache, 0, cache.length);
    }

    /** fillRun coding: runs of 3+ (and every value 255) as 255 v n; other values as one byte each. */
    private static void fillRun(ByteArrayOutputStream o, int[] v) {
        for (int i = 0; i < v.length; ) {
            int j = i;
            while (j < v.length && v[j] == v[i] && j - i < 255) j++;
            if (j - i >= 3 || v[i] == 255) { o.write(255); o.write(v[i]); o.write(j - i); }
            else for (int k = i; k < j; k++) o.write(v[k]);
            i = j;
        }
    }

    // ------------------------------------------------------------------ results
    public int frameCount() { return heads.size(); }

    /** Copy of the model after all records so far. */
    public BufferedImage screen() { return copy(model); }

    /** Copy of the model after record dataIndex (1 = the profile: black screen). */
    public BufferedImage screenAt(int dataIndex) { return copy(snaps.get(dataIndex - 1)); }

    /** Elapsed ms of record dataIndex: its tick - the first tick. */
    public long elapsedAt(int dataIndex) { return heads.get(dataIndex - 1)[0] - heads.get(0)[0]; }

    /** Copy of the model after the last record whose elapsed ms <= ms. */
    public BufferedImage screenAtMs(long ms) {
        int i = 1;
        while (i < heads.size() && elapsedAt(i + 1) <= ms) i++;
        return screenAt(i);
    }

    /** The finished file. */
    public byte[] bytes() {
        if (heads.isEmpty()) throw new IllegalStateException("no key frame yet");
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(new byte[HEADER_SIZE], 0, HEADER_SIZE);
        for (int i = 0; i < heads.size(); i++) {
            int type = (int) heads.get(i)[1];
            byte[] body = bodies.get(i) != null ? bodies.get(i) : profile();
            le(f, i + 1, 4); le(f, heads.get(i)[0], 8); le(f, body.length + (type == 200 ? 1 : 0), 8);
            f.write(type);
            f.write(body, 0, body.length);
        }
        byte[] b = f.toByteArray();
        long span = heads.get(heads.size() - 1)[0] - heads.get(0)[0];
        long dur = durationSeconds > 0 ? durationSeconds : Math.max(1, (span + 999) / 1000);
        for (int i = 0; i < 4; i++) put(b, 2 * i, version[i], 2);
        put(b, 8, b.length, 8); put(b, 16, startTime, 8); put(b, 24, startTime + dur, 8); put(b, 32, heads.size(), 4);
        String[] s = {osName, viewerPc, viewerIp, clientPc, clientIp, guid};
        for (int i = 0; i < s.length; i++) {
            byte[] u = s[i].getBytes(StandardCharsets.UTF_8);
            if (u.length > 63) throw new IllegalArgumentException("header string too long: " + s[i]);
            System.arraycopy(u, 0, b, 36 + 64 * i, u.length);
        }
        return b;
    }

    public File write(File f) {
        try { Files.write(f.toPath(), bytes()); } catch (IOException e) { throw new UncheckedIOException(e); }
        return f;
    }

    // ------------------------------------------------------------------ helpers
    private byte[] profile() {
        byte[] p = new byte[PROFILE_SIZE];
        p[0] = 4; put(p, 2, PROFILE_SIZE, 2); p[4] = (byte) typeCode;
        put(p, 8, startTime, 4); put(p, 12, width, 2); put(p, 14, height, 2);
        p[52] = (byte) format; p[53] = (byte) 255; p[54] = (byte) depth; p[55] = (byte) ((depth + 7) / 8);
        return p;
    }

    private RsfxWriter add(long tick, int type, byte[] body) {
        if (heads.isEmpty() && type != 150) throw new IllegalStateException("the first call must be keyFrame");
        if (!heads.isEmpty() && tick < heads.get(heads.size() - 1)[0]) throw new IllegalArgumentException("tick goes back");
        heads.add(new long[] {tick, type});
        bodies.add(body);
        snaps.add(type == 150 || type == 151 || type == 200 || snaps.isEmpty() ? copy(model) : snaps.get(snaps.size() - 1));
        return this;
    }

    /** u16 length + the channel bytes deflated with a sync flush, continuing the stream since the last 151. */
    private void block(ByteArrayOutputStream msg, byte[] data) {
        if (data.length > 131072) throw new IllegalStateException("channel bytes " + data.length + " > 128 KiB");
        def.setInput(data);
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        do { n = def.deflate(buf, 0, buf.length, Deflater.SYNC_FLUSH); z.write(buf, 0, n); } while (n == buf.length);
        if (z.size() > 65534) throw new IllegalStateException("compressed block " + z.size() + " > 65534: split the message");
        le(msg, z.size(), 2);
        msg.writeBytes(z.toByteArray());
    }

    private static byte[] jpeg(BufferedImage img) {
        try {
            ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(1.0f);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (ImageOutputStream io = ImageIO.createImageOutputStream(o)) {
                w.setOutput(io);
                w.write(null, new IIOImage(img, null, null), p);
            }
            w.dispose();
            return o.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static void checkLen(int[] px, Rectangle r) {
        if (px == null || px.length != r.width * r.height)
            throw new IllegalArgumentException("tile at " + r.x + "," + r.y + " needs " + r.width * r.height + " pixels");
    }

    private static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
        return -1;
    }

    private static void bgr(ByteArrayOutputStream o, int rgb) { o.write(rgb); o.write(rgb >> 8); o.write(rgb >> 16); }

    private static void le(ByteArrayOutputStream o, long v, int n) { for (int i = 0; i < n; i++) o.write((int) (v >> 8 * i)); }

    private static void put(byte[] b, int off, long v, int n) { for (int i = 0; i < n; i++) b[off + i] = (byte) (v >> 8 * i); }

    private static BufferedImage copy(BufferedImage m) {
        BufferedImage c = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.setData(m.getData());
        return c;
    }
}
