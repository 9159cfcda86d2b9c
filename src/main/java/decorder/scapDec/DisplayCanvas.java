package decorder.scapDec;

import java.awt.Dimension;

/**
 * What a CanvasScrollPane asks of the screen view it scrolls.
 */
public interface DisplayCanvas {
	int getCursorX();
	int getLastIndex();
	int getMinX();
	int getMinY();
	Dimension getContentSize();
	void setContentSize(Dimension size);
	void markDirty();
}
