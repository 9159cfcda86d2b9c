/*
 * A Swing panel that forms the player's bottom control strip. It holds the transport buttons, a
 * seek track with a draggable 14×7 thumb and a fill bar, an elapsed/total time label, a
 * zoom-percent readout and a clickable speed button. Opening a record file sets the duration in
 * seconds. Positions then arrive through setPlayMs and setSeekMs, or from the tick loop in
 * runPlaybackLoop; they become progressPercent and seekPercent, which place the thumb and size the
 * fill. User seeks turn progressPercent back into milliseconds and send them to the decoder
 * handler taken from AppState. The event thread and the loop thread share the volatile isPlaying,
 * isPaused and playbackThread fields, and coordinates are only right once componentResized has run
 * with the real width.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import app.core.AppState;
import com.AppEventHandler;
import decorder.scapDec.DecoderPanel;
import decorder.wire.RecordFile;

/**
 * Acts as the mouse listener for each of its own buttons and for itself, and as its own component
 * listener. mouseClicked tells the buttons apart by event source.
 */
public final class PlaybackPanel extends JPanel implements ComponentListener, MouseListener, MouseMotionListener {
    private ToolButton openButton = null;
    private ToolButton infoButton = null;
    private ToolButton playButton = null;
    private ToolButton stopButton = null;
    private ToolButton pauseButton = null;
    private ToolButton rewindButton = null;
    private ToolButton forwardButton = null;
    private JPanel westBar = null;
    private JPanel eastBar = null;
    private JPanel southBar = null;
    private JPanel leftSpacer = null;
    private JPanel rightSpacer = null;
    /**
     * Scratch rectangle refilled by getBounds each time an event is shifted into the parent
     * frame's coordinates before forwarding.
     */
    private Rectangle trackBounds = new Rectangle(0, 0, 0, 0);
    private AppEventHandler buttonImages = null;
    private RecordFile currentFile = null;
    /**
     * Filled lazily from AppState by getParentFrame and stopPlayback.
     */
    private PlayerFrame parentFrame = null;
    private JLabel timeLabel = null;
    private String fileName = null;
    /**
     * stopPlayback resets only its x; no painting or hit test reads it.
     */
    private Point initialThumbPoint = null;
    /**
     * Top-left corner of the 14×7 thumb image; y stays 9, so the thumb covers rows 9 to 16, within
     * the trackTop to trackBottom hit band.
     */
    private Point thumbPoint = null;
    /**
     * Pixel width of the filled part of the track, derived from seekPercent and clamped to
     * trackRect.width in paint.
     */
    private int fillWidth = 0;
    /**
     * Colour of the speed label: dimColor when stopped, activeColor while playing or near the
     * button, hoverColor when over it.
     */
    private Color speedColor = null;
    private Color dimColor = null;
    private Color activeColor = null;
    private Color hoverColor = null;
    private boolean isReady;
    /**
     * True between a press and a release on the speed button; paint shifts the label by one pixel
     * while it is set.
     */
    private boolean speedPressed = false;
    /**
     * Written on the event thread and read by the loop thread, so both flags are volatile;
     * clearing isPlaying ends the loop at its next check.
     */
    private volatile boolean isPlaying = false;
    private volatile boolean isPaused = false;
    /**
     * Identity token for the tick loop: a loop whose thread is no longer this value exits, so
     * starting a new thread retires the old one.
     */
    private volatile BackgroundTask playbackThread = null;
    /**
     * Counter advanced by one per loop tick and overwritten by setPlayMs; the label shows it
     * divided by 1000.
     */
    private long elapsedMs = 0L;
    private long seekTargetMs = 0L;
    private int unusedCounter;
    /**
     * Record length in seconds, set from the file's end minus start time; zero until a file is
     * opened.
     */
    private int durationSec = 0;
    /**
     * Cycles 1, 2, 4, 6, 8, 10 and back to 1 on speed-button releases; the loop sleeps 1000 /
     * playbackSpeed ms per tick.
     */
    private int playbackSpeed = 0;
    /**
     * Integer pixels per second of record, computed when a file is opened and used only by
     * timeToX.
     */
    private int trackScale = 0;
    private int unusedOffset;
    private int unusedLimit;
    private int unusedStep;
    /**
     * Thumb position as a whole percent 0–100; the seek methods also read it to build their target
     * time.
     */
    private int progressPercent = 0;
    /**
     * Fill position as a whole percent 0–100, set only through setSeekFromMs and setSeekMs.
     */
    private int seekPercent = 0;
    private long durationMs = 0L;
    /**
     * Horizontal hit range of the track; trackRight is reset to width minus 30 on every resize,
     * while trackLeft stays fixed.
     */
    private int trackLeft = 158;
    private int trackRight = 470;
    private int trackTop = 6;
    private int trackBottom = 17;
    /**
     * Extra pixels accepted left and right of the track when testing a press.
     */
    private int hitSlop = 3;
    private boolean unusedFlag;
    /**
     * Set once a drag starts on the thumb and cleared on release; while set, external position
     * updates are stored but do not move the thumb or fill.
     */
    private boolean isDragging = false;
    /**
     * Cleared by disableSeek; the track click and both 15-second skips return early when it is
     * false.
     */
    boolean seekEnabled = true;
    /**
     * Painted track bar, 2 px tall at y 11; its width follows the panel on resize.
     */
    private Rectangle trackRect = new Rectangle();
    private Color trackHighlight = new Color(224, 250, 255);
    Color lineColor = new Color(47, 155, 255);
    private Color borderColor = new Color(0, 55, 111);
    Color accentColor = new Color(51, 102, 255);

