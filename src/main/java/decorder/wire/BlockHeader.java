/*
 * A screen region held two ways: origin and size, and start/end bounds with exclusive ends.
 */
package decorder.wire;

public class BlockHeader {
	public int x;
	public int y;
	public int width;
	public int height;
	public int startX;
	public int startY;
	public int endX;
	public int endY;

	/**
	 * startX 10 and endX 26 give 16.
	 */
	public final int getWidth() {
		return this.endX - this.startX;
	}

	public final int getHeight() {
		return this.endY - this.startY;
	}
}
