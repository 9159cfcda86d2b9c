/*
 * Reads 20 little-endian bytes: an unsigned 32-bit index, then a 64-bit tick count and a 64-bit
 * data size.
 */
package decorder.wire;

import util.ByteOps;

public final class DataHeader {
	public long dataIndex;
	public long tickCount;
	public long dataSize;

	public void parse(byte[] b, int off) {
		int pos = off;

		this.dataIndex = ByteOps.readInt(b, pos) & 0xffffffffL;
		pos += 4;
		this.tickCount = ByteOps.readLong(b, pos);
		pos += 8;
		this.dataSize = ByteOps.readLong(b, pos);
	}
}
