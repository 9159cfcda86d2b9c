package app.ui;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;
import static testsupport.Gui.*;

import app.core.AppState;
import decorder.scapDec.ReadRSFX;
import decorder.wire.Envelope;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.jupiter.api.*;
import testsupport.RsfxWriter;
import testsupport.RsfxWriter.Region;
import testsupport.RsfxWriter.Tile;

/** Seeking with the track and with Rewind/Forward, on both seek paths of ReadRSFX. */
@Timeout(30)   // a reader gone astray blocks the next Open for good
class SeekTest {
    static final Color GREY = new Color(204, 204, 204), BLUE = new Color(47, 155, 255);
    /**
     * Twelve colours for solid, cached and palette tiles.
     */
    static final int[] C = {0x1f77b4, 0xff7f0e, 0x2ca02c, 0xd62728, 0x9467bd, 0x8c564b,
            0xe377c2, 0x7f7f7f, 0xbcbd22, 0x17becf, 0xfedcba, 0x123456};
    /**
     * Each recording gets a new start time, so play() can tell the newly opened one by its header.
     */
    static long startTime = 1_700_000_000L;

    @BeforeAll
    static void launch() throws Exception { start(); }

    /**
     * 'J' 160x96, a record every 2 s; each message redraws a band: its first tile repeats the last solid colour of
     * the message before, palette tiles name colours cached by earlier messages, patterns repeat (deflate reaches
     * back into earlier messages); a second key frame at 40 s.
     */
    static RsfxWriter recording(String os, int seconds) {
        RsfxWriter w = new RsfxWriter(160, 96, 'J', 24);
        w.osName = os;
        w.startTime = startTime++;
        long t0 = 500_000;
        w.keyFrame(t0, picture(0));
        // One message per 2 s: 70 s gives 35 messages, with message 20, at 40 s, a key frame.
        for (int m = 1; m <= seconds / 2; m++) {
            // y cycles 0, 32, 64, so each message redraws one band of 32 rows.
            int mm = m, y = m % 3 * 32;
            if (m == 20) w.keyFrame(t0 + 2000L * m, picture(1));
            else w.jRegions(t0 + 2000L * m, Region.of(0, y, 160, y + 32, r -> tile(mm, r)));
        }
        return w;
    }

    static BufferedImage picture(int n) {
        BufferedImage p = new BufferedImage(160, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++)
            for (int x = 0; x < 160; x++) p.setRGB(x, y, (x * 255 / 159 << 16 | y * 255 / 95 << 8 | (x ^ y) & 255) ^ n * 0x5a5a5a);
        return p;
    }

    static Tile tile(int m, Rectangle r) {
        // Tiles are 16 px, 10 across a row; s shifts the colours with each message.
        int t = r.x / 16 + r.y / 16 * 10, s = (m + t) % 12;
        if (r.x == 0) return Tile.last();
        if (t % 5 == 0) return Tile.solid(0x010101 * (m * 37 % 256));
        // m % 20 == 1 is the first message after each key frame (m = 1 and 21).
        if (t % 3 == 0 && m % 20 != 1) return Tile.cached(C[s]);   // all 12 are cached by the first message after a key frame
        int[] px = new int[256];
        // Each pixel takes one of 4 colours in a fixed repeating pattern, so deflate can match
        // earlier data.
        for (int i = 0; i < 256; i++) px[i] = C[(s + 3 * ((i % 16 / 4 + i / 64 + m) % 4)) % 12];
        return Tile.palette(px);
    }

    static ReadRSFX reader() throws Exception { return get(screen(), "primaryReader"); }

    static long seekPos() throws Exception { return get(reader(), "seekPosition"); }

    /** Opens w with Open and waits until it plays and, unless it is a Mac recording, until its end is buffered. */
    static RsfxWriter play(RsfxWriter w) throws Exception {
        open(file(w));
        long end = w.elapsedAt(w.frameCount());
        // The start time tells the new recording apart from the one open before.
        waitFor(() -> reader().getHeader().startTime == w.startTime && !reader().isIdle() && reader().getElapsedTime() > 0, 10000);
        // Waits until the last snapshot is at or past the final record's time.
        if (!w.osName.contains("mac")) waitFor(() -> {
            Vector<?> cache = AppState.getInstance().getItems();
            return !cache.isEmpty() && ((Envelope) cache.lastElement()).timestamp >= end;
        }, 10000);
        long e = reader().getElapsedTime();   // then a record's gap begins: ~2 s without a record
        waitFor(() -> reader().getElapsedTime() != e, 5000);
        return w;
    }

    static int diff(BufferedImage want) throws Exception {
        BufferedImage got = screen().canvas.getImage();
        int n = 0;
        for (int y = 0; y < want.getHeight(); y++)
            for (int x = 0; x < want.getWidth(); x++) n += ((got.getRGB(x, y) ^ want.getRGB(x, y)) & 0xffffff) != 0 ? 1 : 0;
        return n;
    }

    /** After a seek to ms: record k, the first at or after ms (at least 1 ms), shows until the next is due; returns k. */
    static int seeked(RsfxWriter w, long ms) throws Exception {
        int k = 1;
        while (w.elapsedAt(k) < Math.max(ms, 1)) k++;
        // seekPosition returns to 0 when the seek is done; the sleep lets drawing settle.
        waitFor(() -> seekPos() == 0, 8000);
        Thread.sleep(300);
        assertEquals(0, diff(w.screenAt(k)), "pixels off record " + k + " after a seek to " + ms + " ms");
        return k;
    }

