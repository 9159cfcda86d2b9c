package app.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import app.core.AppState;

/**
 * Panel that forwards its mouse presses, drags and moves to the player frame,
 * translated by the panel's position.
 */
public final class ForwardingPanel extends JPanel implements MouseListener,
		MouseMotionListener {
	/**
	 * Reused on every event so that handling mouse motion does not allocate a Rectangle each time.
	 */
	private Rectangle	bounds	= new Rectangle(0, 0, 0, 0);

	/**
	 * create a panel that forwards mouse events to the player frame.
	 */
	public ForwardingPanel() {
		super();
		// A width of 6 matches the frame's left and right border widths. Height 0 leaves the
		// height to the parent layout.
		this.setPreferredSize(new Dimension(6, 0));
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	/**
	 * Executed when the mouse button has been clicked.
	 * @param e The mouse event.
	 */
	public final void mouseClicked(MouseEvent e) {
		// Not implemented
	}

	/**
	 * Executed when the mouse enters the panel.
	 * @param e The mouse event.
	 */
	public final void mouseEntered(MouseEvent e) {
		// Not implemented
	}

	/**
	 * Executed when the mouse leaves the panel.
	 * @param e The mouse event.
	 */
	public final void mouseExited(MouseEvent e) {
		// Not implemented
	}

	/**
	 * Executed when the mouse button has been pressed down.
	 * @param e The mouse event.
	 */
	public final void mousePressed(MouseEvent e) {
		// getBounds gives this panel's position in its parent. Shifting the event by it makes the
		// coordinates relative to the parent before the frame sees them. The event object itself
		// is modified.
		this.getBounds(this.bounds);
		e.translatePoint(this.bounds.x, this.bounds.y);

		// The frame is null until PlayerFrame registers itself in AppState, so early events are
		// dropped.
		PlayerFrame frame = (PlayerFrame) AppState.getInstance().getFrame();

		if (frame != null) {
			frame.mousePressed(e);
		}
	}

	/**
	 * Executed when the mouse button has been finally released. (This is generated after
	 * mouseClick()).
	 * @param e The mouse event.
	 */
	public final void mouseReleased(MouseEvent e) {
		// Not implemented
	}

	/**
	 * Executed when the mouse button has been pressed down and then dragged.
	 * @param e The mouse event.
	 */
	public final void mouseDragged(MouseEvent e) {
		this.getBounds(this.bounds);

		e.translatePoint(this.bounds.x, this.bounds.y);

		PlayerFrame frame = (PlayerFrame) AppState.getInstance().getFrame();

		if (frame != null) {
			frame.mouseDragged(e);
		}
	}

	/**
	 * Executed when the mouse has been moved without clicking the button.
	 * @param e The mouse event.
	 */
	public final void mouseMoved(MouseEvent e) {
		this.getBounds(this.bounds);

		e.translatePoint(this.bounds.x, this.bounds.y);

		PlayerFrame frame = (PlayerFrame) AppState.getInstance().getFrame();

		if (frame != null) {
			frame.mouseMoved(e);
		}
	}
}
