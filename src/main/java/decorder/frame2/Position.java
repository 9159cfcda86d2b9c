/*
 * Decodes an eight-byte position: two skipped bytes, an unsigned 16-bit length, then a signed
 * 16-bit x and y into range.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.Coord;
import decorder.wire.DecodeStep;

public final class Position implements DecodeStep {
	private short xPos;
	private short yPos;
	public int length;
	private Coord range = new Coord();

	@Override
	public final void read(byte[] buf, int offset) {
		int pos = offset;

		++pos;
		++pos;

		this.length = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		this.range.x = ByteOps.readShort(buf, pos);
		pos += 2;
		this.range.y = ByteOps.readShort(buf, pos);
	}

	/**
	 * Reads length from bytes 2 and 3 of buf counted from the array start, the same place read
	 * uses when offset is 0.
	 */
	public final void readRange(byte[] buf, int firstIndex, int lastIndex, int length){
		this.length = ByteOps.readShort(buf, 0 + 2) & 0xffff;
	}

	@Override
	public final void write(byte[] buf, int offset){
	}
	
	@Override
	public final int size() {
		return 2 + 2 + 4;
	}
}
