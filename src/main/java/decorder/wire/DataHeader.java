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
		this.tickCount = readLong(b, pos);
		pos += 8;
		this.dataSize = readLong(b, pos);
	}

	private static long readLong(byte[] b, int off) {
		return (ByteOps.readInt(b, off) & 0xffffffffL) | (long) ByteOps.readInt(b, off + 4) << 32;
	}
}
