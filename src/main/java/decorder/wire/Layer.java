/*
 * One private 32-bit value, read from and written back as four little-endian bytes.
 */
package decorder.wire;

import util.ByteOps;

public final class Layer {
	private int value;

	public final void read(byte[] buf, int offset) {
		this.value = ByteOps.readInt(buf, offset);
	}

	public final void write(byte[] buf, int offset) {
		System.arraycopy(ByteOps.writeInt(this.value), 0, buf, offset, 4);
	}
}
