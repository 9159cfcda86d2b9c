/*
 * Tests the Info button and its dialog on the shared player GUI, in a fixed order. The first test
 * runs before any file is opened, while Info is disabled, and checks that clicking it opens
 * nothing. The second writes a recording with a distinct value in every header field, opens it and
 * clicks Info on a separate thread, because the modal dialog blocks the click until it closes.
 * While the dialog is open, the test checks its owner and placement and each label's text. It then
 * drags the dialog and closes it, and the pending click finishes.
 */
package app.ui;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import app.core.AppState;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import javax.swing.JComponent;
import javax.swing.JLabel;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import testsupport.Gui;
import testsupport.RsfxWriter;

/** The Info button and the dialog it opens. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InfoDialogTest {

    /**
     * Every InfoDialog window that exists, shown or not, so tests can count and find the dialog.
     */
    static InfoDialog[] dialogs() {
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof InfoDialog).toArray(InfoDialog[]::new);
    }

    /** Info's click on its own thread: the dialog is modal, so the click returns when it closes. */
    static CompletableFuture<Void> clickInfo() {
        return CompletableFuture.runAsync(() -> {
            // A failed click is wrapped in a CompletionException so that get() on the future
            // reports it.
            try { Gui.click("infoButton"); } catch (Exception e) { throw new CompletionException(e); }
        });
    }

    @Test
    @Order(1)
    void infoDoesNothingBeforeAFileIsOpen() throws Exception {
        Gui.start();
        assertFalse(Gui.edt(() -> Gui.<JComponent>get(Gui.bar(), "infoButton").isEnabled()));
        // With the button disabled the click returns at once; the short pause gives a wrongly
        // opened dialog time to appear before the count.
        clickInfo().get(5, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(0, Gui.edt(() -> dialogs().length));
    }

    @Test
    @Order(2)
    void infoShowsTheHeaderAndTheDialogDragsAndCloses() throws Exception {
        Gui.start();
        // A 120x90 recording whose header fields each hold a distinct value, so every label can be
        // checked against its own field.
        RsfxWriter w = new RsfxWriter(120, 90, 'Z', 8);
        w.version = new int[] {3, 14, 15, 92};
        w.startTime = 1_710_000_000L;
        w.durationSeconds = 3725;
        w.osName = "Windows 11 Pro";
        w.viewerPc = "VIEWER-ALPHA";
        w.viewerIp = "127.0.0.5";
        w.clientPc = "CLIENT-BRAVO";
        w.clientIp = "127.0.0.6";
        w.guid = "f00dfeed-1234-5678-9abc-def012345678";
        // A key frame at 10 000 and one more record at 11 000, so the file has something to play.
        w.keyFrame(10_000, new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB));
        w.zRects(11_000, true, new RsfxWriter.ZRect(0, 0, 2, 1, 0xE0, 0x1C));
        File file = Gui.file(w);
        Gui.open(file);
        Gui.waitFor(() -> Gui.<JComponent>get(Gui.bar(), "infoButton").isEnabled(), 5000);

        CompletableFuture<Void> click = clickInfo();
        // The test waits on the window itself, because the click's future only finishes when the
        // dialog closes.
        Gui.waitFor(() -> dialogs().length == 1 && dialogs()[0].isShowing(), 5000);
        InfoDialog d = dialogs()[0];
        Window frame = AppState.getInstance().getFrame();
        assertSame(frame, d.getOwner());
        Rectangle db = Gui.edt(d::getBounds);
        // The dialog's centre point must lie inside the player frame's bounds.
        assertTrue(Gui.edt(frame::getBounds).contains(db.getCenterX(), db.getCenterY()), "not over the player: " + db);

        // Times are shown in the local zone, so the expected strings are formatted with the same
        // pattern and zone instead of being fixed.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd a hh:mm:ss").withZone(ZoneId.systemDefault());
        // Worked values: the end is start plus 3725 s, giving 1_710_003_725, and 3725 s is 1 h 2
        // min 5 s, giving 01:02:05. The size is file length / 1000 with integer division.
        String[][] expected = {
            {"titleLabel", file.getName()},
            {"fileVersionLabel", ": 3.14.15.92"},
            {"fileSizeLabel", ": " + file.length() / 1000 + " KB"},
            {"startTimeLabel", ": " + f.format(Instant.ofEpochSecond(1_710_000_000L))},
            {"endTimeLabel", ": " + f.format(Instant.ofEpochSecond(1_710_003_725L))},
            {"playTimeLabel", ": 01:02:05"},
            {"viewerPcNameLabel", ": VIEWER-ALPHA"},
            {"clientPcNameLabel", ": CLIENT-BRAVO"},
            {"viewerIpLabel", ": 127.0.0.5"},
            {"clientIpLabel", ": 127.0.0.6"},
            {"guidLabel", ": f00dfeed-1234-5678-9abc-def012345678"}};
        for (String[] e : expected)
            assertEquals(e[1], Gui.edt(() -> Gui.<JLabel>get(d, e[0]).getText()), e[0]);

        JComponent root = Gui.get(d, "rootPanel");
        Point at = Gui.edt(d::getLocation);
        // Press at (100, 10) and drag to (130, 25) on the root panel; the dialog should move by
        // the same 30 and 15.
        Gui.mouse(root, MOUSE_PRESSED, 100, 10, 1);
        Gui.mouse(root, MOUSE_DRAGGED, 130, 25, 1);
        Gui.mouse(root, MOUSE_RELEASED, 130, 25, 1);
        assertEquals(new Point(at.x + 30, at.y + 15), Gui.edt(d::getLocation));

        Gui.mouse(Gui.get(d, "closeButton"), MOUSE_CLICKED, 5, 5, 1);
        // Closing the dialog ends the modal wait, so the click future must complete, and the
        // dialog must then no longer be displayable.
        click.get(5, TimeUnit.SECONDS);
        assertFalse(Gui.edt(d::isDisplayable));
    }
}
