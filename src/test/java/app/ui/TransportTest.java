/*
 * Tests Pause, Stop and the speed control on the running player through Gui: each builds a
 * recording with RsfxWriter, opens it through the Open dialog, waits until playback reaches some
 * position, then presses a bar control. Checks cover the screen's position, the canvas pixels, the
 * time label, the CPU use of live BackgroundTask threads and wall-clock run times. Conditions are
 * polled rather than awaited, so each wait has its own limit.
 */
package app.ui;

import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.jupiter.api.Assertions.*;

import decorder.scapDec.DecoderPanel;
import decorder.scapDec.ReadRSFX;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;
import org.junit.jupiter.api.Test;
import testsupport.Gui;
import testsupport.RsfxWriter;

/** Pause, Stop and the speed control on a playing recording. */
class TransportTest {

    /** 'Z' 8-bit 120x90: a new-coloured 40x30 rectangle every 500 ms, ending `seconds` after the first tick. */
    static File recording(int seconds) throws Exception {
        // Each tick below is in milliseconds, and the first record's tick is 50 000.
        RsfxWriter w = new RsfxWriter(120, 90, 'Z', 8);
        long t = 50_000;
        w.keyFrame(t, new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB));
        // This loop writes seconds * 2 records, the last at seconds * 1000 after the first. For
        // recording(8), that is 16 records, the last at tick 58 000, so the file lasts 8 s.
        for (int i = 1; i <= seconds * 2; i++) {
            int[] px = new int[40 * 30];
            // Each record gets one flat 8-bit value. For i = 1 it is (37 + 11) & 0xFF = 48.
            Arrays.fill(px, (i * 37 + 11) & 0xFF);
            // The rectangle walks a 3x3 grid of 40x30 cells that covers the 120x90 screen. For i =
            // 4: x = 4 % 3 * 40 = 40 and y = 4 / 3 % 3 * 30 = 30.
            w.zRects(t + i * 500L, false, new RsfxWriter.ZRect(i % 3 * 40, i / 3 % 3 * 30, 40, 30, px));
        }
        return Gui.file(w);
    }

    /**
     * This is read off the event thread, unlike picture() and time().
     */
    static long position() { return Gui.screen().getPosition(); }

    static int[] picture() { return Gui.screen().canvas.getImage().getRGB(0, 0, 120, 90, null, 0, 120); }

    static String time() throws Exception { return Gui.edt(() -> Gui.<JLabel>get(Gui.bar(), "timeLabel").getText()); }

    /** The playback bar's running time-label loops. */
    static List<Thread> loops() {
        // The list is rebuilt on every call from all live threads, so loops that have ended drop
        // out.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof BackgroundTask && t.isAlive()).toList();
    }

    @Test
    void pauseHoldsPictureAndTimeThenPlayResumesFromThere() throws Exception {
        Gui.start();
        Gui.open(recording(8));
        // Pausing after at least 1000 ms means some records have already played.
        Gui.waitFor(() -> Gui.screen().getPosition() >= 1000, 5000);
        Gui.click("pauseButton");
        // Pause swaps the buttons: Play shows and Pause hides.
        assertTrue(Gui.edt(() -> Gui.<JComponent>get(Gui.bar(), "playButton").isVisible()
                && !Gui.<JComponent>get(Gui.bar(), "pauseButton").isVisible()));
        Thread.sleep(1100);   // the record and the time-label tick already under way when Pause came
        long pos = position();
        int[] pic = Gui.edt(TransportTest::picture);
        String time = time();
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        // This is the summed thread CPU time of the loops, in nanoseconds, as a baseline.
        long loopCpu = loops().stream().mapToLong(t -> cpu.getThreadCpuTime(t.getId())).sum();
        Thread.sleep(1500);   // three record gaps
        loopCpu = loops().stream().mapToLong(t -> cpu.getThreadCpuTime(t.getId())).sum() - loopCpu;
        // 300 000 000 ns is 300 ms, a fifth of the 1500 ms pause, so a paused loop must wait
        // rather than spin.
        assertTrue(loopCpu < 300_000_000L, "paused loop took " + loopCpu / 1_000_000 + " ms CPU in 1500 ms");
        assertEquals(pos, position(), "position moved while paused");
        assertArrayEquals(pic, Gui.edt(TransportTest::picture), "picture moved while paused");
        assertEquals(time, time(), "time label moved while paused");

        Gui.click("playButton");
        // Play gets up to 1500 ms to move the position away from the paused value.
        long end = System.currentTimeMillis() + 1500, p;
        while ((p = position()) == pos) {
            assertTrue(System.currentTimeMillis() < end, "did not resume");
            Thread.sleep(20);
        }
        // Records are 500 ms apart, so the first position after resuming is exactly pos + 500.
        assertEquals(pos + 500, p, "Play did not resume at the next record");
        Gui.waitFor(() -> !Arrays.equals(pic, picture()), 1500);
        // After resuming, exactly one time-label loop may remain alive.
        Gui.waitFor(() -> loops().size() == 1, 1000);
    }

    @Test
    void timeLabelCountsOnAfterCloseEarlyRecords() throws Exception {
        RsfxWriter w = new RsfxWriter(120, 90, 'Z', 8); // 5 s; the second record 4 ms after the first
        w.keyFrame(50_000, new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB));
        for (long t : new long[] {50_004, 51_500, 52_500, 53_500, 54_500})
            w.zRects(t, false, new RsfxWriter.ZRect(0, 0, 1, 1, (int) t & 0xFF));
        Gui.start();
        Gui.open(Gui.file(w));
        JLabel label = Gui.get(Gui.bar(), "timeLabel");
        // The last tick is 4500 ms after the first, so the duration rounds up to 5 s. The label
        // must still reach 2 s after the records only 4 ms apart.
        Gui.waitFor(() -> label.getText().equals(" 00:00:02 / 00:00:05"), 6000);
    }

    @Test
    void stopEndsPlaybackShowsTheLogoAndPlayStartsOver() throws Exception {
        Gui.start();
        Gui.open(recording(6));
        DecoderPanel screen = Gui.screen();
        // Private fields are read by reflection through Gui.get.
        ReadRSFX reader = Gui.get(screen, "primaryReader");
        JComponent scroller = Gui.get(screen, "scroller");
        JLabel logo = Gui.get(screen, "statusLabel");
        Gui.waitFor(() -> screen.getPosition() >= 1500, 5000);
        Gui.click("stopButton");
        // Stop must leave the reader idle and the status label showing within 1500 ms.
        Gui.waitFor(() -> reader.isIdle() && logo.isVisible(), 1500);
        assertFalse(Gui.edt(scroller::isVisible));
        assertFalse(Gui.edt(Gui.bar()::isPlaying));
        // The label returns to zero out of the full length. recording(6) ends 6000 ms after its
        // first tick, hence 6 s.
        assertEquals(" 00:00:00 / 00:00:06", time());

        Gui.click("playButton");
        // Play after Stop starts over: the reader is busy again and the position is back at 500 or
        // less.
        Gui.waitFor(() -> !reader.isIdle() && screen.getPosition() <= 500, 1000);
        Gui.waitFor(() -> screen.getPosition() >= 1500 && scroller.isVisible() && !logo.isVisible(), 3000);
    }

    @Test
    void speedControlStepsAndPlaysThatManyTimesFaster() throws Exception {
        Gui.start();
        Gui.open(recording(4));
        PlaybackPanel bar = Gui.bar();
        Gui.waitFor(bar::isPlaying, 3000);
        long t0 = System.nanoTime();
        for (int speed : new int[] {2, 4, 6, 8, 10}) {
            // Each release at this point steps the speed through 2, 4, 6, 8 and 10, and the field
            // must follow at once.
            Gui.mouse(bar, MOUSE_RELEASED, bar.getWidth() / 2 + 190, 50, 1);
            assertEquals(speed, Gui.<Integer>get(bar, "playbackSpeed"));
        }
        // This waits for the 4 s recording to finish at the raised speeds.
        Gui.waitFor(() -> !bar.isPlaying(), 6000);
        long fast = System.nanoTime() - t0;

        // Play after the end starts the recording again.
        Gui.click("playButton");
        t0 = System.nanoTime();
        // One more release wraps the speed from 10 back to 1.
        Gui.mouse(bar, MOUSE_RELEASED, bar.getWidth() / 2 + 190, 50, 1);
        assertEquals(1, Gui.<Integer>get(bar, "playbackSpeed"));
        Gui.waitFor(() -> !bar.isPlaying(), 10000);
        long normal = System.nanoTime() - t0;
        // The fast run, which mostly went at 10x, must take under half as long as the 1x run.
        assertTrue(2 * fast < normal, "10x took " + fast / 1_000_000 + " ms, 1x " + normal / 1_000_000 + " ms");
    }
}
