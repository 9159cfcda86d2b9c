/*
 * Builds the player's main panel as a BorderLayout with header, left, right, bottom and center
 * regions. Each region is made by its getter on first call and cached, so later calls return the
 * same component. Both constructors end in buildLayout; with the no-argument constructor,
 * controller is still null when it reaches DecoderPanel.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import decorder.scapDec.DecoderPanel;

import javax.swing.JPanel;

public final class MainPanel extends JPanel {

    public MainPanel() {
        buildLayout();
    }

    /**
     * controller has to be assigned before buildLayout, because getScreenView passes it into the
     * DecoderPanel constructor.
     */
    public MainPanel(PlayerFrame controller) {
        this.controller = controller;
        buildLayout();
    }

    /**
     * Each add calls a lazy getter, so this is where the region components are first created;
     * calling it again would re-add the same cached instances.
     */
    private void buildLayout() {
        setLayout(new BorderLayout());
        setSize(new Dimension(394, 200));
        setOpaque(false);
        setBackground(new Color(66, 69, 77));
        add(getHeaderPanel(), BorderLayout.NORTH);
        add(getLeftPanel(), BorderLayout.WEST);
        add(getRightPanel(), BorderLayout.EAST);
        add(getBottomPanel(), BorderLayout.SOUTH);
        add(getScreenView(), BorderLayout.CENTER);
    }

    private static void reserveSlot() {

    }

    private TitleBar headerPanel;
    private DragHandlePanel leftPanel;
    private ForwardingPanel rightPanel;
    private PlaybackPanel bottomPanel;
    private YellowPanel centerPanel;
    private DecoderPanel screenView;
    private PlayerFrame controller;

    /**
     * The title bar gets a preferred size of 502×32 and has initComponents called once, at
     * creation; later calls return it without setting it up again.
     */
    public final JPanel getHeaderPanel() {
        if (headerPanel == null) {
            headerPanel = new TitleBar();
            headerPanel.setPreferredSize(new Dimension(502, 32));
            headerPanel.initComponents();
        }
        return headerPanel;
    }

    public final JPanel getLeftPanel() {
        if (leftPanel == null) {
            leftPanel = new DragHandlePanel();
        }
        return leftPanel;
    }

    public final JPanel getRightPanel() {
        if (rightPanel == null) {
            rightPanel = new ForwardingPanel();
        }
        return rightPanel;
    }

    public final JPanel getBottomPanel() {
        if (bottomPanel == null) {
            bottomPanel = new PlaybackPanel();
        }
        return bottomPanel;
    }

    /**
     * The DecoderPanel receives this panel and the controller, so it is bound to whichever
     * controller was set when it was first requested.
     */
    public final DecoderPanel getScreenView() {
        if (screenView == null) {
            screenView = new DecoderPanel(this, controller);
        }
        return screenView;
    }

    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new YellowPanel();
        }
        return centerPanel;
    }
}
