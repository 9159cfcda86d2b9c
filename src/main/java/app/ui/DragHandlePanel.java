/*
 * A 6-pixel-wide panel that passes mouse press, drag and move events to the application's
 * PlayerFrame, which it looks up from AppState on each event. Before passing an event on, it
 * shifts the event's point by the panel's own position, so the frame gets coordinates in the
 * parent's space rather than the panel's. Clicks, enters, exits and releases are ignored, and
 * nothing is passed on while AppState has no frame.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import app.core.AppState;

public final class DragHandlePanel extends JPanel implements MouseListener, MouseMotionListener {

	/**
	 * Reused by every handler: getBounds fills it in place, so no Rectangle is allocated per mouse
	 * event.
	 */
	private Rectangle boundsCache = new Rectangle(0 , 0 , 0 , 0);

	public DragHandlePanel() {
		resetSize();
		this.registerListeners();
	}

	private void resetSize() {
		applySize();
	}

	private void applySize() {
		// Only the width is fixed here; the preferred height is 0.
		setPreferredSize(new Dimension(6 , 0));
	}

	private void registerListeners() {
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		getBounds(boundsCache);
		// translatePoint changes the event itself: with the panel at x=300, a press at x=2 reaches
		// the frame as x=302.
		e.translatePoint(boundsCache.x, boundsCache.y);
		// The cast throws ClassCastException if AppState holds a frame of another type.
		PlayerFrame frame = (PlayerFrame) AppState.getInstance().getFrame();
		if (frame != null) {
			frame.mousePressed(e);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		getBounds(boundsCache);
		e.translatePoint(boundsCache.x, boundsCache.y);
		PlayerFrame frame = (PlayerFrame) AppState.getInstance().getFrame();
		if (frame != null) {
			frame.mouseDragged(e);
		}
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		getBounds(boundsCache);
		e.translatePoint(boundsCache.x, boundsCache.y);
		PlayerFrame frame = (PlayerFrame) AppState.getInstance().getFrame();
		if (frame != null) {
			frame.mouseMoved(e);
		}
	}
}
