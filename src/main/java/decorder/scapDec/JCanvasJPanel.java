/*
 * Keeps the recorded screen as an RGB BufferedImage and hands out its int pixel array, so decoders
 * can write pixels in place. It paints the image either scaled to fit and centred, or at full size
 * offset by the scroll pane's values. setImage and getPixels only work after newImage has created
 * an image, and releaseBuffers drops it again. Changing the view mode remembers the previous mode,
 * asks the scroll pane to refresh its bars and repaints. The region and commit hooks ignore their
 * arguments and repaint the whole panel.
 */
package decorder.scapDec;

import decorder.wire.BlockHeader;
import decorder.wire.DecodeState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.JPanel;

/**
 * The screen view: holds the recorded screen image and paints it, fitted to the window
 * (view mode 1) or at its actual size with scroll bars (view mode 3).
 */
public final class JCanvasJPanel extends JPanel implements DisplayCanvas {
	private CanvasScrollPane pane;
	private BufferedImage image;
	private int[] pixels;
	private Dimension contentSize = new Dimension(0, 0);
	private int viewMode = 0;
	private int lastMode = 0;

	public JCanvasJPanel(DecoderPanel owner, CanvasScrollPane pane) {
		super();
		this.pane = pane;
		this.setBackground(Color.BLACK);
	}

	public final void newImage(int width, int height) {
		this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The array is the raster's own backing buffer, so a write to getPixels shows in the image
		// without a copy; each newImage replaces it.
		this.pixels = ((DataBufferInt) this.image.getRaster().getDataBuffer()).getData();
		// The content size follows the image, so the scroll pane sees the new dimensions.
		this.contentSize = new Dimension(width, height);
	}

	public final BufferedImage getImage() {
		return this.image;
	}

	public final int[] getPixels() {
		return this.pixels;
	}

	/**
	 * Needs an image from newImage; the picture is drawn at 0,0, and a smaller picture leaves the
	 * rest of the image as it was.
	 */
	public final void setImage(Image picture) {
		Graphics g = this.image.createGraphics();
		g.drawImage(picture, 0, 0, null);
		g.dispose();
		this.repaint();
	}

	public final void releaseBuffers() {
		this.image = null;
		this.pixels = null;
	}

	public final int getViewMode() {
		return this.viewMode;
	}

	public final int getLastViewMode() {
		return this.lastMode;
	}

	public final void setViewMode(int mode) {
		// The mode before the change is kept for getLastViewMode.
		this.lastMode = this.viewMode;
		this.viewMode = mode;
		this.pane.updateScrollBars();
		this.repaint();
	}

	public final int getVisibleWidth() {
		return this.getWidth();
	}

	public final int getVisibleHeight() {
		return this.getHeight();
	}

	public final Dimension getContentSize() {
		return this.contentSize;
	}

	public final void setContentSize(Dimension size) {
		this.contentSize = size;
	}

	public final Rectangle getVisibleBounds() {
		return this.getVisibleRect();
	}

	public final void markDirty() {
		this.repaint();
	}

	/**
	 * This hook and the three after it take no notice of the region or rectangle and always
	 * repaint everything.
	 */
	public final void showRegion(BlockHeader region) {
		this.repaint();
	}

	public final void updateRegion(BlockHeader region, boolean now) {
		this.repaint();
	}

	public final void commit(DecodeState rect) {
		this.repaint();
	}

	public final void update(DecodeState rect, boolean now) {
		this.repaint();
	}

	public final boolean isIdle() {
		return true;
	}

	/** The scale, in percent, the screen is drawn at. */
	public final int getScalePercent() {
		if (this.image == null || this.viewMode == 3) {
			return 100;
		}
		// Example: a 300x300 panel and a 200x150 image give min(1.5, 2.0) = 1.5, so 150 percent.
		return (int) Math.round(this.fitScale() * 100);
	}

	private double fitScale() {
		return Math.min((double) this.getWidth() / this.image.getWidth(), (double) this.getHeight() / this.image.getHeight());
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.image == null) {
			return;
		}
		if (this.viewMode == 3) {
			// At actual size the image is shifted left and up by the scroll values, so the visible
			// part starts at the scrolled offset.
			g.drawImage(this.image, -this.pane.getHorizontalValue(), -this.pane.getVerticalValue(), this);
			return;
		}
		double scale = this.fitScale();
		// Example: a 300x300 panel and a 200x150 image give scale 1.5 and a 300x225 draw at (0,
		// 37), since (300 - 225) / 2 = 37.5 truncates to 37.
		int width = (int) (this.image.getWidth() * scale);
		int height = (int) (this.image.getHeight() * scale);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(this.image, (this.getWidth() - width) / 2, (this.getHeight() - height) / 2, width, height, this);
	}
}
