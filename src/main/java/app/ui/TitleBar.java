package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppState;
import com.AppEventHandler;

public final class TitleBar extends JPanel implements ComponentListener,
		MouseListener, MouseMotionListener {
	/** The main frame for the app. */
	private PlayerFrame	frame;
	/** Icon at top left. */
	private ToolButton	iconButton;
	/** Close button. */
	private ToolButton	closeButton;
	/** Maximize button. */
	private ToolButton	maximizeButton;
	/** Minimize button. */
	private ToolButton	minimizeButton;
	/** Restore button, shown instead of maximize in full screen. */
	private ToolButton	restoreButton;
	/** Label for the page title. */
	private JLabel		titleLabel;

	/** Initialise the TitleBar with the platform depending image files. */
	public final void initComponents() {
		this.setLayout(null);
		// A width of 502 matches the frame's minimum width. A height of 32 matches the caption
		// image drawn in paintComponent.
		this.setSize(new Dimension(502, 32));

		// The client must already be in AppState. PlayerFrame sets it before building its panels.
		AppEventHandler appClient = AppState.getInstance().getClient();

		// create and add the buttons and labels
		this.iconButton = new ToolButton("", true);
		iconButton.setIcon(appClient.frameTopLeft);
		this.add(iconButton);
		this.titleLabel = new JLabel("Brightline Player");
		this.titleLabel.setFont(new Font("", Font.BOLD, 14));        
		this.titleLabel.setForeground(new Color(144, 210, 235));
		this.add(titleLabel);
		// create the buttons and all their icons.
		this.closeButton = new ToolButton("", false);
		// Each icon array is read as index 0 normal, 1 rollover and 2 pressed, so it needs at
		// least three entries.
		this.closeButton.setIcon(appClient.closeIcons[0]);
		this.closeButton.setRolloverIcon(appClient.closeIcons[1]);
		this.closeButton.setPressedIcon(appClient.closeIcons[2]);
		this.add(closeButton);

		this.maximizeButton = new ToolButton("", false);
		this.maximizeButton.setIcon(appClient.maxIcons[0]);
		this.maximizeButton.setRolloverIcon(appClient.maxIcons[1]);
		this.maximizeButton.setPressedIcon(appClient.maxIcons[2]);
		this.add(maximizeButton);

		this.minimizeButton = new ToolButton("", false);
		this.minimizeButton.setIcon(appClient.minIcons[0]);
		this.minimizeButton.setRolloverIcon(appClient.minIcons[1]);
		this.minimizeButton.setPressedIcon(appClient.minIcons[2]);
		this.add(minimizeButton);

		this.restoreButton = new ToolButton("", false);
		this.restoreButton.setIcon(appClient.restoreIcons[0]);
		this.restoreButton.setRolloverIcon(appClient.restoreIcons[1]);
		this.restoreButton.setPressedIcon(appClient.restoreIcons[2]);
		this.add(restoreButton);
		// The restore button's visibility doubles as the full-screen flag that toggleMaximize
		// checks.
		this.restoreButton.setVisible(false);

		this.addListeners();
		layoutComponents();
	}

	/**
     * Layout Components of the Title Bar.
     */
	private void layoutComponents() {
		int startButtonsX = 0;
		int rightBorder = 0;

		this.iconButton.setBounds(5, 3, 26, 26);
		this.titleLabel.setForeground(new Color(144, 210, 235));
		this.titleLabel.setBounds(35, 3, 200, 26);
		// For a width of 502, rightBorder is 489 and the buttons start at 429. Minimize sits at
		// 429, maximize and restore at 449, and close at 469. The 30 px buttons overlap by 10 px.
		rightBorder = getWidth() - 3 - 10;

		startButtonsX = rightBorder - 30 - 30;

		this.minimizeButton.setBounds(startButtonsX, 6, 30, 20);
		this.maximizeButton.setBounds(startButtonsX + 30 - 10, 6, 30, 20);
		// Shares the maximize slot, since only one of the two is visible at a time.
		this.restoreButton.setBounds(startButtonsX + 30 - 10, 6, 30, 20);
		this.closeButton.setBounds(startButtonsX + 30 + 30 - 20, 6, 30, 20);

	}

	private void toggleMaximize() {
		// Full-screen state is taken from the restore button's visibility, not from the frame.
		if (!restoreButton.isVisible()) {
			this.maximizeButton.setVisible(false);
			this.restoreButton.setVisible(true);
			this.getFrame().enterFullScreen();
		} else {
			this.maximizeButton.setVisible(true);
			this.restoreButton.setVisible(false);
			this.getFrame().exitFullScreen();
		}
	}

	// ----------------------------------- Listener Methods ----------------------------------------
	/** Add the mouse, mouse motion, and component listeners to receive events. */
	private void addListeners() {
		this.addComponentListener(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		// The buttons report to this listener so that mouseReleased can tell them apart by event
		// source.
		this.closeButton.addMouseListener(this);
		this.maximizeButton.addMouseListener(this);
		this.minimizeButton.addMouseListener(this);
		this.restoreButton.addMouseListener(this);
	}

	/**
	 * Get the player frame.
	 * @return the PlayerFrame.
	 */
	private PlayerFrame getFrame() {
		// Looked up lazily and cached only once non-null, because the frame may not be registered
		// in AppState yet when this panel is first used.
		if (this.frame == null) {
			this.frame = (PlayerFrame) AppState.getInstance().getFrame();
		}
		return this.frame;
	}

	//----------------------------------------Componet callback----------------------------------------

	/** Executed when the component is hidden. */
	public final void componentHidden(ComponentEvent e) {
		// Not implemented
	}

	/** Executed when the component is moved. */
	public final void componentMoved(ComponentEvent e) {
		// Not implemented
	}

	/** Executed when the component is resized. */
	public final void componentResized(ComponentEvent e) {
		layoutComponents();
	}

	/** Executed when the component is shown. */
	public final void componentShown(ComponentEvent e) {
		// Not implemented
	}

	// ----------------------------------- Mouse Click & motion Methods ----------------------------------------

	/** Executed when the mouse button has been clicked; a double click toggles maximize. */
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			toggleMaximize();
		}
	}

	/** Executed when the mouse enters the title bar. */
	public final void mouseEntered(MouseEvent e) {
		// Not implemented
	}

	/** Executed when the mouse leaves the title bar. */
	public final void mouseExited(MouseEvent e) {
		// Not implemented
	}

	/**
	 * Executed when the mouse button has been pressed down. Passes the event to the frame.
	 */
	public final void mousePressed(MouseEvent e) {
		PlayerFrame frame = this.getFrame();

		if (frame != null) {
			frame.mousePressed(e);
		}
	}

	/**
	 * Execute operation defined for each type of window button.
	 */
	public final void mouseReleased(MouseEvent e) {
		if (e.getSource() == closeButton) {
			// If playback is running it is stopped first. The 500 ms pause runs on the event
			// thread, so the window does not respond during it.
			if (((PlaybackPanel)((MainPanel) AppState.getInstance().getFrame().getContentPane()).getBottomPanel()).isPlaying()) {

				((PlaybackPanel)((MainPanel) AppState.getInstance().getFrame().getContentPane()).getBottomPanel()).stopPlayback();

				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}

			AppState.getInstance().disposeFrame();
		} else if (e.getSource() == maximizeButton) {
			toggleMaximize();

		} else if (e.getSource() == minimizeButton) {
			PlayerFrame frame = this.getFrame();
			// Iconifies the undecorated frame, just as the frame's own minimize method does.
			frame.setExtendedState(PlayerFrame.ICONIFIED);
		} else if (e.getSource() == restoreButton) {
			toggleMaximize();
		}
	}

	/**
	 * Executed when the mouse button has been pressed down and then dragged. Passes the
	 * event to the frame.
	 */
	public final void mouseDragged(MouseEvent e) {
		PlayerFrame frame = this.getFrame();

		if (frame != null) {
			frame.mouseDragged(e);
		}
	}

	/** Executed when the mouse has been moved without clicking the button. */
	public final void mouseMoved(MouseEvent e) {
		PlayerFrame frame = this.getFrame();

		if (frame != null) {
			frame.mouseMoved(e);
		}
	}

	/**
     * Paint the platform depending background.
     * @param g The graphics environment to draw in.
     */
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		// The caption image is stretched to the panel's current width at a fixed 32 px height.
		g2d.drawImage(AppState.getInstance().getClient().captionBar.getImage(), 0, 0, 
				this.getWidth(), 32, this);
	}
}