    /**
     * Builds the bar's nested layout, the seven transport buttons and their icons, then registers
     * listeners and hands itself to AppState. A fresh component has width 0 here, so any
     * width-based sizes and button positions are provisional until the first resize.
     */
    public PlaybackPanel() {
        this.buttonImages = AppState.getInstance().getClient();
        this.initialThumbPoint = new Point(151, 9);
        this.thumbPoint = new Point(151, 9);
        this.dimColor = Color.GRAY;
        this.activeColor = Color.BLACK;
        this.hoverColor = new Color(255, 136, 0);
        this.speedColor = this.dimColor;
        this.playbackSpeed = 1;

        // BorderLayout with the whole control block in SOUTH; westBar, eastBar and southBar frame
        // it as 6 px grey borders.
        this.setLayout(new BorderLayout());
        JPanel bottomPanel = new JPanel(new BorderLayout());

        this.westBar = new JPanel();
        this.westBar.setBackground(new Color(66, 69, 77));
        this.westBar.setPreferredSize(new Dimension(6, 0));

        this.eastBar = new JPanel();
        this.eastBar.setBackground(new Color(66, 69, 77));
        this.eastBar.setPreferredSize(new Dimension(6, 0));

        this.southBar = new JPanel();
        this.southBar.setBackground(new Color(66, 69, 77));
        this.southBar.setPreferredSize(new Dimension(0, 6));

        this.leftSpacer = new JPanel();
        this.leftSpacer.setBackground(new Color(66, 69, 77));
        this.leftSpacer.setPreferredSize(new Dimension(6, 0));

        this.rightSpacer = new JPanel();
        this.rightSpacer.setBackground(new Color(66, 69, 77));
        this.rightSpacer.setPreferredSize(new Dimension(6, 0));

        // FlowLayout(0) is left alignment, so the time label sits at the left edge; the blank
        // label after it only pads the row.
        JPanel timePanel;
        (timePanel = new JPanel(new FlowLayout(0))).setBackground(new Color(66, 69, 77));
        this.timeLabel = new JLabel();
        this.timeLabel.setText(" " + formatTime(0L) + " / " + formatTime(0L));
        this.timeLabel.setForeground(Color.WHITE);
        timePanel.add(this.timeLabel);
        timePanel.add(new JLabel("         "));
        // getWidth() is still 0 at this point, so only the 26 px height matters to the layout.
        timePanel.setPreferredSize(new Dimension(this.getWidth(), 26));
        JPanel statusPanel;
        (statusPanel = new JPanel(new BorderLayout())).setBackground(new Color(66, 69, 77));
        statusPanel.add(this.leftSpacer, "West");
        statusPanel.add(this.rightSpacer, "East");
        statusPanel.add(timePanel, "Center");
        // Null layout: the buttons are placed absolutely by layoutButtons, centred on half the
        // panel width.
        JPanel transportPanel;
        (transportPanel = new JPanel()).setLayout(null);
        transportPanel.setBackground(Color.WHITE);
        transportPanel.setPreferredSize(new Dimension(this.getWidth(), 44));
        this.openButton = new ToolButton("", false);
        this.infoButton = new ToolButton("", false);
        this.playButton = new ToolButton("", false);
        this.pauseButton = new ToolButton("", false);
        this.stopButton = new ToolButton("", false);
        this.rewindButton = new ToolButton("", false);
        this.forwardButton = new ToolButton("", false);
        this.openButton.addMouseListener(this);
        this.infoButton.addMouseListener(this);
        this.playButton.addMouseListener(this);
        this.pauseButton.addMouseListener(this);
        this.stopButton.addMouseListener(this);
        this.rewindButton.addMouseListener(this);
        this.forwardButton.addMouseListener(this);
        // Everything except Open stays disabled until a file is loaded and playback starts.
        this.infoButton.setEnabled(false);
        this.playButton.setEnabled(false);
        // Pause shares Play's bounds and is swapped in by setting visibility rather than by moving
        // either button.
        this.pauseButton.setVisible(false);
        this.stopButton.setEnabled(false);
        this.rewindButton.setEnabled(false);
        this.forwardButton.setEnabled(false);
        transportPanel.add(applyIcons(this.openButton, this.buttonImages.openButtons));
        transportPanel.add(applyIcons(this.infoButton, this.buttonImages.infoButtons));
        transportPanel.add(applyIcons(this.playButton, this.buttonImages.playButtons));
        transportPanel.add(applyIcons(this.pauseButton, this.buttonImages.pauseButtons));
        transportPanel.add(applyIcons(this.stopButton, this.buttonImages.stopButtons));
        transportPanel.add(applyIcons(this.rewindButton, this.buttonImages.backwardButtons));
        transportPanel.add(applyIcons(this.forwardButton, this.buttonImages.forwardButtons));
        bottomPanel.add(this.westBar, "West");
        bottomPanel.add(this.eastBar, "East");
        bottomPanel.add(this.southBar, "South");
        bottomPanel.add(statusPanel, "North");
        bottomPanel.add(transportPanel, "Center");
        this.add(bottomPanel, "South");
        // Initial track of 502 − 158 − 30 = 314 px wide, the same right margin of 30 px that
        // componentResized later uses.
        this.trackRect.x = this.trackLeft;
        this.trackRect.y = 11;
        this.trackRect.width = 502 - this.trackLeft - 30;
        this.trackRect.height = 2;
        // Called with width 0, so buttons first land at negative x offsets; componentResized calls
        // it again with the real width.
        this.layoutButtons();
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addComponentListener(this);
        // Publishes this panel through AppState only after every field is built, so anything
        // reading it there sees a complete panel.
        AppState.getInstance().setPanel(this);
    }

