/*
 * Decodes four bytes into two unsigned byte values and one unsigned 16-bit value.
 */
package decorder.frame2;

import util.ByteOps;

public final class Point2 {
	public short x;
	public short y;
	public int z;

	private static void reset() {
	}

	public final void read(byte[] buf, int offset) {
		int pos = offset;

		this.x = (short) (buf[pos] & 0xff);
		++pos;

		this.y = (short) (buf[pos] & 0xff);
		++pos;

		this.z = ByteOps.readShort(buf, pos) & 0xffff;

		return;
	}

	/**
	 * Static, so Envelope can take the width without an instance.
	 */
	public static int size() {
		return 4;
	}
}
