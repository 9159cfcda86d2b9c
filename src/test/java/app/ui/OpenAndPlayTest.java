/*
 * Two checks of opening a recording. The first writes a 200x150 recording of a key frame and three
 * coloured rectangles, opens it through the chooser and checks the filter, the buttons, the total
 * time and the fit-to-window scale. It then waits for playback to end and compares every pixel of
 * the screen with the writer's own final picture. The second opens a file with the reader
 * directly, then fails to open a missing path and checks that the earlier header stays in place.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import decorder.scapDec.ReadRSFX;
import decorder.wire.RecordFile;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import org.junit.jupiter.api.Test;
import testsupport.Gui;
import testsupport.RsfxWriter;

/** Open a recording with the Open button and watch it play to its end. */
class OpenAndPlayTest {

    @Test
    void opensARecordingAndPlaysItToItsEnd() throws Exception {
        Gui.start();
        // 200x150 matches the key frame image, so the rectangles land inside the screen.
        RsfxWriter w = new RsfxWriter(200, 150, 'Z', 16);
        long t = 100_000;
        w.keyFrame(t, new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB));
        for (int i = 1; i <= 3; i++) {
            int[] px = new int[60 * 40];
            // Each record fills its 60x40 rectangle with one 5-6-5 colour: 0xF800 has red bits 31
            // (255 red), 0x07E0 green bits 63, 0x001F blue bits 31. Record 3 sits at (120, 90) and
            // still fits, ending at (180, 130).
            java.util.Arrays.fill(px, new int[] {0xF800, 0x07E0, 0x001F}[i - 1]);
            w.zRects(t + i * 1000, false, new RsfxWriter.ZRect(i * 40, i * 30, 60, 40, px));
        }
        File file = Gui.file(w);
        PlaybackPanel bar = Gui.bar();
        JFileChooser chooser = Gui.open(file);

        assertEquals("Record File (.rsfx)", chooser.getFileFilter().getDescription());
        assertTrue(Gui.edt(() -> bar.isPlaying() && ((ToolButton) Gui.get(bar, "infoButton")).isEnabled()
                && ((ToolButton) Gui.get(bar, "playButton")).isEnabled()));
        // Three records one second after the key frame give a length of 00:00:03.
        assertTrue(Gui.<JLabel>get(bar, "timeLabel").getText().endsWith(" / 00:00:03"));
        // 158 is the thumb's place at the track start; a growing fill and the thumb past 158 show
        // playback moving.
        Gui.waitFor(() -> Gui.<Integer>get(bar, "fillWidth") > 0 && Gui.<java.awt.Point>get(bar, "thumbPoint").x > 158, 4000);
        // Fit mode must report round(100 * min(width / 200, height / 150)); a 400x300 canvas, for
        // example, gives 200.
        assertEquals(Math.round(100 * Math.min(Gui.screen().canvas.getWidth() / 200.0, Gui.screen().canvas.getHeight() / 150.0)),
                Gui.screen().canvas.getScalePercent());

        Gui.waitFor(() -> !bar.isPlaying(), 8000);
        // When play stops at the end, the thumb is back at 158.
        assertEquals(158, Gui.<java.awt.Point>get(bar, "thumbPoint").x);
        // The writer keeps the picture it expects after all records, and every pixel must match
        // it.
        BufferedImage shown = Gui.screen().canvas.getImage(), drawn = w.screen();
        for (int y = 0; y < 150; y++)
            for (int x = 0; x < 200; x++)
                assertEquals(drawn.getRGB(x, y), shown.getRGB(x, y), "pixel " + x + "," + y);
    }

    @Test
    void aFileThatCannotBeOpenedFailsAndKeepsTheRecordingOpenBefore() throws Exception {
        RsfxWriter w = new RsfxWriter(40, 30, 'Z', 8);
        w.keyFrame(100_000, new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB));
        File file = Gui.file(w);
        // The first open succeeds; the header it produced must still be the same object after the
        // failed open.
        ReadRSFX reader = new ReadRSFX();
        reader.open(file.getPath());
        RecordFile before = reader.getHeader();
        assertThrows(RuntimeException.class, () -> reader.open(file.getPath() + ".missing"));
        assertSame(before, reader.getHeader());
    }
}