    /** Playback goes on from record k: record k + 1 comes one gap (2 s) later. */
    static void playsOn(RsfxWriter w, int k) throws Exception {
        long t = System.currentTimeMillis();
        waitFor(() -> diff(w.screenAt(k + 1)) == 0, 5000);
        // Record k + 1 taking over 1 s shows the gap was kept.
        assertTrue(System.currentTimeMillis() - t > 1000, "record " + (k + 1) + " came without its gap");
        assertTrue(reader().getElapsedTime() >= w.elapsedAt(k + 1));
    }

    @Test
    void trackClickSeeksThere() throws Exception {
        RsfxWriter w = play(recording("Windows 10", 70));
        PlaybackPanel bar = bar();
        // The track starts at x 158 and spans right - left - 14 px; x is its middle.
        int left = 158, right = get(bar, "trackRight"), x = left + (right - left - 14) / 2;
        mouse(bar, MOUSE_PRESSED, x, 12, 1);   // the middle
        long target = seekPos();
        // The target is proportional to x, within 700 ms (1% of 70 s).
        assertEquals(70000.0 * (x - left) / (right - left - 14), target, 700);
        // During a seek the track is disabled and grey; afterwards it is enabled and blue.
        waitFor(() -> !bar.seekEnabled && bar.lineColor.equals(GREY), 5000);
        int k = seeked(w, target);
        waitFor(() -> bar.seekEnabled && bar.lineColor.equals(BLUE), 5000);
        playsOn(w, k);
        mouse(bar, MOUSE_PRESSED, right, 12, 1);   // the very end
        // A click at the very end gives exactly 70000, which lands on the last record.
        assertEquals(70000, seekPos());
        assertEquals(w.frameCount(), seeked(w, 70000));
        waitFor(() -> reader().isIdle(), 5000);
    }

    @Test
    void thumbDragSeeksThere() throws Exception {
        RsfxWriter w = play(recording("macOS 14", 70));
        PlaybackPanel bar = bar();
        int left = 158, right = get(bar, "trackRight"), x = left + (right - left - 14) * 3 / 4;
        Point thumb = get(bar, "thumbPoint");
        // Presses the thumb's centre, drags in two steps, then releases at x.
        mouse(bar, MOUSE_PRESSED, thumb.x + 7, 12, 1);
        mouse(bar, MOUSE_DRAGGED, thumb.x + 7, 12, 1);
        mouse(bar, MOUSE_DRAGGED, (thumb.x + x) / 2, 12, 1);
        mouse(bar, MOUSE_RELEASED, x, 12, 1);
        long target = seekPos();
        assertEquals(70000.0 * (x - left) / (right - left - 14), target, 700);
        playsOn(w, seeked(w, target));
    }

    @Test
    void rewindAndForwardJump15Seconds() throws Exception {
        RsfxWriter w = play(recording("Windows 10", 34));
        PlaybackPanel bar = bar();
        long dur = 34000, want[] = new long[5];
        String[] buttons = {"rewindButton", "forwardButton", "rewindButton", "forwardButton", "forwardButton"};
        for (int i = 0; i < 5; i++) {
            waitFor(() -> bar.seekEnabled, 5000);
            long cur = reader().getElapsedTime();
            click(buttons[i]);
            // Rewind stops at 0; a forward that passes the end goes to 1 s before it, e.g. 28000 +
            // 15000 > 34000 gives 33000.
            want[i] = buttons[i].startsWith("rewind") ? Math.max(0, cur - 15000) : cur + 15000 > dur ? dur - 1000 : cur + 15000;
            long target = seekPos();
            // A seek to 0 is expected as a small positive target, at most 340 ms.
            if (want[i] == 0) assertTrue(target > 0 && target <= dur / 100, "the seek to 0 is lost: " + target);
            else assertEquals(want[i], target, dur / 100, buttons[i] + " at " + cur);
            seeked(w, target);
        }
        // The sequence must reach both limits and include one plain rewind.
        assertTrue(want[0] == 0 && want[2] > 0 && want[4] == dur - 1000, "not both limits and a plain rewind");
    }

    /** Forward and back, both sides of the first snapshot (22 s), onto and past the second key frame, to 0, the last stretch. */
    static void seeks(RsfxWriter w) throws Exception {
        screen().setRate(2);   // 1 s gaps: each seek starts sooner
        try {
            for (long ms : new long[] {31000, 12500, 39000, 45000, 21000, 0, 67001}) {
                screen().seekTo(ms);
                seeked(w, ms);
            }
        } finally {
            screen().setRate(1);
        }
    }

    @Test
    void seekIndexedShowsTheRecordedPicture() throws Exception {
        // A Windows recording takes the indexed seek path.
        seeks(play(recording("Windows 10", 70)));
    }

    @Test
    void seekSequentialShowsTheRecordedPicture() throws Exception {
        // A macOS recording takes the sequential seek path.
        seeks(play(recording("macOS 14", 70)));
    }
}
