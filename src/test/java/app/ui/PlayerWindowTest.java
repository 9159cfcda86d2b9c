package app.ui;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import app.core.AppState;
import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import javax.swing.*;
import org.junit.jupiter.api.*;

/** Window jobs of the player, driven through the frame RSPlayer.main builds. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerWindowTest {
    static final Color DARK = new Color(66, 69, 77), LIGHT = new Color(168, 170, 173);
    static PlayerFrame frame;
    static MainPanel main;

    interface Body { void run() throws Exception; }

    @BeforeAll
    static void start() throws Exception {
        Class.forName("RSPlayer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        frame = (PlayerFrame) AppState.getInstance().getFrame();
        main = frame.contentPane;
        waitFor(frame::isShowing);
    }

    static Object get(Object o, String name) throws Exception {
        var f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static JComponent comp(Object o, String name) throws Exception { return (JComponent) get(o, name); }

    static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> t = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(t);
        try {
            return t.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }

    static void ui(Body b) throws Exception { edt(() -> { b.run(); return null; }); }

    static void waitFor(BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!edt(cond::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /** Dispatches a mouse event on c at frame coordinates (fx, fy). */
    static void mouse(Component c, int id, int fx, int fy, int clicks) throws Exception {
        ui(() -> {
            Point p = SwingUtilities.convertPoint(frame.getRootPane(), fx, fy, c);
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                    id == MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, clicks, false, BUTTON1));
        });
    }

    static void release(JComponent b) throws Exception {
        Point p = edt(() -> SwingUtilities.convertPoint(b, 5, 5, frame.getRootPane()));
        mouse(b, MOUSE_RELEASED, p.x, p.y, 1);
    }

    static void drag(Component c, int fx, int fy, int dx, int dy) throws Exception {
        bounds();
        mouse(c, MOUSE_MOVED, fx, fy, 0);
        mouse(c, MOUSE_PRESSED, fx, fy, 1);
        mouse(c, MOUSE_DRAGGED, fx + dx, fy + dy, 1);
    }

    static Rectangle bounds() throws Exception { // let the X server settle the geometry first
        new Robot().waitForIdle();
        return edt(frame::getBounds);
    }

    @Test @Order(1)
    void startShowsEmptyPlayerWindow() throws Exception {
        ui(() -> {
            Object title = main.getHeaderPanel(), bar = main.getBottomPanel();
            assertTrue(frame.isUndecorated() && frame.getTitle().equals("Brightline Player"));
            assertEquals(new Dimension(502, 430), frame.getSize());
            assertSame(AppState.getInstance().getClient().frameTopLeft, ((JButton) get(title, "iconButton")).getIcon());
            assertEquals("Brightline Player", ((JLabel) get(title, "titleLabel")).getText());
            for (String b : List.of("iconButton", "minimizeButton", "maximizeButton", "closeButton"))
                assertTrue(comp(title, b).isShowing(), b);
            assertFalse(comp(title, "restoreButton").isVisible());
            for (Component side : List.of(main.getLeftPanel(), main.getRightPanel()))
                assertTrue(side.isShowing() && side.getWidth() == 6);
            JLabel status = (JLabel) get(main.getScreenView(), "statusLabel");
            assertTrue(status.isShowing() && main.getBottomPanel().isShowing());
            assertSame(AppState.getInstance().getClient().logo, status.getIcon());
            assertTrue(comp(bar, "openButton").isEnabled());
            for (String b : List.of("infoButton", "playButton", "stopButton", "rewindButton", "forwardButton"))
                assertFalse(comp(bar, b).isEnabled(), b);
            assertEquals("00:00:00 / 00:00:00", ((JLabel) get(bar, "timeLabel")).getText().trim());
        });
    }

    @Test @Order(2)
    void aboutBoxOpensFromHostAndCloses() throws Exception {
        AboutHandler handler = (AboutHandler) get(Application.getApplication(), "aboutHandler");
        ui(() -> handler.handleAbout(new AppEvent.AboutEvent()));
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof AboutDialog && w.isShowing()));
        Window about = edt(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof AboutDialog && w.isShowing()).findFirst().get());
        ui(() -> {
            List<String> texts = new ArrayList<>();
            int icons = 0;
            for (Component c : about.getComponents()) {
                JLabel l = (JLabel) c;
                icons += l.getIcon() != null && l.getIcon().getIconWidth() == 48 ? 1 : 0;
                texts.add(l.getText());
            }
            assertEquals(1, icons);
            assertTrue(texts.containsAll(List.of("Brightline Player", "Version 1.0.0.0")), texts.toString());
            assertTrue(texts.stream().anyMatch(t -> t.startsWith("Copyright") && t.contains("Brightline Inc.")), texts.toString());
            about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
        });
        waitFor(() -> !about.isDisplayable() && !about.isShowing());
    }

    @Test @Order(3)
    void focusSwitchesBorderColours() throws Exception {
        boolean focused = edt(frame::isFocused); // start from the real focus state, then toggle it twice
        waitFor(() -> main.getHeaderPanel().getBackground().equals(focused ? DARK : LIGHT));
        for (boolean gain : new boolean[] {!focused, focused}) ui(() -> {
            frame.dispatchEvent(new FocusEvent(frame, gain ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST));
            Object bar = main.getBottomPanel();
            for (Component c : List.of(main.getHeaderPanel(), main.getLeftPanel(), main.getRightPanel(),
                    comp(bar, "westBar"), comp(bar, "eastBar"), comp(bar, "southBar")))
                assertEquals(gain ? DARK : LIGHT, c.getBackground(), c.getClass().getName());
        });
    }

    @Test @Order(4)
    void maximiseAndRestore() throws Exception {
        JComponent title = main.getHeaderPanel(), max = comp(title, "maximizeButton"), restore = comp(title, "restoreButton");
        Rectangle before = bounds();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        release(max);
        Rectangle full = bounds();
        assertTrue(full.width == screen.width && full.height >= screen.height - 60, full.toString());
        assertTrue(edt(() -> restore.isVisible() && !max.isVisible()));
        release(restore);
        assertEquals(before, bounds());
        assertTrue(edt(() -> max.isVisible() && !restore.isVisible()));
        mouse(title, MOUSE_CLICKED, 200, 15, 1);
        mouse(title, MOUSE_CLICKED, 200, 15, 2);
        assertEquals(full, bounds());
        mouse(title, MOUSE_CLICKED, 200, 15, 2);
        assertEquals(before, bounds());
    }

    @Test @Order(5)
    void minimiseIconifies() throws Exception {
        release(comp(main.getHeaderPanel(), "minimizeButton"));
        try {
            waitFor(() -> (frame.getExtendedState() & Frame.ICONIFIED) != 0);
        } finally {
            ui(() -> frame.setExtendedState(Frame.NORMAL));
            waitFor(() -> frame.getExtendedState() == Frame.NORMAL);
        }
    }

    @Test @Order(6)
    void dragMovesAndResizesWithMinimum() throws Exception {
        Component title = main.getHeaderPanel(), bar = main.getBottomPanel();
        Rectangle r = bounds();
        drag(title, 200, 15, 30, 20);
        int x = r.x + 30, y = r.y + 20;
        assertEquals(new Rectangle(x, y, 502, 430), bounds());
        drag(main.getRightPanel(), 500, 200, 60, 0);
        assertEquals(new Rectangle(x, y, 562, 430), bounds());
        drag(bar, 2, 428, -40, 30); // bottom-left corner
        assertEquals(new Rectangle(x - 40, y, 602, 460), bounds());
        drag(bar, 600, 458, -400, -400); // bottom-right corner, inward past the minimum
        assertEquals(new Rectangle(x - 40, y, 502, 430), bounds());
        drag(main.getLeftPanel(), 2, 200, -30, 0);
        assertEquals(new Rectangle(x - 70, y, 532, 430), bounds());
        drag(title, 2, 2, 300, 300); // top-left corner, inward past the minimum
        assertEquals(new Rectangle(x - 40, y, 502, 430), bounds());
    }

    /** Child program: starts the player and clicks its close button. */
    public static class CloseMain {
        public static void main(String[] args) throws Exception {
            start();
            release(comp(main.getHeaderPanel(), "closeButton"));
            Thread.sleep(5000);
            System.exit(3);
        }
    }

    @Test
    void closeButtonExitsWithZero() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), CloseMain.class.getName())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), "player did not exit");
            assertEquals(0, p.exitValue());
        } finally {
            p.destroyForcibly();
        }
    }
}
