/*
 * Holds BlockHeader's start/end bounds as four little-endian 16-bit fields in 8 bytes, in the
 * order startX, startY, endX, endY.
 */
package decorder.wire;

import util.ByteOps;

public final class FrameRegion extends BlockHeader implements DecodeStep {

	@Override
	public final void read(byte[] buf, int offset) {
		int pos = offset;

		// The 0xffff mask reads each field unsigned, so bytes FF FF give 65535, not -1.
		this.startX = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;
		this.startY = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;
		this.endX = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;
		this.endY = ByteOps.readShort(buf, pos) & 0xffff;
	}

	@Override
	public final void write(byte[] buf, int offset) {
		int pos = offset;

		// The short cast keeps the low 16 bits, so values from 0 to 65535 come back unchanged
		// through read.
		System.arraycopy(ByteOps.writeShort((short) this.startX), 0, buf, pos, 2);
		pos += 2;
		System.arraycopy(ByteOps.writeShort((short) this.startY), 0, buf, pos, 2);
		pos += 2;
		System.arraycopy(ByteOps.writeShort((short) this.endX), 0, buf, pos, 2);
		pos += 2;
		System.arraycopy(ByteOps.writeShort((short) this.endY), 0, buf, pos, 2);
	}

	@Override
	public final int size() {
		return 8;
	}
}