    /**
     * Repeats the constructor's build steps into new components, but registers no listeners on the
     * panel itself and does not call setPanel.
     */
    private void initComponents() {
        this.buttonImages = AppState.getInstance().getClient();
        this.initialThumbPoint = new Point(151, 9);
        this.thumbPoint = new Point(151, 9);
        this.dimColor = Color.GRAY;
        this.activeColor = Color.BLACK;
        this.hoverColor = new Color(255, 136, 0);
        this.speedColor = this.dimColor;
        this.playbackSpeed = 1;

        this.setLayout(new BorderLayout());
        JPanel bottomPanel = new JPanel(new BorderLayout());

        this.westBar = new JPanel();
        this.westBar.setBackground(new Color(66, 69, 77));
        this.westBar.setPreferredSize(new Dimension(6, 0));

        this.eastBar = new JPanel();
        this.eastBar.setBackground(new Color(66, 69, 77));
        this.eastBar.setPreferredSize(new Dimension(6, 0));

        this.southBar = new JPanel();
        this.southBar.setBackground(new Color(66, 69, 77));
        this.southBar.setPreferredSize(new Dimension(0, 6));

        this.leftSpacer = new JPanel();
        this.leftSpacer.setBackground(new Color(66, 69, 77));
        this.leftSpacer.setPreferredSize(new Dimension(6, 0));

        this.rightSpacer = new JPanel();
        this.rightSpacer.setBackground(new Color(66, 69, 77));
        this.rightSpacer.setPreferredSize(new Dimension(6, 0));

        JPanel timePanel;
        (timePanel = new JPanel(new FlowLayout(0))).setBackground(new Color(66, 69, 77));
        this.timeLabel = new JLabel();
        this.timeLabel.setText(" " + formatTime(0L) + " / " + formatTime(0L));
        this.timeLabel.setForeground(Color.WHITE);
        timePanel.add(this.timeLabel);
        timePanel.add(new JLabel("         "));
        timePanel.setPreferredSize(new Dimension(this.getWidth(), 26));
        JPanel statusPanel;
        (statusPanel = new JPanel(new BorderLayout())).setBackground(new Color(66, 69, 77));
        statusPanel.add(this.leftSpacer, "West");
        statusPanel.add(this.rightSpacer, "East");
        statusPanel.add(timePanel, "Center");
        JPanel transportPanel;
        (transportPanel = new JPanel()).setLayout(null);
        transportPanel.setBackground(Color.WHITE);
        transportPanel.setPreferredSize(new Dimension(this.getWidth(), 44));
        this.openButton = new ToolButton("", false);
        this.infoButton = new ToolButton("", false);
        this.playButton = new ToolButton("", false);
        this.pauseButton = new ToolButton("", false);
        this.stopButton = new ToolButton("", false);
        this.rewindButton = new ToolButton("", false);
        this.forwardButton = new ToolButton("", false);
        this.openButton.addMouseListener(this);
        this.infoButton.addMouseListener(this);
        this.playButton.addMouseListener(this);
        this.pauseButton.addMouseListener(this);
        this.stopButton.addMouseListener(this);
        this.rewindButton.addMouseListener(this);
        this.forwardButton.addMouseListener(this);
        this.infoButton.setEnabled(false);
        this.playButton.setEnabled(false);
        this.pauseButton.setVisible(false);
        this.stopButton.setEnabled(false);
        this.rewindButton.setEnabled(false);
        this.forwardButton.setEnabled(false);
        transportPanel.add(applyIcons(this.openButton, this.buttonImages.openButtons));
        transportPanel.add(applyIcons(this.infoButton, this.buttonImages.infoButtons));
        transportPanel.add(applyIcons(this.playButton, this.buttonImages.playButtons));
        transportPanel.add(applyIcons(this.pauseButton, this.buttonImages.pauseButtons));
        transportPanel.add(applyIcons(this.stopButton, this.buttonImages.stopButtons));
        transportPanel.add(applyIcons(this.rewindButton, this.buttonImages.backwardButtons));
        transportPanel.add(applyIcons(this.forwardButton, this.buttonImages.forwardButtons));
        bottomPanel.add(this.westBar, "West");
        bottomPanel.add(this.eastBar, "East");
        bottomPanel.add(this.southBar, "South");
        bottomPanel.add(statusPanel, "North");
        bottomPanel.add(transportPanel, "Center");
        this.add(bottomPanel, "South");
        this.trackRect.x = this.trackLeft;
        this.trackRect.y = 11;
        this.trackRect.width = 502 - this.trackLeft - 30;
        this.trackRect.height = 2;
        this.layoutButtons();
    }

    /**
     * Asks each transport button to repaint; paint ends with the same calls.
     */
    private void refreshButtonPanel() {
        this.openButton.repaint();
        this.infoButton.repaint();
        this.playButton.repaint();
        this.pauseButton.repaint();
        this.stopButton.repaint();
        this.rewindButton.repaint();
        this.forwardButton.repaint();
        System.out.println("refreshButtonPanel");
    }

    /** 트랙 슬라이더 썸 위치를 재생 진행률에 따라 다시 계산한다. */
    private void updateThumbFromPercent() {
        // Percent to thumb x. The 100% case stops 14 px (one thumb width) short of trackRight so
        // the thumb stays on the track. Example: left 158, right 470, 50% gives 158 + 312 × 0.5 =
        // 314.
        if (this.progressPercent == 0) {
            this.thumbPoint.x = this.trackLeft;
        } else if (this.progressPercent == 100) {
            this.thumbPoint.x = this.trackRight - 14;
        } else {
            float fraction = (float)(this.trackRight - this.trackLeft) * ((float)this.progressPercent / 100.0F);
            this.thumbPoint.x = this.trackLeft + (int)fraction;
        }
    }

    /**
     * Converts a millisecond position into progressPercent and moves the thumb. Example: 30000 ms
     * of a 120 s record gives 30000 / 120000 × 100 = 25.
     */
    private void setProgressFromMs(long ms) {
        this.progressPercent = (int)((float)ms / (this.durationSec * 1000) * 100.0F);
        this.updateThumbFromPercent();
    }

    /**
     * Same conversion as setProgressFromMs but drives the fill bar through seekPercent.
     */
    private void setSeekFromMs(long ms) {
        this.seekPercent = (int)((float)ms / (this.durationSec * 1000) * 100.0F);
        this.updateFillWidth();
    }

    /**
     * Example: a 312 px track at 25% gives a fill of 78 px; values are truncated toward zero.
     */
    private void updateFillWidth() {
        // 0% = 비어 있음, 100% = 트랙 전체 채움, 그 사이 = 비율만큼 채움
        if (this.seekPercent == 0) {
            this.fillWidth = 0;
        } else if (this.seekPercent == 100) {
            this.fillWidth = this.trackRect.width;
        } else {
            int width = this.trackRect.width;
            this.fillWidth = (int)((float)width * ((float)this.seekPercent / 100.0F));
        }
    }

    /**
     * Sets progressPercent only and leaves the thumb alone; callers place the thumb themselves
     * with computeThumbX.
     */
    private void setProgressMs(long ms) {
        this.progressPercent = (int)((float)ms / (this.durationSec * 1000) * 100.0F);
    }

    /**
     * Does the same track recalculation as componentResized, without re-laying out the buttons.
     */
    private void onResize() {
        this.trackRight = this.getWidth() - 30;
        this.trackRect.x = this.trackLeft;
        this.trackRect.width = this.trackRight - this.trackLeft;
        this.updateThumbFromPercent();
        this.updateFillWidth();
    }

    /**
     * Button x positions are offsets from the panel centre. Example: at width 800 Open sits at
     * 164, Play/Pause at 317 and Forward at 436.
     */
    private void layoutButtons() {
        this.openButton.setBounds(this.getWidth() / 2 - 236, 7, 27, 27);
        this.infoButton.setBounds(this.getWidth() / 2 - 206, 7, 27, 27);
        // Play and Pause take the same 47×42 slot; only one is visible at a time.
        this.playButton.setBounds(this.getWidth() / 2 - 83, 0, 47, 42);
        this.pauseButton.setBounds(this.getWidth() / 2 - 83, 0, 47, 42);
        this.stopButton.setBounds(this.getWidth() / 2 - 22, 8, 27, 27);
        this.rewindButton.setBounds(this.getWidth() / 2 + 7, 8, 27, 27);
        this.forwardButton.setBounds(this.getWidth() / 2 + 36, 8, 27, 27);
        this.repaint();
    }

