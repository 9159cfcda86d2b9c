/*
 * Checks the decoder against RsfxWriter's own model of the screen. Each test writes records in one
 * pixel coding or tile mode and decodes them with a new ReadRSFX and DecoderPanel that do not
 * render. It then compares every pixel, channel by channel, within a per-pixel tolerance. The 'Z'
 * tests cover raw, RLE8 and RLE16 pixels. The 'J' tests cover solid, cached, palette, JPEG and
 * overlay tiles, key-frame resets and an unknown record type.
 */
package decorder.scapDec;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Function;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Gui;
import testsupport.RsfxWriter;
import testsupport.RsfxWriter.Region;
import testsupport.RsfxWriter.Tile;
import testsupport.RsfxWriter.ZRect;

/** Each pixel coding and tile mode decodes to what the writer drew. */
class DecodingRulesTest {
    /**
     * This is the first tick of every recording here, 100 000 ms.
     */
    static final long T = 100_000;

    @BeforeAll
    static void start() throws Exception {
        // Gui.start runs the player's main only if AppState has no instance yet, then waits for
        // its frame.
        Gui.start();
    }

    /** Runs the buffering pass of a reader of its own over the recording; returns its screen image. */
    static BufferedImage decode(RsfxWriter w) throws Exception {
        ReadRSFX reader = new ReadRSFX();
        DecoderPanel view = new DecoderPanel();
        reader.setPanel(view);
        // The reader opens the file by path, without going through the Open dialog.
        reader.open(Gui.file(w).getPath());
        reader.setRendering(false);
        reader.decode();
        // The canvas is read once decode() returns. No event-thread hand-off happens here.
        return view.canvas.getImage();
    }

    static void assertPixels(BufferedImage expected, BufferedImage actual, Function<int[], Integer> tolerance) {
        for (int y = 0; y < expected.getHeight(); y++)
            for (int x = 0; x < expected.getWidth(); x++) {
                // The tolerance gets {x, y}, so a test can loosen it per pixel.
                int e = expected.getRGB(x, y), a = actual.getRGB(x, y), tol = tolerance.apply(new int[] {x, y});
                // The shifts 0, 8 and 16 compare blue, green and red on their own, and alpha is
                // ignored. For example, expected 0x102030 and actual 0x112030 differ by 1 in red
                // only.
                for (int s = 0; s < 24; s += 8)
                    assertTrue(Math.abs((e >> s & 255) - (a >> s & 255)) <= tol,
                            String.format("pixel %d,%d: %06x, expected %06x", x, y, a & 0xFFFFFF, e & 0xFFFFFF));
            }
    }

