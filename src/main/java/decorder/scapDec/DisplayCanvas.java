package decorder.scapDec;

import java.awt.Dimension;

/**
 * What a CanvasScrollPane asks of the screen view it scrolls.
 */
public interface DisplayCanvas {
	int getViewMode();
	/**
	 * The mode held before the latest mode change.
	 */
	int getLastViewMode();
	int getVisibleWidth();
	int getVisibleHeight();
	Dimension getContentSize();
	void setContentSize(Dimension size);
	void markDirty();
}
