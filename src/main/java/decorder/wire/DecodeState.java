/*
 * A rectangle stored as four little-endian 32-bit ints: x, y, width, height. read and write share
 * this 16-byte layout, so a written state reads back unchanged.
 */
package decorder.wire;

import util.ByteOps;

public final class DecodeState implements DecodeStep {
	public int x;
	public int y;
	public int width;
	public int height;

	@Override
	public final void read(byte[] buf, int offset) {
		int pos = offset;

		this.x = ByteOps.readInt(buf, pos);
		pos += 4;
		this.y = ByteOps.readInt(buf, pos);
		pos += 4;
		this.width = ByteOps.readInt(buf, pos);
		pos += 4;
		this.height = ByteOps.readInt(buf, pos);
	}

	@Override
	public final void write(byte[] buf, int offset) {
		int pos = offset;

		System.arraycopy(ByteOps.writeInt(this.x), 0, buf, pos, 4);
		pos += 4;
		System.arraycopy(ByteOps.writeInt(this.y), 0, buf, pos, 4);
		pos += 4;
		System.arraycopy(ByteOps.writeInt(this.width), 0, buf, pos, 4);
		pos += 4;
		System.arraycopy(ByteOps.writeInt(this.height), 0, buf, pos, 4);
	}

	@Override
	public final int size() {
		return 16;
	}

	/**
	 * The pixel count: width 16 and height 8 give 128.
	 */
	public final int dataLength() {
		return this.width * this.height;
	}
}