    /**
     * Expects at least four icons, in the order normal, rollover, pressed and disabled.
     */
    private static ToolButton applyIcons(ToolButton button, ImageIcon[] icons) {
        button.setIcon(icons[0]);
        button.setRolloverIcon(icons[1]);
        button.setPressedIcon(icons[2]);
        button.setDisabledIcon(icons[3]);
        return button;
    }

    /** 초 단위 시간을 HH:MM:SS 형식으로 변환한다. */
    public static String formatTime(long seconds) {
        // Splits seconds into hours, minutes and seconds. Example: 3725 gives minutes 62, seconds
        // 5, then hours 1 and minutes 2, printed as 01:02:05. Hours are not wrapped at 24.
        long minutes = seconds / 60L;
        long sec = seconds % 60L;
        long minutesPart = minutes % 60L;
        long hours = minutes / 60L;
        return String.format("%02d:%02d:%02d", hours, minutesPart, sec);
    }

    /** 녹화 파일 기본 디렉토리 경로를 반환한다. */
    private static String defaultRecordDir() {
        // Platform 0 gets a backslash-separated folder under the user's home; any other value gets
        // a slash-separated one.
        String userHome = System.getProperty("user.home");
        String dir;
        if (AppState.platform == 0) {
            dir = userHome + "\\download\\cam";
        } else {
            dir = userHome + "/ExampleVendor/cam";
        }
        return dir;
    }

    /**
     * Opens a chooser in the record folder filtered to .rsfx files. On approval it stops any
     * running playback, waits for the handler, loads the file and derives the duration and track
     * scale from it. Returns true only when the user approved a selection.
     */
    private boolean chooseRecordFile() {
        boolean chosen = false;
        String userHome = System.getProperty("user.home");
        String dir;
        if (AppState.platform == 0) {
            dir = userHome + "\\download\\cam";
        } else {
            dir = userHome + "/ExampleVendor/cam";
        }
        JFileChooser chooser = new JFileChooser(dir);
        RecordFileFilter filter;
        (filter = new RecordFileFilter()).addExtension("rsfx");
        filter.setDescription("Record File");
        chooser.setFileFilter(filter);
        // 0 is JFileChooser.APPROVE_OPTION; cancel or error leaves every field unchanged.
        if (chooser.showOpenDialog(AppState.getInstance().getFrame()) == 0) {
            chosen = true;
            // Stopping first clears isPlaying, so the previous tick loop ends before a new file
            // replaces currentFile.
            if (this.isPlaying) {
                this.stopPlayback();
            }
            // Polls the handler every 100 ms until it reports ready; an interrupted sleep is
            // ignored and the loop keeps polling.
            while(!AppState.getInstance().getHandler().isReady()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
            }
            File selectedFile;
            String absolutePath = (selectedFile = chooser.getSelectedFile()).getAbsolutePath();
            this.currentFile = AppState.getInstance().getHandler().loadFile(absolutePath);
            this.fileName = selectedFile.getName();
            this.fillWidth = 0;
            // The file's end minus start time is treated as seconds throughout; durationMs is the
            // same value times 1000.
            this.durationSec = (int)(this.currentFile.endTime - this.currentFile.startTime);
            this.durationMs = this.durationSec * 1000;
            // Pixels per second over the window width minus 189. Example: width 1000 and 270 s
            // give 811 / 270 = 3 by integer division; max(…, 1) keeps a zero-length record from
            // dividing by zero.
            this.trackScale = (((PlayerFrame)AppState.getInstance().getFrame()).getWindowWidth() - 189) / Math.max(this.durationSec, 1);
            this.timeLabel.setText(" " + formatTime(0L) + " / " + formatTime(this.durationSec));
        }

        return chosen;
    }

    /**
     * Performs the same three listener registrations that the constructor makes.
     */
    private void registerListeners() {
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addComponentListener(this);
    }

    /** 재생 위치(ms)를 설정하고, 드래그 중이 아니면 썸 위치를 갱신한다. */
    public final void setPlayMs(long posMs) {
        this.elapsedMs = posMs;
        // Skipping the update while isDragging keeps incoming positions from moving the thumb out
        // from under the user's drag.
        if (!this.isDragging) {
            this.progressPercent = (int)((float)this.elapsedMs / (this.durationSec * 1000) * 100.0F);
            this.updateThumbFromPercent();
        }
    }

    /** 채움 위치(ms)를 설정하고, 드래그 중이 아니면 채움 폭을 갱신한다. */
    public final void setSeekMs(long seekMs) {
        this.seekTargetMs = seekMs;
        // The target is still stored while dragging, so the fill is only behind until the next
        // update arrives after the drag.
        if (!this.isDragging) {
            this.seekPercent = (int)((float)this.seekTargetMs / (this.durationSec * 1000) * 100.0F);
            this.updateFillWidth();
        }
    }

    public final boolean isPlaying() {
        return this.isPlaying;
    }

    /**
     * Tick loop that keeps the time label and track current. It only runs while isPlaying is true
     * and the calling thread is the one stored in playbackThread. Each tick sleeps according to
     * speed, advances elapsedMs by one, posts the new label text and repaints the track. It idles
     * in 100 ms steps while paused and ends when elapsedMs / 1000 reaches durationSec.
     */
    public final void runPlaybackLoop() {
        while(this.isPlaying && Thread.currentThread() == this.playbackThread) {
            if (!this.isPaused) {
                try {
                    // Tick length by speed: 1000 ms at 1x, 500 at 2x, 250 at 4x, 166 at 6x, 125 at
                    // 8x and 100 at 10x.
                    Thread.sleep(1000 / this.playbackSpeed);
                    // Checked again after the sleep so that a stop or a replacement thread during
                    // the sleep does not push one more label update.
                    if (!this.isPlaying || Thread.currentThread() != this.playbackThread) {
                        break;
                    }
                    ++this.elapsedMs;
                    String time = " " + formatTime(this.elapsedMs / 1000L) + " / " + formatTime(this.durationSec);
                    // The label is a Swing component, so its text is set on the event thread; the
                    // string is built first into an effectively final local for the lambda.
                    SwingUtilities.invokeLater(() -> this.timeLabel.setText(time));
                    this.repaintTrack();
                } catch (InterruptedException ex) {
                    // An interrupted tick is logged and the loop carries on; only the isPlaying
                    // and thread-identity checks end it.
                    ex.printStackTrace();
                }

                // An exact equality test; a position that jumps past durationSec, for example
                // through setPlayMs, does not end the loop here.
                if (this.elapsedMs / 1000L == this.durationSec) {
                    break;
                }
            } else {
                // While paused the loop wakes every 100 ms just to see whether pause or stop has
                // changed.
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
            }
        }

    }

