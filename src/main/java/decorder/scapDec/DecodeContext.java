package decorder.scapDec;

import decorder.wire.BlockHeader;

/**
 * Turns decoded pixels into screen pixels of the view's screen image.
 */
public final class DecodeContext {
	public DecoderPanel view;
	public StateHolder session = new StateHolder();
	public int channels;
	public int bits;
	public int sizeFactor;

	// 8-bit pixels are RRRGGGBB, 16-bit pixels RGB 5-6-5 (little-endian)
	public final void decodeLines(byte[] buf, int offset, BlockHeader rect) {
		int[] screen = this.view.canvas.getPixels();
		int stride = this.view.canvas.getImage().getWidth();
		int pos = offset;
		for (int row = 0; row < rect.height; row++) {
			int line = (rect.y + row) * stride + rect.x;
			for (int col = 0; col < rect.width; col++) {
				int v = buf[pos++] & 0xFF;
				if (this.bits <= 8) {
					screen[line + col] = ((v >> 5) & 7) * 255 / 7 << 16 | ((v >> 2) & 7) * 255 / 7 << 8 | (v & 3) * 255 / 3;
				} else {
					v |= (buf[pos++] & 0xFF) << 8;
					screen[line + col] = ((v >> 11) & 31) * 255 / 31 << 16 | ((v >> 5) & 63) * 255 / 63 << 8 | (v & 31) * 255 / 31;
				}
			}
		}
	}

	// a tile's pixels are B, G, R, packed row by row
	public final void drawBlock(byte[] block, int offset, BlockHeader tile) {
		int[] screen = this.view.canvas.getPixels();
		int stride = this.view.canvas.getImage().getWidth();
		int pos = offset;
		for (int row = tile.startY; row < tile.endY; row++) {
			for (int col = tile.startX; col < tile.endX; col++, pos += 3) {
				screen[row * stride + col] = (block[pos + 2] & 0xFF) << 16 | (block[pos + 1] & 0xFF) << 8 | block[pos] & 0xFF;
			}
		}
	}
}
