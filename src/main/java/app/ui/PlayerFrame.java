package app.ui;

import com.apple.eawt.Application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.UIManager;

import app.core.AppState;
import com.AppEventHandler;

/**
 * main player frame. contains the screen panel, info panel, and playback panel.
 */
public final class PlayerFrame extends JFrame implements ComponentListener,
		FocusListener, MouseListener, MouseMotionListener {

	// -------------------------------- Class Fields --------------------------------

	/** The minimum window width. */
	private static final int	MIN_WINDOW_WIDTH					= 502;

	/** The minimum window height. */
	private static final int	MIN_WINDOW_HEIGHT					= 430;

	/** Border in which cursor changes to mode to resize the window. */
	private static final int	RESIZE_BORDER_SIZE					= 5;

	/** Right window border size. */
	private static final int	RIGHT_BORDER_WIDTH					= 6;
	/** Left window border size. */
	private static final int	LEFT_BORDER_WIDTH					= 6;
	/** Bottom window border size. */
	private static final int	BOTTOM_BORDER_HEIGHT				= 76;   // playback buttons size
	/** Top window border size. */
	private static final int	TOP_BORDER_HEIGHT					= 36;

	// Edge or corner of the window that the mouse is currently over.
	private static final short	CENTER								= -1;
	private static final short	TOP_LEFT							= 0;
	private static final short	BOTTOM_LEFT							= 1;
	private static final short	BOTTOM_RIGHT						= 2;
	private static final short	TOP_RIGHT							= 3;
	private static final short	TOP									= 4;
	private static final short	LEFT								= 5;
	private static final short	BOTTOM								= 6;
	private static final short	RIGHT								= 7;

	// platform of this player
	/** Windows platform id. */
	private static final short	WINDOWS								= 0;

	static {
		// load the jzlib library.
		System.loadLibrary("jzlib");
	}

	// -------------------------------- Private Fields --------------------------------
	/** Main panel. */
	MainPanel					contentPane;
	/** Window bounds before entering full screen mode. */
	private Rectangle           savedBounds;
	/** Window width. */
	private int					windowWidth							= MIN_WINDOW_WIDTH;
	/** Window height. */
	private int					windowHeight						= MIN_WINDOW_HEIGHT;	

	/** Edge or corner we are currently resizing from. */
	private short resizeEdge     = CENTER;
	/** Frames bounds when resizing started. */
	private Rectangle frameBounds   = null;

	/** Mouse X position of the last press or drag. */
	private int					xpos                               = 0;
	/** Mouse Y position of the last press or drag. */
	private int					ypos                               = 0;

	// ------------------------------------ ctors & main ------------------------------------

	/**
	 * constructor.
	 */
	public PlayerFrame() {
		// Set up the platform.
		AppState.initPlatform();
		// create the AppEventHandler for this player and register it.
		AppEventHandler appClient = new AppEventHandler(this);		
		// Set before initWindow builds the panels. TitleBar reads its icons from this client
		// through AppState.
		AppState.getInstance().setClient(appClient);
		
		// the host application API (dock icon, About menu) is not there on Windows; AboutHandler2
		// registers itself, so that this class links without the API's handler types.
		if (AppState.platform != WINDOWS) {
			Application app = Application.getApplication();

			Image iconImage = super.getToolkit().getImage(
					getClass().getClassLoader().getResource("icon_player.png"));
			
			app.setDockIconImage(iconImage);
			new AboutHandler2(this);
		}
		
		// initialise the main panel and associated components.
		this.initWindow();
		// set up callbacks for mouse, component and focus.
		this.addListeners();

	}
		
	/**
	 * Initialise the main panel and the window properties.
	 */
	private void initWindow() {

		try {
			// The look and feel is set before any component is created so that they pick it up. On
			// failure it is only logged and the default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.contentPane = new MainPanel(this);
		this.setContentPane(this.contentPane);
		// Must exist before the first mouse move, because mouseMoved fills it in place with
		// getBounds(Rectangle).
		this.frameBounds = new Rectangle(0, 0, 0, 0);
		// Registered before the frame is shown so that TitleBar and ForwardingPanel find it when
		// they forward their first events.
		AppState.getInstance().setFrame(this);
		// setUndecorated must be called before the frame becomes displayable, which setVisible
		// below does; otherwise AWT throws. Without decorations, moving and resizing are done by
		// the mouse code in this class.
		this.setUndecorated(true);
		this.setBackground(new Color(54, 114, 166));
		this.setTitle("Brightline Player");
		this.setSize(windowWidth, windowHeight);
		this.setLocationRelativeTo(null);
		this.setVisible(true);

	}

	// -------------------------- Frame component callbacks -----------------------

	/**
	 * registers this frame as its own mouse, focus and component listener.
	 */
	private void addListeners() {
		this.addMouseListener(this);
		this.addFocusListener(this);
		this.addComponentListener(this);
	}

	// ------------------------------ Frame State Methods ---------------------------------
	final public int getWindowWidth() {
		return windowWidth;
	}

	/**
	 * @return the window height.
	 */
	private int getWindowHeight() {
		return windowHeight;
	}

	/**
	 * minimize the main frame.
	 */
	public final void minimize() {
		setExtendedState(JFrame.ICONIFIED);
	}

	// ------------------------ Screen Panel methods ---------------------------
	/**
	 * enlarges the window to occupy entire screen.
	 */
	public final void enterFullScreen() {
		// exitFullScreen restores these bounds, so it must only be called after this method has
		// run.
		savedBounds = getBounds();

		Dimension screenSize = this.getToolkit().getScreenSize();
		this.setSize(screenSize);
		
		if (AppState.platform == WINDOWS) {
			layoutContent(screenSize);	
			this.setBounds(0, 0, screenSize.width, screenSize.height);
		} else {
			// on other platforms, keep a margin at the top and bottom.
			layoutContent(screenSize);	
			// Leaves a 20 px top margin and a 40 px bottom margin. For example, a 900 px high
			// screen gives an 840 px high frame at y = 20.
			screenSize.height -= 60;
			this.setBounds(0, 20, screenSize.width, screenSize.height);
		}

		// Turning resizing off makes mouseMoved and mouseDragged return early, so the full-screen
		// window cannot be dragged or resized.
		setAlwaysOnTop(true);
		setResizable(false);

		this.validate();
	}
	
	/**
	 * Exits full screen mode.
	 */
	public final void exitFullScreen() {
		setBounds(savedBounds);
		setAlwaysOnTop(false);
		// Re-enables the drag and resize handling that enterFullScreen turned off.
		setResizable(true);
		this.validate();
	}

	/**
	 * @param screenSize dimension of current screen.
	 */
	private void layoutContent(Dimension screenSize) {
		
		contentPane.getHeaderPanel().setSize(screenSize.width, TOP_BORDER_HEIGHT);
		contentPane.getLeftPanel().setSize(LEFT_BORDER_WIDTH,
				screenSize.height);
		contentPane.getRightPanel().setSize(RIGHT_BORDER_WIDTH,
				screenSize.height);
		contentPane.getBottomPanel().setSize(screenSize.width,
				BOTTOM_BORDER_HEIGHT);
		// The screen view gets what the borders leave. A 1920 x 1080 screen gives 1920 - 6 - 6 =
		// 1908 by 1080 - 36 - 76 = 968.
		contentPane.getScreenView().setSize(
				screenSize.width - LEFT_BORDER_WIDTH - RIGHT_BORDER_WIDTH,
				screenSize.height - TOP_BORDER_HEIGHT - BOTTOM_BORDER_HEIGHT);
		contentPane.setSize(screenSize.width, screenSize.height);
		
		
	}	

	/**
	 * exit the application.
	 */
	@Override
	public final void dispose() {
		// Overridden so that any dispose call ends the whole process through System.exit instead
		// of releasing the window.
		exitApp();
	}

	/**
	 * end the application.
	 */
	private static void exitApp() {
		System.exit(0);
	}

	// ----------------------------- mouse callbacks ----------------------------------
	@Override
	public final void mouseClicked(MouseEvent e) {

	}

	@Override
	public final void mouseEntered(MouseEvent e) {

	}

	@Override
	public final void mouseExited(MouseEvent e) {

	}

	/**
	 * Executed when the mouse button has been pressed down.
	 * @param e the mouse event.
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		// Stores the drag anchor in the coordinate space of the event's source. ForwardingPanel
		// events have already been shifted into parent space.
		xpos = e.getX();
		ypos = e.getY();

	}

	/**
	 * Executed when the mouse button has been finally released. (This is generated
	 * after mouseClick()).
	 * @param e the mouse event.
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		xpos = 0;
		ypos = 0;

	}

	/**
	 * Executed when the mouse button has been pressed down and then dragged.
	 * @param e the mouse event.
	 */
	@Override
	public final void mouseDragged(MouseEvent e) {
		// The xpos and ypos declared below shadow the fields. The fields (this.xpos and this.ypos)
		// hold the anchor, and the locals hold this event's delta from it.
		int localX = 0;
		int localY = 0;
		// Mouse offset since the last press or drag.
		int xpos = 0;
		int ypos = 0;

		// If the window is a fixed size then don't process any resize moves.
		if (this.isResizable() == false)  {
			return;
		}
		
		// Resize Operations
		switch (this.resizeEdge) {

		// Moving the top-left corner by (dx, dy) moves the origin by that amount and shrinks the
		// size by it. The delta is capped so the size never drops below 502 x 430. For example,
		// width 600 with dx 150 would give 450, so dx is cut to 98.
		case TOP_LEFT:
			xpos = e.getX() - this.xpos;
			ypos = e.getY() - this.ypos;

			// Resize if size is smaller than minimum.
			if (this.frameBounds.width - xpos < MIN_WINDOW_WIDTH) {
				xpos = this.frameBounds.width - MIN_WINDOW_WIDTH;
			}
			if (this.frameBounds.height - ypos < MIN_WINDOW_HEIGHT) {
				ypos = this.frameBounds.height - MIN_WINDOW_HEIGHT;
			}

			localX = this.topLeftOffset(xpos, ypos).x;
			localY = this.topLeftOffset(xpos, ypos).y;

			// frameBounds is refreshed after setBounds, so the next event clamps against the new
			// size. The anchor then becomes e - delta, which is the old anchor unless the delta
			// was clamped, because the window origin moved with the mouse.
			this.setBounds(this.frameBounds.x - localX, this.frameBounds.y
					- localY, this.frameBounds.width + localX,
					this.frameBounds.height + localY);

			// Set the frame relative to current screen.
			this.getBounds(this.frameBounds);
			// Update mouse position.
			this.xpos = e.getX() - xpos;
			this.ypos = e.getY() - ypos;
			// Repaint the window.
			this.validate();
			break;

		// Only the bottom edge moves and the origin stays put, so the anchor becomes the current
		// mouse position.
		case BOTTOM:
			ypos = e.getY() - this.ypos;

			if (this.frameBounds.height + ypos < MIN_WINDOW_HEIGHT) {
				ypos = MIN_WINDOW_HEIGHT - this.frameBounds.height;
			}

			localX = this.bottomOffset(ypos).x;
			localY = this.bottomOffset(ypos).y;

			this.setBounds(this.frameBounds.x, this.frameBounds.y, // Top-Corner Pos-x
					this.frameBounds.width + localX,
					this.frameBounds.height + localY);

			// Set the frame relative to current screen.
			this.getBounds(this.frameBounds);
			// Update mouse position.
			this.xpos = e.getX();
			this.ypos = e.getY();
			// Repaint the window.
			this.validate();
			break;

		// x is handled like the left edge (origin moves, anchor kept) and y like the bottom edge
		// (origin fixed, anchor follows the mouse).
		case BOTTOM_LEFT:
			xpos = e.getX() - this.xpos;
			ypos = e.getY() - this.ypos;

			if (this.frameBounds.width - xpos < MIN_WINDOW_WIDTH) {
				xpos = this.frameBounds.width - MIN_WINDOW_WIDTH;
			}
			if (this.frameBounds.height + ypos < MIN_WINDOW_HEIGHT) {
				ypos = MIN_WINDOW_HEIGHT - this.frameBounds.height;
			}

			localX = this.bottomLeftOffset(xpos, ypos).x;
			localY = this.bottomLeftOffset(xpos, ypos).y;

			this.setBounds(this.frameBounds.x - localX, this.frameBounds.y, // Top-Corner
																// Pos-x
					this.frameBounds.width + localX,
					this.frameBounds.height + localY);

			// Set the frame relative to current screen.
			this.getBounds(this.frameBounds);
			// Update mouse position.
			this.xpos = e.getX() - xpos;
			this.ypos = e.getY();
			
			// Repaint the window.
			this.validate();
			break;

		// The origin is fixed on both axes, so the size grows by the raw delta and the anchor
		// follows the mouse.
		case BOTTOM_RIGHT:

			xpos = e.getX() - this.xpos;
			ypos = e.getY() - this.ypos;

			if (this.frameBounds.width + xpos < MIN_WINDOW_WIDTH) {
				xpos = MIN_WINDOW_WIDTH - this.frameBounds.width;
			}
			if (this.frameBounds.height + ypos < MIN_WINDOW_HEIGHT) {
				ypos = MIN_WINDOW_HEIGHT - this.frameBounds.height;
			}

			localX = this.bottomRightOffset(xpos, ypos).x;
			localY = this.bottomRightOffset(xpos, ypos).y;

			this.setBounds(this.frameBounds.x, this.frameBounds.y, // Top-Corner
																// Pos-x
					this.frameBounds.width + localX,
					this.frameBounds.height + localY);

			// Set the frame relative to current screen.
			this.getBounds(this.frameBounds);
			// Update mouse position.
			this.xpos = e.getX();
			this.ypos = e.getY();
			// Repaint the window.
			this.validate();
			break;

		// y is handled like the top edge (origin moves, height shrinks) and x like the right edge.
		case TOP_RIGHT:

			xpos = e.getX() - this.xpos;
			ypos = e.getY() - this.ypos;

			if (this.frameBounds.width + xpos < MIN_WINDOW_WIDTH) {
				xpos = MIN_WINDOW_WIDTH - this.frameBounds.width;
			}
			if (this.frameBounds.height - ypos < MIN_WINDOW_HEIGHT) {
				ypos = this.frameBounds.height - MIN_WINDOW_HEIGHT;
			}

			localX = this.topRightOffset(xpos, ypos).x;
			localY = this.topRightOffset(xpos, ypos).y;

			this.setBounds(this.frameBounds.x, this.frameBounds.y - localY, // Top-Corner
																// Pos-x
					this.frameBounds.width + localX,
					this.frameBounds.height + localY);

			// Set the frame relative to current screen.
			this.getBounds(this.frameBounds);
			// Update mouse position.
			this.xpos = e.getX();
			this.ypos = e.getY() - ypos;
			// Repaint the window.
			this.validate();
			break;

		// localX first holds the horizontal delta, but topOffset returns x 0, so the width never
		// changes in this case.
		case TOP:

			localX = e.getX() - this.xpos;
			ypos = e.getY() - this.ypos;

			if (this.frameBounds.height - ypos < MIN_WINDOW_HEIGHT) {
				ypos = this.frameBounds.height - MIN_WINDOW_HEIGHT;
			}

			localX = this.topOffset(ypos).x;
			localY = this.topOffset(ypos).y;

			this.setBounds(this.frameBounds.x, this.frameBounds.y - localY, // Top-Corner
																// Pos-x
					this.frameBounds.width + localX,
					this.frameBounds.height + localY);

			// Set the frame relative to current screen.
			this.getBounds(this.frameBounds);
			// Update mouse position.
			this.xpos = e.getX();
			this.ypos = e.getY() - ypos;
			// Repaint the window.
			this.validate();
			break;

		// localY is overwritten by rightOffset's y of 0, so the height stays fixed.
		case RIGHT:

			xpos = e.getX() - this.xpos;
			localY = e.getY() - this.ypos;

			if (this.frameBounds.width + xpos < MIN_WINDOW_WIDTH) {
				xpos = MIN_WINDOW_WIDTH - this.frameBounds.width;
			}

			localX = this.rightOffset(xpos).x;
			localY = this.rightOffset(xpos).y;

			this.setBounds(this.frameBounds.x, this.frameBounds.y, // Top-Corner
																// Pos-x
					this.frameBounds.width + localX,
					this.frameBounds.height + localY);

			// Set the frame relative to current screen.
			this.getBounds(this.frameBounds);
			// Update mouse position.
			this.xpos = e.getX();
			this.ypos = e.getY();
			// Repaint the window.
			this.validate();
			break;

		// The origin moves by dx while the width shrinks by dx, capped at the minimum width.
		case LEFT:

			xpos = e.getX() - this.xpos;
			localY = e.getY() - this.ypos;

			if (this.frameBounds.width - xpos < MIN_WINDOW_WIDTH) {
				xpos = this.frameBounds.width - MIN_WINDOW_WIDTH;
			}

			localX = this.leftOffset(xpos).x;
			localY = this.leftOffset(xpos).y;

			this.setBounds(this.frameBounds.x - localX, this.frameBounds.y, // Top-Corner
																// Pos-x
					this.frameBounds.width + localX,
					this.frameBounds.height + localY);

			// Set the frame relative to current screen.
			this.getBounds(this.frameBounds);
			// Update mouse position.
			this.xpos = e.getX() - xpos;
			this.ypos = e.getY();
			// Repaint the window.
			this.validate();
			break;

		// With no edge selected (CENTER), a drag moves the window. Only drags from the header or
		// the screen view do this.
		default:
			// Move the window when dragging the header or the screen view.
			if (e.getSource() == this.contentPane.getHeaderPanel()
					|| e.getSource() == this.contentPane.getScreenView()) {
				Rectangle rect = new Rectangle();
				int x = e.getX();
				int y = e.getY();

				xpos = x - this.xpos;
				ypos = y - this.ypos;

				rect = this.getBounds();

				setBounds(rect.x + xpos, rect.y + ypos, this.getWidth(),
						this.getHeight());
				show();

				// The anchor ends up unchanged, x - (x - anchor), because the window moved with
				// the mouse and the local coordinates stay the same.
				this.xpos = x - xpos;
				this.ypos = y - ypos;
			}
			break;
		}
	}

	/**
	 * Get offset for resize of frame when drag from top left corner.
	 * @param x mouse x offset.
	 * @param y mouse y offset.
	 * @return the point to resize left and top.
	 */
	private Point topLeftOffset(int x, int y) {
		this.contentPane.getScreenView();
		// Top and left offsets are negated. Callers subtract them from the origin and add them to
		// the size, so a positive drag shrinks the window.
		return new Point(-x, -y);
	}

	/**
	 * Get offset for resize of frame when drag from top right corner.
	 * @param x mouse x offset.
	 * @param y mouse y offset.
	 * @return the point to resize top and right.
	 */
	private Point topRightOffset(int x, int y) {
		this.contentPane.getScreenView();
		return new Point(x, -y);
	}

	/**
	 * Get offset for resize of frame when drag from bottom right corner.
	 * @param x mouse x offset.
	 * @param y mouse y offset.
	 * @return the point to resize bottom and right.
	 */
	private Point bottomRightOffset(int x, int y) {
		this.contentPane.getScreenView();
		return new Point(x, y);
	}

	/**
	 * Get offset for resize of frame when drag from bottom left corner.
	 * @param x mouse x offset.
	 * @param y mouse y offset.
	 * @return the point to resize bottom and left.
	 */
	private Point bottomLeftOffset(int x, int y) {
		this.contentPane.getScreenView();
		return new Point(-x, y);
	}

	/**
	 * Get offset for resize of frame when drag from right edge.
	 * @param x1 mouse x offset.
	 * @return the point to resize right.
	 */
	private Point rightOffset(int x1) {
		this.contentPane.getScreenView();
		return new Point(x1, 0);
	}

	/**
	 * Get offset for resize of frame when drag from left edge.
	 * @param x1 mouse x offset.
	 * @return the point to resize left.
	 */
	private Point leftOffset(int x1) {
		this.contentPane.getScreenView();
		return new Point(-x1, 0);
	}

	/**
	 * Get offset for resize of frame when drag from bottom edge.
	 * @param y1 mouse y offset.
	 * @return the point to resize bottom.
	 */
	private Point bottomOffset(int y1) {
		this.contentPane.getScreenView();
		return new Point(0, y1);
	}

	/**
	 * Get offset for resize of frame when drag from top edge.
	 * @param y1 mouse y offset.
	 * @return the point to resize top.
	 */
	private Point topOffset(int y1) {
		this.contentPane.getScreenView();
		return new Point(0, -y1);
	}

	/**
	 * Executed when the mouse has been moved without clicking. Sets the mouse's cursor
	 * image indicating which border it over.
	 * @param e the mouse event.
	 */
	@Override
	public final void mouseMoved(MouseEvent e) {
		// If the window is a fixed size then don't process any resize moves.
		if (this.isResizable() == false) {
			return;
		}
		
		// Check if the mouse is over the top left corner.
		if (e.getX() < 7 && e.getY() < 7) {
			// The corners are tested before the edges, so a point such as (3, 3) selects TOP_LEFT
			// rather than TOP. Corner zones are 7 px, and edge zones are RESIZE_BORDER_SIZE (5
			// px).
			this.setCursor(Frame.NW_RESIZE_CURSOR);
			this.resizeEdge = TOP_LEFT;
			// Every hit captures the current bounds, so the next drag starts from up-to-date
			// geometry.
			this.getBounds(this.frameBounds);
			return;
		}
		
		// Check if the mouse is over the top right corner.
		if (e.getX() > this.getWidth() - 7 && e.getY() < 7) {
			this.setCursor(Frame.NE_RESIZE_CURSOR);
			this.resizeEdge = TOP_RIGHT;
			this.getBounds(this.frameBounds);
			return;
		}

		// Check if the mouse is over the bottom left corner.
		if (e.getX() < 7 && e.getY() > this.getHeight() - 7) {
			this.setCursor(Frame.SW_RESIZE_CURSOR);
			this.resizeEdge = BOTTOM_LEFT;
			this.getBounds(this.frameBounds);
			return;
		}

		// Check if the mouse is over the bottom right corner.
		if (e.getX() > this.getWidth() - 15 && e.getY() > this.getHeight() - 15) {
			// The bottom-right corner uses a larger 15 px zone than the other corners.
			this.setCursor(Frame.SE_RESIZE_CURSOR);
			this.resizeEdge = BOTTOM_RIGHT;
			this.getBounds(this.frameBounds);
			return;
		}
		
		// Check if the mouse is over the top border. If so set the correct
		// cursor mode.
		if (e.getY() < RESIZE_BORDER_SIZE) {
			this.setCursor(Frame.N_RESIZE_CURSOR);
			this.resizeEdge = TOP;
			this.getBounds(this.frameBounds);
			return;
		}

		// Check if the mouse is over the left border. If so set the correct
		// cursor mode.
		if (e.getX() < RESIZE_BORDER_SIZE) {
			this.setCursor(Frame.W_RESIZE_CURSOR);
			this.resizeEdge = LEFT;
			this.getBounds(this.frameBounds);
			return;
		}

		// Check if the mouse is over the bottom border. If so set the correct
		// cursor mode.
		if (e.getY() > this.getHeight() - RESIZE_BORDER_SIZE) {
			this.setCursor(Frame.S_RESIZE_CURSOR);
			this.resizeEdge = BOTTOM;
			this.getBounds(this.frameBounds);
			return;
		}
			
		// Check if the mouse is over the right border. If so set the correct
		// cursor mode.
		if (e.getX() > this.getWidth() - RESIZE_BORDER_SIZE) {
			this.setCursor(Frame.E_RESIZE_CURSOR);
			this.resizeEdge = RIGHT;
			this.getBounds(this.frameBounds);
			return;
		}
		// The mouse is in the center of the window.
		setCursor(Frame.DEFAULT_CURSOR);
		// CENTER makes mouseDragged take its default branch, which moves the window.
		this.resizeEdge = CENTER;
	}
		

	// -------------------------------- Other methods -------------------------------------
	/**
	 * Start a RePaintThread.
	 */
	private void startRepaintThread() {
		(new RepaintThread(this)).start();
	}

	/**
	 * Draw a black and white border around the widow.
	 * @param g graphic.
	 */
	public final void paint(Graphics g) {

		super.paint(g);
		Graphics2D g2 = (Graphics2D) g;

		g2.setColor(Color.BLACK);
		// drawRect covers width + 1 pixels. The black frame therefore spans 1 to width - 1 and the
		// white frame spans 2 to width - 2, both inside the window.
		g2.drawRect(1, 1, this.getWidth() - 2, this.getHeight() - 2);
		g2.setColor(Color.WHITE);
		g2.drawRect(2, 2, this.getWidth() - 4, this.getHeight() - 4);

	}
	// -------------------------------------- Focus callbacks ---------------------------
	/**
	 * Executed when the Frame gains focus.
	 * @param e the focus event.
	 */
	@Override
	public final void focusGained(FocusEvent e) {
		toggleTheme();
	}

	
	/**
	 * Executed when the Frame loses focus.
	 * @param e The focus event.
	 */
	public final void focusLost(FocusEvent e) {
		toggleTheme();
	}

	/*
	 * toggle to dark theme or light theme.
	 */
	private void toggleTheme() {
		// The current theme is read back from the header colour. Dark gray switches to light, and
		// anything else switches to dark. Gaining or losing focus each flip it once.
		Color borderColor = contentPane.getHeaderPanel().getBackground();
		Color darkGray =  new Color(66, 69, 77);
		
		if (borderColor.equals(darkGray)) {
			contentPane.getHeaderPanel().setBackground(new Color(168, 170, 173));
			contentPane.getLeftPanel().setBackground(new Color(168, 170, 173));
			contentPane.getRightPanel().setBackground(new Color(168, 170, 173));
			((PlaybackPanel)contentPane.getBottomPanel()).useLightBorder();
		} else {
			contentPane.getHeaderPanel().setBackground(new Color(66, 69, 77));
			contentPane.getLeftPanel().setBackground(new Color(66, 69, 77));
			contentPane.getRightPanel().setBackground(new Color(66, 69, 77));
			((PlaybackPanel)contentPane.getBottomPanel()).useDarkBorder();
		}
		repaint();
	}

	// --------------------------- Component call backs ----------------------------------------

	/**
	 * Executed when the component is resized.
	 * @param e The component event.
	 */
	@Override
	public final void componentResized(ComponentEvent e) {
		this.repaint();
	}

	/**
	 * Executed when the component is hidden.
	 * @param e The component event.
	 */
	public final void componentHidden(ComponentEvent e) {
		// Not implemented
	}

	/**
	 * Executed when the component is moved.
	 * @param e The component event.
	 */
	public final void componentMoved(ComponentEvent e) {
		// Not implemented
	}

	/**
	 * Executed when the component is shown.
	 * @param e The component event.
	 */
	public final void componentShown(ComponentEvent e) {
		// Not implemented
	}

}