    /**
     * Starts the handler and a new BackgroundTask, but unlike startPlayback it changes neither
     * isPlaying nor isPaused nor any button.
     */
    private void startPlayer() {
        AppState.getInstance().getHandler().play();
        (this.playbackThread = new BackgroundTask(this)).start();
    }

    /**
     * Sets the pause flag before telling the handler, so the tick loop idles from its next pass.
     */
    private void pausePlayer() {
        this.isPaused = true;
        AppState.getInstance().getHandler().pause();
    }

    /**
     * Example: a 120000 ms record at progressPercent 25 gives 120000 × 0.25 = 30000 ms. The cast
     * to int truncates, so the target is a whole percent of the duration.
     */
    private void seekToPlayPercent() {
        long targetMs = (int)((float)this.durationMs * ((float)this.progressPercent / 100.0F));
        AppState.getInstance().getHandler().seekTo(targetMs);
    }

    private void seekToSeekPercent() {
        long targetMs = (int)((float)this.durationMs * ((float)this.progressPercent / 100.0F));
        AppState.getInstance().getHandler().seekTo(targetMs);
    }

    /**
     * Uses the same percent-to-milliseconds conversion but calls the handler's skipTo instead of
     * seekTo.
     */
    private void seekToTargetPercent() {
        long targetMs = (int)((float)this.durationMs * ((float)this.progressPercent / 100.0F));
        AppState.getInstance().getHandler().skipTo(targetMs);
    }

    /**
     * Caches the frame from AppState on first use; later calls return the cached reference.
     */
    private PlayerFrame getParentFrame() {
        PlayerFrame frame;
        if ((frame = this.parentFrame) == null) {
            frame = this.parentFrame = (PlayerFrame)AppState.getInstance().getFrame();
        }

        return frame;
    }

    /**
     * Returns the bar to its idle state. It restores Play, disables stop and skip, clears
     * isPlaying so the tick loop exits, stops the handler and resets the elapsed counter and label
     * to zero over the total. The frame background goes back to blue, while startPlayback sets it
     * to black.
     */
    public final void stopPlayback() {
        if (this.parentFrame == null) {
            this.parentFrame = (PlayerFrame)AppState.getInstance().getFrame();
        }

        this.parentFrame.setBackground(new Color(54, 114, 166));
        this.playButton.setVisible(true);
        this.pauseButton.setVisible(false);
        this.stopButton.setEnabled(false);
        this.rewindButton.setEnabled(false);
        this.forwardButton.setEnabled(false);
        this.isPlaying = false;
        this.speedColor = this.dimColor;
        AppState.getInstance().getHandler().stopPlayback();
        this.elapsedMs = 0L;
        // Only the unused initial point is reset; thumbPoint and progressPercent keep their last
        // values until the next position update.
        this.initialThumbPoint.x = 151;
        this.timeLabel.setText(" " + formatTime(0L) + " / " + formatTime(this.durationSec));
        this.repaint();
    }

    /**
     * Switches the bar into playing mode and starts a fresh tick thread.
     */
    private void startPlayback() {
        AppState.getInstance().getFrame().setBackground(Color.BLACK);
        this.playButton.setVisible(false);
        this.pauseButton.setVisible(true);
        this.stopButton.setEnabled(true);
        this.rewindButton.setEnabled(true);
        this.forwardButton.setEnabled(true);
        // isPlaying must be true before the thread starts, or the loop condition fails at once.
        // Storing the new thread in playbackThread before start() lets it pass the identity check
        // and makes any older loop exit.
        this.isPlaying = true;
        this.isPaused = false;
        this.speedColor = this.activeColor;
        AppState.getInstance().getHandler().play();
        (this.playbackThread = new BackgroundTask(this)).start();
        this.repaint();
    }

    /**
     * Returns the canvas zoom percent that paint draws beside the transport buttons.
     */
    private static int getPlayerPercent() {
        return AppState.getInstance().getHandler().canvas.getScalePercent();
    }

    /**
     * Pushes the current playbackSpeed to the handler, as mouseReleased does after cycling it.
     */
    private void applySpeed() {
        AppState.getInstance().getHandler().setRate(this.playbackSpeed);
    }

    /** 초 단위 위치를 현재 패널 폭 기준의 트랙 x 좌표로 변환한다. */
    private int timeToX(int seconds) {
        // Scales trackScale × seconds from the window width to the panel width, starting at x 151.
        // Example: scale 3, 100 s, panel 789, window 1000 gives 3 × 100 × 600 / 811 = 221 by
        // integer division, so x is 372.
        return 151 + Math.round(this.trackScale * seconds * (this.getWidth() - 189) / (((PlayerFrame)AppState.getInstance().getFrame()).getWindowWidth() - 189));
    }

    /**
     * Thumb x from progressPercent along trackRect. Example: x 158, width 312, 50% gives 314;
     * results below trackLeft become trackLeft, and results past the right edge minus 14 become
     * the right edge minus 12.
     */
    private int computeThumbX() {
        int midpoint = (int)((float)this.trackRect.width * ((float)this.progressPercent / 100.0F));
        int thumbX;
        if ((thumbX = midpoint + this.trackRect.x) < this.trackLeft) {
            thumbX = this.trackLeft;
        }

        if (thumbX > this.trackRect.x + this.trackRect.width - 14) {
            thumbX = this.trackRect.x + this.trackRect.width - 12;
        }

        return thumbX;
    }

    /**
     * Restores the dark grey border that the constructor sets on all five strips.
     */
    public final void useDarkBorder() {
        this.westBar.setBackground(new Color(66, 69, 77));
        this.eastBar.setBackground(new Color(66, 69, 77));
        this.southBar.setBackground(new Color(66, 69, 77));
        this.leftSpacer.setBackground(new Color(66, 69, 77));
        this.rightSpacer.setBackground(new Color(66, 69, 77));
    }

    /**
     * Sets a lighter grey on the same five strips; useDarkBorder switches them back.
     */
    public final void useLightBorder() {
        this.westBar.setBackground(new Color(168, 170, 173));
        this.eastBar.setBackground(new Color(168, 170, 173));
        this.southBar.setBackground(new Color(168, 170, 173));
        this.leftSpacer.setBackground(new Color(168, 170, 173));
        this.rightSpacer.setBackground(new Color(168, 170, 173));
    }

