/*
 * Width and height written as two little-endian 16-bit values; the cast keeps only the low 16
 * bits.
 */
package decorder.wire;

import util.ByteOps;

public final class ShortPair {
	public int width;
	public int height;

	public final void write(byte[] buf, int offset) {
		System.arraycopy(ByteOps.writeShort((short) this.width), 0, buf, offset, 2);
		System.arraycopy(ByteOps.writeShort((short) this.height), 0, buf, offset + 2, 2);
	}
}
