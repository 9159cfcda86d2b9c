/*
 * Decodes a 12-byte record holding an unsigned 32-bit timestamp and four unsigned 16-bit values,
 * which fill the first Quad and are then duplicated into the second.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.DecodeStep;

public final class Bundle implements DecodeStep {
	public long timestamp;
	public Quad first = new Quad(this);
	public Quad second = new Quad(this);

	@Override
	public final void read(byte[] buf, int offset) {
		int pos = offset;

		//Read 4 Bytes for the timestamp
		this.timestamp = ByteOps.readInt(buf, pos) & 0xffffffffL;
		// The mask widens the signed int to an unsigned long, so bytes read as -1 give 4294967295.
		pos += 4;

		//Read 4x2 Bytes for the first Quad
		this.first.first = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;
		this.first.second = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;
		this.first.third = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;
		this.first.fourth = ByteOps.readShort(buf, pos) & 0xffff;

		//The second Quad copies the first
		this.second.first = this.first.first;
		this.second.second = this.first.second;
		this.second.third = this.first.third;
		this.second.fourth = this.first.fourth;
	}
	
	@Override
	public final void write(byte[] buf, int offset){
		
	}
	
	/**
	 * Counts only bytes taken from the buffer: 4 for the timestamp plus 4 × 2 for one Quad.
	 */
	@Override
	public final int size() {
		return 12;
	}
}