    /**
     * Dispatches button clicks by event source. Clicks on the panel itself match none of the
     * branches and do nothing here.
     */
    @Override
    public final void mouseClicked(MouseEvent event) {
        if (event.getSource() == this.openButton) {
            if (!this.chooseRecordFile()) {
                return;
            }

            // A successful choice always sets fileName from the chosen file, so this guards only
            // against an empty name.
            if (this.fileName == null || this.fileName.equals("")) {
                return;
            }

            this.playButton.setEnabled(true);
            this.infoButton.setEnabled(true);
            // Opening a file starts playback right away; the user does not need to press Play.
            this.startPlayback();
        } else {
            if (event.getSource() == this.infoButton && this.infoButton.isEnabled()) {
                PlayerFrame window = (PlayerFrame)AppState.getInstance().getFrame();
                InfoDialog infoDialog;
                (infoDialog = new InfoDialog(this)).showDetails(this.fileName, this.currentFile);
                // Centres the dialog on the frame, assuming a 405×223 dialog and taking a further
                // 50 px off the height. Example: a 1000×700 frame at (0,0) puts it at (297, 213).
                infoDialog.showAt(window.getX() + (window.getWidth() - 405) / 2, window.getY() + (window.getHeight() - 223 - 50) / 2);
                return;
            }

            if (event.getSource() == this.playButton && this.fileName != null && !this.fileName.equals("")) {
                this.startPlayback();
                return;
            }

            // Pause swaps the buttons and sets isPaused, leaving isPlaying true, so the tick loop
            // idles instead of ending; Play then restarts through startPlayback with a new thread.
            if (event.getSource() == this.pauseButton) {
                this.playButton.setVisible(true);
                this.pauseButton.setVisible(false);
                this.isPaused = true;
                AppState.getInstance().getHandler().pause();
                return;
            }

            if (event.getSource() == this.stopButton) {
                this.stopPlayback();
                return;
            }

            if (event.getSource() == this.rewindButton) {
                if (this.seekEnabled) {
                    long newPos;
                    // Back 15 s from the handler's position, clamped to 0. setProgressMs and
                    // seekToSeekPercent then round the target down to a whole percent of the
                    // duration.
                    if ((newPos = this.currentPlayMs() - 15000L) < 0L) {
                        newPos = 0L;
                    }
                    this.setProgressMs(newPos);
                    this.seekToSeekPercent();
                    this.thumbPoint.x = this.computeThumbX();
                    this.repaintTrack();
                }

                return;
            }

            if (event.getSource() == this.forwardButton) {
                if (this.seekEnabled) {
                    long newPos;
                    // Past the end it lands 1 s before the end. Example: 120 s record at 110000 ms
                    // gives 125000, clamped to 119000, which is 99%, so the handler seeks to
                    // 118800 ms.
                    if ((newPos = this.currentPlayMs() + 15000L) > this.durationSec * 1000) {
                        newPos = this.durationSec * 1000 - 1000;
                    }
                    this.setProgressMs(newPos);
                    this.seekToSeekPercent();
                    this.thumbPoint.x = this.computeThumbX();
                    this.repaintTrack();
                }
            }
        }

    }

    /**
     * Press test for the track band: the left edge is exclusive, the right edge and both vertical
     * limits inclusive. mousePressed repeats the same test inline.
     */
    private boolean isInTrack(int mouseX, int mouseY) {
        boolean inTrack = false;
        if (mouseX > trackLeft - hitSlop && mouseX <= trackRight + hitSlop && mouseY >= trackTop && mouseY <= trackBottom) {
            inTrack = true;
        }
        return inTrack;
    }

    /**
     * Inclusive 14×7 box at the thumb's top-left corner, so the hit area is one pixel larger than
     * the image each way.
     */
    private boolean isOnThumb(int mouseX, int mouseY) {
        boolean onThumb = false;
        if (mouseX >= this.thumbPoint.x && mouseX <= this.thumbPoint.x + 14 && mouseY >= this.thumbPoint.y && mouseY <= this.thumbPoint.y + 7) {
            onThumb = true;
        }
        return onThumb;
    }

    /**
     * Horizontal-only test with 3 px slack on each side of the thumb.
     */
    private boolean isNearThumb(int mouseX) {
        boolean nearby = false;
        if (mouseX >= this.thumbPoint.x - 3 && mouseX <= this.thumbPoint.x + 14 + 3) {
            nearby = true;
        }

        return nearby;
    }

    /**
     * Matches only while playing. The box is the label area inside the drawn button, which spans x
     * from width/2 + 149 to + 234 and y from 35 to 62.
     */
    private boolean isOnSpeedButton(int mouseX, int mouseY) {
        boolean onButton = false;
        if (mouseX >= this.getWidth() / 2 + 152 && mouseX <= this.getWidth() / 2 + 231 && mouseY >= 41 && mouseY <= 60 && this.isPlaying) {
            onButton = true;
        }

        return onButton;
    }

    /**
     * Centres the thumb on the cursor by subtracting half its 14 px width. Example: mouse at 300
     * gives 293. The clamps test the raw mouse x, not the shifted value.
     */
    private int clampThumb(int mouseX) {
        int clamped = mouseX - 7;
        if (mouseX < this.trackLeft) {
            clamped = this.trackLeft;
        } else if (mouseX > this.trackRect.x + this.trackRect.width - 14) {
            clamped = this.trackRect.x + this.trackRect.width - 12;
        }

        return clamped;
    }

    /**
     * Turns the thumb's x back into progressPercent over the track width minus the thumb width; a
     * negative width is floored at 0, and the result is clamped to 0–100.
     */
    private void updateProgressFromThumb() {
        int usableWidth;
        if ((usableWidth = this.trackRight - this.trackLeft - 14) < 0) {
            usableWidth = 0;
        }

        // Example: left 158, right 470 gives a usable width of 298; a thumb at 307 gives 149 / 298
        // × 100 = 50.
        float pct = (float)(this.thumbPoint.x - this.trackLeft) / (float)usableWidth * 100.0F;
        if (pct < 0.0F) {
            pct = 0.0F;
        }

        if (pct > 100.0F) {
            pct = 100.0F;
        }

        this.progressPercent = (int)pct;
        if (this.progressPercent == 0) {
            this.thumbPoint.x = this.trackLeft;
        }

    }