    static BufferedImage picture(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.ORANGE);
        // The orange oval in the middle half keeps the key frame from being one flat colour.
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        return img;
    }

    static int[] fill(int n, int v) {
        int[] a = new int[n];
        Arrays.fill(a, v);
        return a;
    }

    @Test
    void zCodesRawRle8AndRle16Pixels() throws Exception {
        RsfxWriter w8 = new RsfxWriter(320, 40, 'Z', 8);
        w8.keyFrame(T, picture(320, 40, Color.GRAY));
        int[] ramp = new int[40 * 20];
        for (int i = 0; i < ramp.length; i++) ramp[i] = i % 256;
        // With raw8 set, the ramp 0..255 goes out as plain bytes, with no run coding.
        w8.zRects(T + 500, true, new ZRect(0, 0, 40, 20, ramp));
        // These three filler records at one tick, of 7, 3 and 1 bytes, must leave the screen
        // unchanged.
        w8.skip(T + 600, 152, 7).skip(T + 600, 153, 3).skip(T + 600, 154, 1);
        int[] runs = new int[300 * 10];
        // Row 0 is 300 pixels of 0x1C. That is over 255, so the run is written as FF n0 n1 v. Rows
        // 1 to 9 start with a 200-pixel run of row * 25, written as FE n v (row 2 gives 50),
        // followed by short values mixed with lone 0xFE and 0xFF, each of which must be coded as a
        // run.
        for (int i = 0; i < runs.length; i++) runs[i] = i < 300 ? 0x1C : i % 300 < 200 ? i / 300 * 25 : (i % 7 == 0 ? 0xFE : i % 5 == 0 ? 0xFF : i % 3);
        // In the 4x2 rectangle, the lone 0xFE and 0xFF sit beside a three-pixel 0xFF run.
        w8.zRects(T + 1000, false, new ZRect(10, 25, 300, 10, runs), new ZRect(50, 0, 4, 2, 0xFE, 0xFF, 1, 2, 3, 0xFF, 0xFF, 0xFF));
        assertPixels(w8.screen(), decode(w8), p -> 0);

        RsfxWriter w16 = new RsfxWriter(100, 60, 'Z', 16);
        w16.keyFrame(T, picture(100, 60, Color.BLUE));
        int[] mixed = new int[90 * 30];
        // The first 40 columns of each row are a 0xF81F run. After those, every eleventh pixel is
        // 0xFFFF, which must be coded as a run, and the rest are mostly single values.
        for (int i = 0; i < mixed.length; i++) mixed[i] = i % 90 < 40 ? 0xF81F : i % 11 == 0 ? 0xFFFF : i * 37 & 0xFFFF;
        w16.zRects(T + 1000, false, new ZRect(5, 10, 90, 30, mixed));
        // 0xFFFE is below 0xFFFF, so the writer codes it as a plain value. Only 0xFFFF is
        // run-coded in 16 bits.
        w16.zRects(T + 2000, false, new ZRect(0, 50, 3, 1, 0xFFFF, 0x0001, 0xFFFE));
        assertPixels(w16.screen(), decode(w16), p -> 0);
    }

    @Test
    void jSolidAndPaletteTilesUseTheCachesInOrder() throws Exception {
        RsfxWriter w = new RsfxWriter(72, 40, 'J', 24);   // edge tiles 8 wide, 8 high
        w.keyFrame(T, picture(72, 40, Color.DARK_GRAY));
        // A 72x40 screen gives 5 x 3 = 15 tiles, one size each. The palette sizes run from 2 to
        // 32, so indices of 1 to 5 bits are exercised.
        int[] sizes = {2, 3, 5, 9, 17, 32, 4, 2, 8, 16, 2, 3, 6, 7, 20};
        for (int m = 0; m < 3; m++) {
            int msg = m;
            w.jRegions(T + 1000 * (m + 1), Region.of(0, 0, 72, 40, r -> {
                // i is the tile's index in file order, row * 5 + column. For the tile at (32, 16),
                // i = 1 * 5 + 2 = 7 and n = 4.
                int i = r.y / 16 * 5 + r.x / 16, n = sizes[i];
                // In messages 1 and 2, column 1 repeats the last solid colour set earlier in that
                // message.
                if (msg > 0 && i % 5 == 1) return Tile.last();
                if (msg > 0 && i % 5 == 3) return Tile.cached(0x010101 * (i + msg) * 7);   // a colour an earlier tile cached
                // In message 0, only tile 14, the 8x8 corner, is solid.
                if (msg == 0 && i == 14) return Tile.solid(0x123456);
                int[] px = new int[r.width * r.height];
                // Pixel p takes palette entry k = (p * 7 + i + msg) % n, the same formula as entry
                // k of the palette below, so every pixel is in the palette.
                for (int p = 0; p < px.length; p++) px[p] = 0x010101 * ((p * 7 + i + msg) % n + i + msg) * 7;
                // The palette is passed in k order, which fixes each pixel's index rather than
                // leaving it to order of appearance.
                return Tile.palette(px, java.util.stream.IntStream.range(0, n).map(k -> 0x010101 * (k + i + msg) * 7).toArray());
            }));
        }
        // Palette and solid tiles must decode exactly.
        assertPixels(w.screen(), decode(w), p -> 0);
    }

    @Test
    void jJpegCellsAndOverlaysAcrossChunksAndLongJpegData() throws Exception {
        RsfxWriter w = new RsfxWriter(2048, 144, 'J', 24);   // 128 rows per chunk: two chunks
        w.keyFrame(T, picture(2048, 144, Color.BLACK));
        // A fixed seed makes the noisy cells, and with them the JPEG bytes, the same on every run.
        Random random = new Random(5);
        // This marks JPEG cells by [tile row][tile column] for the tolerance below. 144 rows make
        // 9 tile rows, and 2048 columns make 128.
        boolean[][] jpeg = new boolean[9][128];
        w.jRegions(T + 1000, Region.of(0, 0, 2048, 144, r -> {
            int tx = r.x / 16, ty = r.y / 16;
            int[] px = new int[r.width * r.height];
            if (ty < 2 && tx < 60 || ty == 8 && tx % 9 == 0) {   // noisy cells: over 64 KiB of JPEG in chunk one
                for (int p = 0; p < px.length; p++) px[p] = random.nextInt(1 << 24);
                jpeg[ty][tx] = true;
                return Tile.jpeg(px);
            }
            // Overlay tiles sit in tile row 3 of chunk one, and every ninth column of chunk two
            // starting at 4.
            if (ty == 3 && tx < 20 || ty == 8 && tx % 9 == 4) {
                for (int p = 0; p < px.length; p++) px[p] = 0x204060 + p;
                // -1 marks a pixel with no overlay colour.
                int[] over = fill(px.length, -1);
                for (int p = 0; p < px.length; p++) {
                    int x = p % 16, y = p / 16;
                    // The tile gets a 6-wide row run at y = 2, a 10-high column run at x = 12
                    // whose colour depends on tx, a 4x4 rectangle and two single pixels. This
                    // exercises each overlay shape kind.
                    if (y == 2 && x > 2 && x < 9) over[p] = 0xFF0000;
                    else if (x == 12 && y < 10) over[p] = 0x00FF00 + tx;
                    else if (x > 3 && x < 8 && y > 9 && y < 14) over[p] = 0x0000FF;
                    else if (x == 1 && y == 1 || x == 14 && y == 14) over[p] = 0xFFFFFF - tx % 3;
                }
                return Tile.overlay(px, over);
            }
            // The other tiles alternate between a new solid colour and a repeat of the last one.
            return tx % 2 == 0 ? Tile.solid(0x111111 * (ty + 1)) : Tile.last();
        }));
        BufferedImage expected = w.screen();
        // p[1] / 16 and p[0] / 16 are the tile row and column. Noisy JPEG cells may differ by 2
        // per channel, while every other pixel, including overlay tiles, must match exactly.
        assertPixels(expected, decode(w), p -> jpeg[p[1] / 16][p[0] / 16] ? 2 : 0);
    }

    @Test
    void keyFrameResetsThePaletteCachesAndTheLastSolidColour() throws Exception {
        RsfxWriter w = new RsfxWriter(32, 16, 'J', 24);
        w.keyFrame(T, picture(32, 16, Color.GREEN));
        int[] px = new int[256];
        for (int p = 0; p < 256; p++) px[p] = p % 2 == 0 ? 0xAA0000 : 0x00BB00;
        // A 32x16 region holds two tiles: a two-colour palette tile, then a solid 0x0000CC.
        w.jRegions(T + 1000, new Region(0, 0, 32, 16, java.util.List.of(Tile.palette(px), Tile.solid(0x0000CC))));
        w.keyFrame(T + 2000, picture(32, 16, Color.CYAN));
        // After the key frame, cache A is all zeros and the last solid colour is white. So
        // cached(0) draws the left tile black, and last() draws the right tile white rather than
        // 0x0000CC.
        w.jRegions(T + 3000, new Region(0, 0, 32, 16, java.util.List.of(Tile.cached(0), Tile.last())));
        assertPixels(w.screen(), decode(w), p -> 0);
    }

    @Test
    void anUnknownRecordEndsPlayback() throws Exception {
        RsfxWriter w = new RsfxWriter(40, 30, 'Z', 8);
        w.keyFrame(T, picture(40, 30, Color.RED));
        w.zRects(T + 1000, false, new ZRect(0, 0, 10, 10, fill(100, 0x03)));
        w.unknown(T + 2000, 201);
        // This rectangle follows the unknown record and must never appear.
        w.zRects(T + 3000, false, new ZRect(20, 10, 10, 10, fill(100, 0xE0)));
        // screenAt(3) is the model after the profile, the key frame and the first rectangles.
        assertPixels(w.screenAt(3), decode(w), p -> 0);
    }
}
