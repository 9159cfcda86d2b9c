/*
 * Drives the real player from tests. It starts it by reflection through RSPlayer.main, reaches its
 * frame, bar and screen through AppState, and reads private fields by reflection. Reads and
 * actions run on the event thread through a FutureTask, and waitFor polls a condition there every
 * 20 ms until a limit. open clicks the bar's Open button, finds the file chooser that appears
 * among the showing windows, and approves a temporary file written by RsfxWriter.
 */
package testsupport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.AppState;
import app.ui.MainPanel;
import app.ui.PlaybackPanel;
import decorder.scapDec.DecoderPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Drives the player as RSPlayer.main builds it: its frame, fields, mouse and the Open dialog. */
public final class Gui {
    /**
     * This is a Runnable that may throw checked exceptions, for use with ui().
     */
    public interface Body { void run() throws Exception; }

    private Gui() {
    }

    /** Starts the player once per JVM (each test class runs in its own). */
    public static void start() throws Exception {
        // A null instance means main has not run yet in this JVM.
        if (AppState.getInstance() == null) {
            Class.forName("RSPlayer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        }
        waitFor(() -> AppState.getInstance().getFrame().isShowing(), 5000);
    }

    public static PlaybackPanel bar() {
        // These casts fail with ClassCastException if the content pane or bottom panel is of
        // another class.
        return (PlaybackPanel) ((MainPanel) AppState.getInstance().getFrame().getContentPane()).getBottomPanel();
    }

    public static DecoderPanel screen() {
        return AppState.getInstance().getHandler();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on o's own class, not inherited ones.
        var f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so asking for the wrong T surfaces as a ClassCastException at the
        // caller.
        return (T) f.get(o);
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> t = new FutureTask<>(c);
        // invokeAndWait blocks until c has run, and throws Error if called from the event thread
        // itself.
        SwingUtilities.invokeAndWait(t);
        try {
            return t.get();
        } catch (ExecutionException e) {
            // The cause is unwrapped so a test sees the original failure, for example an
            // AssertionError from inside c.
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }

    public static void ui(Body b) throws Exception {
        edt(() -> { b.run(); return null; });
    }

    /**
     * The condition is checked before the deadline, so a true result right at the limit still
     * passes. Otherwise "timed out" fails the test.
     */
    public static void waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!edt(cond)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /** A mouse event of button 1 on c at c's coordinates (x, y). */
    public static void mouse(Component c, int id, int x, int y, int clicks) throws Exception {
        // Moved events carry no modifiers, and all others carry button 1 down.
        ui(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    /** A click on one of the playback bar's buttons, as its listener gets it. */
    public static void click(String button) throws Exception {
        Component b = get(bar(), button);
        // (5, 5) lies inside the button, in its own coordinates.
        mouse(b, MouseEvent.MOUSE_CLICKED, 5, 5, 1);
    }

    /** Open, then the file in the chooser the Open button shows; returns that chooser. */
    public static JFileChooser open(File recording) throws Exception {
        Component b = get(bar(), "openButton");
        // The click is posted with invokeLater, so this thread does not wait for its handling,
        // which shows the chooser. The chooser is polled for instead.
        SwingUtilities.invokeLater(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        JFileChooser[] chooser = new JFileChooser[1];
        // The one-element array lets the lambda hand the chooser it found back out.
        waitFor(() -> (chooser[0] = chooser()) != null, 5000);
        ui(() -> {
            chooser[0].setSelectedFile(recording);
            chooser[0].approveSelection();
        });
        return chooser[0];
    }

    private static JFileChooser chooser() {
        for (Window w : Window.getWindows()) {
            // Only showing windows are searched, so a chooser left over from an earlier open is
            // skipped.
            JFileChooser c = w.isShowing() ? find(w) : null;
            if (c != null) return c;
        }
        return null;
    }

    /**
     * The search is depth-first in component order and returns the first JFileChooser it finds.
     */
    private static JFileChooser find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JFileChooser) return (JFileChooser) k;
            JFileChooser f = k instanceof Container ? find((Container) k) : null;
            if (f != null) return f;
        }
        return null;
    }

    public static File file(RsfxWriter w) throws IOException {
        File f = File.createTempFile("recording", ".rsfx");
        // The temporary file is removed when the JVM exits.
        f.deleteOnExit();
        return w.write(f);
    }
}