    /**
     * Same conversion as updateProgressFromThumb but from the raw mouse x. At 0% it also snaps the
     * thumb to trackLeft.
     */
    private void setProgressFromX(int mouseX) {
        int usableWidth;
        if ((usableWidth = this.trackRight - this.trackLeft - 14) < 0) {
            usableWidth = 0;
        }

        float pct = (float)(mouseX - this.trackLeft) / (float)usableWidth * 100.0F;
        if (pct < 0.0F) {
            pct = 0.0F;
        }

        if (pct > 100.0F) {
            pct = 100.0F;
        }

        this.progressPercent = (int)pct;
        if (this.progressPercent == 0) {
            this.thumbPoint.x = this.trackLeft;
        }

    }

    /**
     * A press on the thumb is left for mouseDragged. A press on the track seeks straight to that
     * spot, and a press on the speed button marks it pressed. Any other press that gets past the
     * early return is forwarded to the frame.
     */
    @Override
    public final void mousePressed(MouseEvent event) {
        // Only presses off the thumb are handled; a press on the thumb does nothing here and is
        // not forwarded.
        if (!this.isOnThumb(event.getX(), event.getY())) {
            int mouseX = event.getX();
            int mouseY = event.getY();
            boolean inTrack = false;
            if (mouseX > this.trackLeft - this.hitSlop && mouseX <= this.trackRight + this.hitSlop && mouseY >= this.trackTop && mouseY <= this.trackBottom) {
                inTrack = true;
            }

            if (inTrack) {
                if (!this.seekEnabled) {
                    return;
                }

                this.setProgressFromX(event.getX());
                this.seekToSeekPercent();
                this.thumbPoint.x = this.clampThumb(event.getX());
                this.repaintTrack();
            } else if (this.isOnSpeedButton(event.getX(), event.getY())) {
                this.speedPressed = true;
                this.repaint();
            }

            // Adds this panel's origin to the event point so the frame receives it in its own
            // coordinates; translatePoint changes this event object in place.
            this.getBounds(this.trackBounds);
            event.translatePoint(this.trackBounds.x, this.trackBounds.y);
            PlayerFrame window;
            if ((window = (PlayerFrame)AppState.getInstance().getFrame()) != null) {
                window.mousePressed(event);
            }

        }
    }

    /**
     * The handler is asked on each call; nothing here caches the position.
     */
    private long currentPlayMs() {
        return AppState.getInstance().getHandler().getPosition();
    }

    /**
     * Carries out the same forward skip as the Forward button branch of mouseClicked.
     */
    private void seekForward() {
        if (!this.seekEnabled) {
            return;
        }

        long newPos;
        if ((newPos = this.currentPlayMs() + 15000L) > this.durationSec * 1000) {
            newPos = this.durationSec * 1000 - 1000;
        }

        this.setProgressMs(newPos);
        this.seekToSeekPercent();
        this.thumbPoint.x = this.computeThumbX();
        this.repaintTrack();
    }

    /**
     * Carries out the same back skip as the Rewind button branch of mouseClicked.
     */
    private void seekBackward() {
        if (!this.seekEnabled) {
            return;
        }

        long newPos;
        if ((newPos = this.currentPlayMs() - 15000L) < 0L) {
            newPos = 0L;
        }

        this.setProgressMs(newPos);
        this.seekToSeekPercent();
        this.thumbPoint.x = this.computeThumbX();
        this.repaintTrack();
    }

    /**
     * Returns the same handler object every seek and play call fetches from AppState.
     */
    private static DecoderPanel getPlayer() {
        return AppState.getInstance().getHandler();
    }

    /**
     * Ends a thumb drag by seeking to the release point, then handles a click on the speed button.
     */
    @Override
    public final void mouseReleased(MouseEvent event) {
        this.speedPressed = false;
        // The seek is sent only on release; during the drag only the thumb and progressPercent
        // change.
        if (this.isDragging) {
            this.setProgressFromX(event.getX());
            this.seekToSeekPercent();
            this.thumbPoint.x = this.clampThumb(event.getX());
            this.repaint();
        }

        this.isDragging = false;
        if (this.isOnSpeedButton(event.getX(), event.getY())) {
            // Cycle: 1 → 2 by increment, then +2 through 4, 6, 8 and 10, and 10 wraps back to 1.
            // The new rate goes straight to the handler.
            if (this.playbackSpeed == 1) {
                ++this.playbackSpeed;
            } else if (this.playbackSpeed != 10) {
                this.playbackSpeed += 2;
            } else {
                this.playbackSpeed = 1;
            }

            AppState.getInstance().getHandler().setRate(this.playbackSpeed);
            this.repaint();
        }
    }

    /**
     * The dirty area reaches 10 px past each end and 3 px above and below the track. Rows 8 to 16
     * cover the thumb drawn at y 9 with height 7.
     */
    final void repaintTrack() {
        this.repaint(this.trackRect.x - 10, this.trackRect.y - 3, this.trackRect.width + 20, this.trackRect.height + 6);
    }

    private void startTimerThread() {
        new DelayThread(this).start();
    }

    /**
     * Exactly the speed button images drawn in paint: x from width/2 + 149, 13 + 59 + 13 = 85 px
     * wide, y 35, 27 px tall.
     */
    private void repaintSpeed() {
        this.repaint(this.getWidth() / 2 + 149, 35, 85, 27);
    }

    /**
     * A drag counts as a thumb drag only if its first event lands on the thumb. Otherwise every
     * event is forwarded to the frame, until the release resets isDragging.
     */
    @Override
    public final void mouseDragged(MouseEvent event) {
        if (!this.isDragging) {
            // From here on the thumb follows the cursor and progressPercent tracks it; the decoder
            // is not told until mouseReleased.
            if (this.isOnThumb(event.getX(), event.getY())) {
                this.isDragging = true;
                this.thumbPoint.x = this.clampThumb(event.getX());
                this.updateProgressFromThumb();
                this.repaintTrack();
            } else {
                this.getBounds(this.trackBounds);
                event.translatePoint(this.trackBounds.x, this.trackBounds.y);
                PlayerFrame window;
                if ((window = (PlayerFrame)AppState.getInstance().getFrame()) != null) {
                    window.mouseDragged(event);
                }
            }
        } else {
            this.thumbPoint.x = this.clampThumb(event.getX());
            this.updateProgressFromThumb();
            this.repaintTrack();
        }

    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        // Inside the label box the text turns hoverColor. In the wider ring around it, 15 px more
        // each side horizontally and 10 px vertically, it turns activeColor, which resets the
        // hover on the way out. Outside both areas the colour is left as it was.
        if (event.getX() >= this.getWidth() / 2 + 152 && event.getX() <= this.getWidth() / 2 + 231 && event.getY() >= 41 && event.getY() <= 60) {
            this.speedColor = this.hoverColor;
            this.repaintSpeed();
        } else if (event.getX() >= this.getWidth() / 2 + 137 && event.getX() <= this.getWidth() / 2 + 246 && event.getY() >= 31 && event.getY() <= 70) {
            this.speedColor = this.activeColor;
            this.repaintSpeed();
        }

        // Every mouse move is also forwarded to the frame, shifted into its coordinates.
        this.getBounds(this.trackBounds);
        event.translatePoint(this.trackBounds.x, this.trackBounds.y);
        PlayerFrame window;
        if ((window = (PlayerFrame)AppState.getInstance().getFrame()) != null) {
            window.mouseMoved(event);
        }

    }

