package decorder.scapDec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Decodes a chunk's JPEG data and hands out its 16x16 cells, left to right, top to bottom.
 */
final class JppDec {
	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	private boolean appending = false;
	private BufferedImage image;
	private int cell;

	JppDec(ScapBlockDecoder owner) {
	}

	// a length of 65535 means the next call appends to the same JPEG
	final void setJpgData(byte[] bytes, int length) {
		if (!this.appending) {
			this.data.reset();
		}
		this.data.write(bytes, 0, length);
		this.appending = length == 65535;
		this.image = null;
	}

	final void decodeRow(int width, int height, byte[] out, boolean solid) {
		if (this.image == null) {
			try {
				this.image = ImageIO.read(new ByteArrayInputStream(this.data.toByteArray()));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			this.cell = 0;
		}
		int cellsPerRow = this.image.getWidth() / 16;
		int left = this.cell % cellsPerRow * 16;
		int top = this.cell / cellsPerRow * 16;
		this.cell++;
		int pos = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = this.image.getRGB(left + x, top + y);
				out[pos++] = (byte) rgb;
				out[pos++] = (byte) (rgb >> 8);
				out[pos++] = (byte) (rgb >> 16);
			}
		}
	}
}
