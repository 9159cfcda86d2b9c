/*
 * Exercises the undecorated player window on one frame started once for the whole class. The tests
 * run in order: the empty start state and title bar painting, the About box raised through the
 * host's handler, the border colours on focus, maximise and restore, minimise, and dragging to
 * move and resize down to the 502x430 minimum. Tests that change the window's state or size put it
 * back, since later tests read the same frame. The close button is tested in a child JVM, because
 * closing ends the process. The helpers turn frame-relative points into synthetic mouse events on
 * a chosen component, after waiting for the window system to settle.
 */
package app.ui;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;
import static testsupport.Gui.edt;
import static testsupport.Gui.ui;

import app.core.AppState;
import com.AppEventHandler;
import com.apple.eawt.*;
import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import javax.swing.*;
import org.junit.jupiter.api.*;
import testsupport.Gui;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerWindowTest {
    /**
     * The two border colours the focus test expects the frame to switch between.
     */
    static final Color DARK = new Color(66, 69, 77), LIGHT = new Color(168, 170, 173);
    static PlayerFrame frame;
    static MainPanel main;

    /**
     * All tests in the class share this frame and its content panel.
     */
    @BeforeAll
    static void start() throws Exception {
        Gui.start();
        frame = (PlayerFrame) AppState.getInstance().getFrame();
        main = frame.contentPane;
    }

    static JComponent get(Object o, String name) throws Exception {
        return Gui.get(o, name);
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        Gui.waitFor(cond, 5000);
    }

    /** Mouse event on c at (x, y) in `from`. */
    static void mouse(Component c, int id, Component from, int x, int y, int clicks) throws Exception {
        // The conversion runs on the EDT; the event then goes to c at the converted point.
        Point p = edt(() -> SwingUtilities.convertPoint(from, x, y, c));
        Gui.mouse(c, id, p.x, p.y, clicks);
    }

    static void release(Object owner, String button) throws Exception {
        Component b = get(owner, button);
        // A lone release at (5, 5) inside the button is the click used for title bar buttons here.
        mouse(b, MOUSE_RELEASED, b, 5, 5, 1);
    }

    /** Pointer moved to (fx, fy) of the frame, pressed and dragged by (dx, dy) on c. */
    static void drag(Component c, int fx, int fy, int dx, int dy) throws Exception {
        // Waiting first means the drag starts from the frame's settled geometry, not from a
        // position still being applied.
        bounds();
        // Points are given in frame coordinates, so the same (fx, fy) means the same screen spot
        // whichever component receives the events.
        mouse(c, MOUSE_MOVED, frame, fx, fy, 0);
        mouse(c, MOUSE_PRESSED, frame, fx, fy, 1);
        mouse(c, MOUSE_DRAGGED, frame, fx + dx, fy + dy, 1);
    }

    static Rectangle bounds() throws Exception { // after the X server settled the geometry
        // waitForIdle blocks until the AWT event queue has been processed.
        new Robot().waitForIdle();
        return edt(frame::getBounds);
    }

    @Test @Order(1)
    void startShowsEmptyPlayerWindow() throws Exception {
        ui(() -> {
            Object title = main.getHeaderPanel(), bar = main.getBottomPanel();
            var client = AppState.getInstance().getClient();
            assertTrue(frame.isUndecorated() && frame.getTitle().equals("Brightline Player"));
            // 502x430 is the starting size and also the floor the drag test shrinks back to.
            assertEquals(new Dimension(502, 430), frame.getSize());
            assertSame(client.frameTopLeft, ((JButton) get(title, "iconButton")).getIcon());
            assertEquals("Brightline Player", ((JLabel) get(title, "titleLabel")).getText());
            for (String b : List.of("iconButton", "minimizeButton", "maximizeButton", "closeButton"))
                assertTrue(get(title, b).isShowing(), b);
            assertFalse(get(title, "restoreButton").isVisible());
            for (Component side : List.of(main.getLeftPanel(), main.getRightPanel()))
                assertTrue(side.isShowing() && side.getWidth() == 6);
            JLabel status = (JLabel) get(main.getScreenView(), "statusLabel");
            assertTrue(status.isShowing() && main.getBottomPanel().isShowing());
            assertSame(client.logo, status.getIcon());
            assertTrue(get(bar, "openButton").isEnabled());
            for (String b : List.of("infoButton", "playButton", "stopButton", "rewindButton", "forwardButton"))
                assertFalse(get(bar, b).isEnabled(), b);
            // The label text is trimmed before the compare, so padding around it does not matter.
            assertEquals("00:00:00 / 00:00:00", ((JLabel) get(bar, "timeLabel")).getText().trim());
        });
    }

    @Test @Order(1)
    void titleButtonsShowOverTheCaptionAndIconsSliceWithoutAComponent() throws Exception {
        var client = AppState.getInstance().getClient();
        ImageIcon caption = client.captionBar;
        var red = new BufferedImage(502, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 502, 32);
        // With a solid red caption, a close button painted beneath it would show red at its
        // sampled point.
        client.captionBar = new ImageIcon(red); // an opaque caption image
        try {
            ui(() -> {
                JComponent title = main.getHeaderPanel(), close = get(title, "closeButton");
                var shot = new BufferedImage(title.getWidth(), title.getHeight(), red.getType());
                title.paint(shot.getGraphics());
                assertNotEquals(Color.RED.getRGB(), shot.getRGB(close.getX() + close.getWidth() / 2, close.getY() + 10));
            });
        } finally {
            // The real caption image is put back even if the check fails, so later tests paint
            // normally.
            client.captionBar = caption;
        }
        // The fourth play button icon must be 47 px wide, taken from an AppEventHandler built
        // without any component.
        assertEquals(47, new AppEventHandler().playButtons[3].getIconWidth());
    }

    @Test @Order(2)
    void aboutBoxOpensFromHostAndCloses() throws Exception {
        // The handler field is private, so reflection reads it, and the test calls it on the EDT
        // as the host would.
        var f = Application.class.getDeclaredField("aboutHandler");
        f.setAccessible(true);
        AboutHandler handler = (AboutHandler) f.get(Application.getApplication());
        ui(() -> handler.handleAbout(new AppEvent.AboutEvent()));
        Window[] about = {null};
        waitFor(() -> (about[0] = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof AboutDialog && w.isShowing()).findFirst().orElse(null)) != null);
        // Each label turns into its icon width or its text, so the whole box compares as one
        // string.
        String shown = edt(() -> Arrays.stream(about[0].getComponents()).map(c -> (JLabel) c)
                .map(l -> l.getIcon() != null ? "icon " + l.getIcon().getIconWidth() : l.getText()).toList().toString());
        assertEquals("[icon 48, Brightline Player, Version 1.0.0.0, Copyright \u24d2 2004~2017 Brightline Inc., "
                + "ALL RIGHTS RESERVED.]", shown);
        // A WINDOW_CLOSING event stands for the window's own close request, and the dialog must
        // then be gone.
        ui(() -> about[0].dispatchEvent(new WindowEvent(about[0], WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !about[0].isDisplayable() && !about[0].isShowing());
    }

    @Test @Order(3)
    void focusSwitchesBorderColours() throws Exception {
        ui(() -> { // the frame's own listeners, in one EDT step: Xvfb's real focus can't come between
            Color start = main.getHeaderPanel().getBackground();
            assertTrue(start.equals(DARK) || start.equals(LIGHT), start.toString());
            for (boolean gain : new boolean[] {false, true}) {
                FocusEvent e = new FocusEvent(frame, gain ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);
                for (FocusListener l : frame.getFocusListeners()) {
                    if (gain) l.focusGained(e); else l.focusLost(e);
                }
                // Traced: starting DARK, the loss expects LIGHT and the gain DARK; starting LIGHT,
                // both expectations flip.
                Color want = gain == start.equals(DARK) ? DARK : LIGHT;
                Object bar = main.getBottomPanel();
                for (Component c : List.of(main.getHeaderPanel(), main.getLeftPanel(), main.getRightPanel(),
                        get(bar, "westBar"), get(bar, "eastBar"), get(bar, "southBar")))
                    assertEquals(want, c.getBackground(), c.getClass().getName());
            }
        });
    }

    @Test @Order(4)
    void maximiseAndRestore() throws Exception {
        JComponent title = main.getHeaderPanel(), max = get(title, "maximizeButton"), restore = get(title, "restoreButton");
        Rectangle before = bounds();
        release(title, "maximizeButton");
        Rectangle full = bounds();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The maximised width must equal the screen's, and the height may fall short by up to 60
        // px.
        assertTrue(full.width == screen.width && full.height >= screen.height - 60, full.toString());
        assertTrue(edt(() -> restore.isVisible() && !max.isVisible()));
        release(title, "restoreButton");
        assertEquals(before, bounds());
        assertTrue(edt(() -> max.isVisible() && !restore.isVisible()));
        // A single click on the caption leaves the size alone; the double click that follows
        // maximises, and the next one restores.
        mouse(title, MOUSE_CLICKED, title, 200, 15, 1);
        mouse(title, MOUSE_CLICKED, title, 200, 15, 2);
        assertEquals(full, bounds());
        mouse(title, MOUSE_CLICKED, title, 200, 15, 2);
        assertEquals(before, bounds());
    }

    @Test @Order(5)
    void minimiseIconifies() throws Exception {
        release(main.getHeaderPanel(), "minimizeButton");
        waitFor(() -> (frame.getExtendedState() & Frame.ICONIFIED) != 0);
        ui(() -> frame.setExtendedState(Frame.NORMAL)); // back to normal for the other tests
        waitFor(() -> frame.getExtendedState() == Frame.NORMAL);
    }

    @Test @Order(6)
    void dragMovesAndResizesWithMinimum() throws Exception {
        Component title = main.getHeaderPanel(), bar = main.getBottomPanel();
        Rectangle r = bounds();
        // Dragging the caption moves the frame by (30, 20) and keeps its size.
        drag(title, 200, 15, 30, 20);
        int x = r.x + 30, y = r.y + 20;
        assertEquals(new Rectangle(x, y, 502, 430), bounds());
        // Dragging the right edge 60 px widens the frame to 562 and leaves its origin in place.
        drag(main.getRightPanel(), 500, 200, 60, 0);
        assertEquals(new Rectangle(x, y, 562, 430), bounds());
        drag(bar, 2, 428, -40, 30); // bottom-left corner
        // Moving the left edge by -40 moves x to x - 40 and widens to 562 + 40 = 602; the bottom
        // edge adds 30, giving 460.
        assertEquals(new Rectangle(x - 40, y, 602, 460), bounds());
        drag(bar, 600, 458, -400, -400); // bottom-right corner, inward past the minimum
        // The size is clamped to 502x430 while the left and top edges stay where they were.
        assertEquals(new Rectangle(x - 40, y, 502, 430), bounds());
        drag(main.getLeftPanel(), 2, 200, -30, 0);
        // The left edge moves 30 more: x - 70 and width 502 + 30 = 532.
        assertEquals(new Rectangle(x - 70, y, 532, 430), bounds());
        drag(title, 2, 2, 300, 300); // top-left corner, inward past the minimum
        // The right edge is at x + 462, so clamping the width to 502 puts the left edge at x - 40;
        // the bottom stays at y + 430, so y is unchanged.
        assertEquals(new Rectangle(x - 40, y, 502, 430), bounds());
    }

    /** Child program: starts the player and clicks its close button. */
    public static class CloseMain {
        /**
         * Runs in its own JVM so exiting does not end the tests; if the close button leaves the
         * program running, it exits with 3 after 5 s and the check for 0 fails.
         */
        public static void main(String[] args) throws Exception {
            start();
            release(main.getHeaderPanel(), "closeButton");
            Thread.sleep(5000);
            System.exit(3);
        }
    }

    @Test
    void closeButtonExitsWithZero() throws Exception {
        // The child uses this JVM's java binary, library path and class path, and writes to the
        // same console.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), CloseMain.class.getName()).inheritIO().start();
        try {
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), "player did not exit");
            assertEquals(0, p.exitValue());
        } finally {
            // Kills the child in every case, so a hung player cannot outlive the test.
            p.destroyForcibly();
        }
    }
}
