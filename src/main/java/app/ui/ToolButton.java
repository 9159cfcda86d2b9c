/*
 * JButton subclass that paints itself. setupButton turns off the standard border, content fill and
 * focus painting and takes its font from AppState. paintComponent then draws white text, a "<n>pt"
 * size label and a 3-pixel mark line, each only when its field is set. Mouse presses go to the
 * PlayerFrame stored in AppState. AppState.initPlatform must have run before any button is built,
 * because setupButton calls getInstance().getDefaultFont().
 */
package app.ui;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import app.core.AppState;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.LineBorder;

public final class ToolButton extends JButton implements MouseListener, MouseMotionListener {

    /**
     * Field initializers run after super(s) and before this body, so hoverEnabled is true by the
     * time setupButton checks it and adds the HoverHandler.
     */
    public ToolButton(String s, boolean flag) {
        super(s);
        hoverEnabled = true;
        setupButton();
    }

    /**
     * hoverEnabled keeps its initial false here, so buttons made this way get no HoverHandler.
     */
    private ToolButton(boolean flag) {
        setupButton();
    }


    @Override
    public final void setSelectedIcon(Icon icon) {
    }

    public final void setToolIcon(Icon icon) {
    }


    /**
     * Repaints right away so the mark line shows or disappears without waiting for another
     * repaint.
     */
    private void setMarkColor(Color color) {
        markColor = color;
        repaint();
    }

    private Color getMarkColor() {
        return markColor;
    }

    private void reserveFlag(boolean flag) {
    }


    private void setHovered(boolean flag) {
        hovered = flag;
    }

    /**
     * The button registers itself as a mouse listener so its mousePressed reaches the frame.
     * setMultiClickThreshhold(100) makes presses that come within 100 ms of the previous one fire
     * no action event. The yellow background only shows when the button is opaque, and
     * HoverHandler replaces it with blue when it makes the button opaque.
     */
    private void setupButton() {
        addMouseListener(this);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setDefaultCapable(false);
        setFocusPainted(false);
        setMultiClickThreshhold(100L);
        setBorder(new LineBorder(Color.WHITE));
        setFont(AppState.getInstance().getDefaultFont());
        setBackground(new Color(255, 255, 0));
        if (hoverEnabled) {
            addMouseListener(new HoverHandler(this));
        }
        setFocusable(false);
    }

    /**
     * Stored apart from JButton's own label; paintComponent draws this text, and only when the
     * flag is true.
     */
    private void setText(String s, boolean flag) {
        showText = flag;
        text = s;
    }


    private void setFontSize(int i) {
        fontSize = i;
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D graphics = (Graphics2D) g;
        if (showText && isEnabled()) {
            graphics.setColor(new Color(255, 255, 255));
            graphics.drawString(text, 9 + textOffset, 18);
        }
        if (fontSize != 0) {
            graphics.setColor(Color.WHITE);
            graphics.drawString(fontSize + "pt", 8, 10);
        }
        if (markColor == null) {
            return;
        }
        graphics.setColor(markColor);
        {
            graphics.setStroke(new BasicStroke(3.0F));
            graphics.drawLine(5, 19, 25, 19);

        }

    }

    private void setTextColor(Color color) {
        textColor = color;
    }

    /**
     * Package-private so HoverHandler can restore it as the foreground when the mouse leaves.
     */
    Color textColor = Color.white;
    private boolean flag;
    @Override
    public final void processEvent(AWTEvent aevent) {
        super.processEvent(aevent);
    }

    private Icon icon;
    private Icon pressedIcon;
    @Override
    public final void mouseDragged(MouseEvent mouseevent) {
    }

    private Color markColor = null;
    private int iconGap;
    private int fontSize = 0;
    private String label;
    private boolean toggled;
    private boolean hoverEnabled = false;
    @Override
    public final void mouseMoved(MouseEvent mouseevent) {
    }

    private boolean active;
    /**
     * Package-private; HoverHandler highlights on entry only while this is true, and only the
     * private setHovered sets it.
     */
    boolean hovered = false;
    private boolean showText = false;
    private String text;
    private int textOffset = -1;

    @Override
    public final void mouseClicked(MouseEvent mouseevent) {
    }

    @Override
    public final void mouseEntered(MouseEvent mouseevent) {
    }

    @Override
    public final void mouseExited(MouseEvent mouseevent) {
    }

    /**
     * Casts AppState's frame to PlayerFrame and hands it the event. This needs initPlatform to
     * have run; a frame of any other JFrame type would throw ClassCastException.
     */
    @Override
    public final void mousePressed(MouseEvent mouseevent) {
        PlayerFrame frame;
        if ((frame = (PlayerFrame) AppState.getInstance().getFrame()) != null) {
            frame.mousePressed(mouseevent);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent mouseevent) {
    }

    private int padding = 0;
}
