/*
 * Two signed 16-bit coordinates, x then y, read from and written to four little-endian bytes.
 */
package decorder.wire;

import util.ByteOps;

public final class Coord {
	public short x;
	public short y;

	public final void read(byte[] buf, int offset) {
		this.x = ByteOps.readShort(buf, offset);
		this.y = ByteOps.readShort(buf, offset + 2);
	}

	public final void write(byte[] buf, int offset) {
		System.arraycopy(ByteOps.writeShort(this.x), 0, buf, offset, 2);
		System.arraycopy(ByteOps.writeShort(this.y), 0, buf, offset + 2, 2);
	}
}