    /**
     * Greys out the track and its fill and blocks track clicks and 15 s skips. Nothing in this
     * panel sets seekEnabled back to true.
     */
    public final void disableSeek() {
        this.seekEnabled = false;
        this.lineColor = new Color(204, 204, 204);
        this.accentColor = new Color(204, 204, 204);
        this.repaintTrack();
    }

    public final void startStopThread() {
        new ThemeThread(this).start();
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }

    /**
     * Custom drawing runs after super.paint, so it lies over the children: the track, the thumb,
     * the toolbar images, the zoom readout, the speed button and a two-line bevel around the edge.
     */
    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        Graphics2D g2;
        (g2 = (Graphics2D)graphics).setColor(this.trackHighlight);
        g2.drawLine(this.trackRect.x + 1, this.trackRect.y + 1, this.getWidth() - 31, this.trackRect.y + 1);
        g2.setColor(this.lineColor);
        g2.drawRect(this.trackRect.x + 1, this.trackRect.y, this.trackRect.width - 1, 2);
        g2.setColor(this.borderColor);
        g2.drawRect(this.trackRect.x, this.trackRect.y - 1, this.trackRect.width, 4);
        g2.setColor(this.accentColor);
        // The clamp covers a track that a resize has made narrower than the last fill.
        if (this.fillWidth > this.trackRect.width) {
            this.fillWidth = this.trackRect.width;
        }

        // With fillWidth below 2 the width is negative, and Graphics.drawRect draws nothing for a
        // negative width, so an empty fill leaves no mark.
        g2.drawRect(this.trackRect.x + 1, this.trackRect.y + 1, this.fillWidth - 2, 1);
        // The thumb is drawn after the track lines so it sits on top of them.
        graphics.drawImage(this.buttonImages.seekThumb.getImage(), this.thumbPoint.x, this.thumbPoint.y, 14, 7, this);
        // The toolbar images cover the area where super.paint has already drawn the children.
        graphics.drawImage(this.buttonImages.toolBarBackground.getImage(), 7, 26, this.getWidth() - 14, 43, this);
        graphics.setColor(new Color(0, 95, 125));
        graphics.fillRect(this.getWidth() / 2 - 89, 27, 194, 42);
        graphics.drawImage(this.buttonImages.toolBarCenter.getImage(), this.getWidth() / 2 - 77, 26, 156, 43, this);
        graphics.drawImage(this.buttonImages.toolBarLeft.getImage(), this.getWidth() / 2 - 97, 26, 27, 43, this);
        graphics.drawImage(this.buttonImages.toolBarRight.getImage(), this.getWidth() / 2 + 79, 26, 27, 43, this);
        graphics.setColor(Color.BLACK);
        // Style 1 is Font.BOLD; the empty family name leaves the choice of font to the platform.
        graphics.setFont(new Font("", 1, 13));
        int scalePercent = AppState.getInstance().getHandler().canvas.getScalePercent();
        graphics.drawString(String.valueOf(scalePercent).concat("%"), this.getWidth() / 2 + 111, 53);
        graphics.drawImage(this.buttonImages.speedLeft.getImage(), this.getWidth() / 2 + 149, 35, 13, 27, this);
        graphics.drawImage(this.buttonImages.speedCenter.getImage(), this.getWidth() / 2 + 162, 35, 59, 27, this);
        graphics.drawImage(this.buttonImages.speedRight.getImage(), this.getWidth() / 2 + 221, 35, 13, 27, this);
        graphics.setColor(this.speedColor);
        int yOffset = 0;
        // The pressed offset shifts the label one pixel right and one pixel down to look pushed
        // in.
        if (this.speedPressed) {
            yOffset = 1;
        }

        graphics.drawString(this.playbackSpeed + "x Speed", this.getWidth() / 2 + 161 + yOffset, yOffset + 52);
        // Black lines on the left, bottom and right edges with white lines one pixel inside them;
        // the top edge gets no line.
        g2.setColor(Color.BLACK);
        g2.drawLine(1, 0, 1, this.getHeight() - 1);
        g2.drawLine(1, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);
        g2.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1);
        g2.setColor(Color.WHITE);
        g2.drawLine(2, 0, 2, this.getHeight() - 2);
        g2.drawLine(2, this.getHeight() - 2, this.getWidth() - 2, this.getHeight() - 2);
        g2.drawLine(this.getWidth() - 2, 0, this.getWidth() - 2, this.getHeight() - 2);
        // Because the toolbar images were painted over the children, each button is asked to
        // repaint so it is drawn on top again.
        this.openButton.repaint();
        this.infoButton.repaint();
        this.playButton.repaint();
        this.pauseButton.repaint();
        this.stopButton.repaint();
        this.rewindButton.repaint();
        this.forwardButton.repaint();
        System.out.println("refreshButtonPanel");
    }

    @Override
    public final void componentHidden(ComponentEvent event) {
    }

    @Override
    public final void componentMoved(ComponentEvent event) {
    }

    /**
     * Re-fits the track to the new width with a 30 px right margin. The thumb and fill are
     * recomputed from the stored percentages and the buttons are re-centred. Example: width 800
     * gives trackRight 770 and a track 612 px wide.
     */
    @Override
    public final void componentResized(ComponentEvent event) {
        // trackLeft stays at 158 whatever the width, so only the right end of the track moves.
        this.trackRight = this.getWidth() - 30;
        this.trackRect.x = this.trackLeft;
        this.trackRect.width = this.trackRight - this.trackLeft;
        this.updateThumbFromPercent();
        this.updateFillWidth();
        this.layoutButtons();
    }

    @Override
    public final void componentShown(ComponentEvent event) {
    }
}
