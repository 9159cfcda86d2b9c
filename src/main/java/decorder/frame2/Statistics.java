/*
 * Reads and writes a 32-byte statistics block: an unsigned 32-bit id, eight single bytes from
 * format to mode, an unsigned 32-bit size, origin and extent Coords of two signed 16-bit values
 * each, and unsigned 32-bit angle and scale. write emits the fields in the same order as read.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.DecodeStep;
import decorder.wire.Coord;

public final class Statistics implements DecodeStep {
	public long id;
	private static char MARK_QUERY = '?';
	private static char MARK_H = 'H';
	private static char MARK_Z = 'Z';
	private static char MARK_J = 'J';
	private static char MARK_R = 'R';
	public short format;
	public short alpha;
	public short depth;
	public short channels;
	public short rate;
	public short quality;
	public short level;
	private short mode;
	public long size;
	public Coord origin = new Coord();
	public Coord extent = new Coord();
	public long angle;
	public long scale;

	public final void read(byte[] buf, int offset) {
		int pos = offset;
		// Masking keeps id unsigned, so bytes read as -1 give 4294967295.
		this.id = ByteOps.readInt(buf, pos) & 0xffffffffL;
		pos += 4;

		this.format = (short) (buf[pos] & 0xff);
		++pos;

		this.alpha = (short) (buf[pos] & 0xff);
		++pos;

		this.depth = (short) (buf[pos] & 0xff);
		++pos;

		this.channels = (short) (buf[pos] & 0xff);
		++pos;

		this.rate = (short) (buf[pos] & 0xff);
		++pos;

		this.quality = (short) (buf[pos] & 0xff);
		++pos;

		this.level = (short) (buf[pos] & 0xff);
		++pos;

		this.mode = (short) (buf[pos] & 0xff);
		++pos;

		this.size = ByteOps.readInt(buf, pos) & 0xffffffffL;
		pos += 4;

		// Coord values are stored without a mask, so they keep their sign.
		this.origin.x = ByteOps.readShort(buf, pos);
		pos += 2;

		this.origin.y = ByteOps.readShort(buf, pos);
		pos += 2;

		this.extent.x = ByteOps.readShort(buf, pos);
		pos += 2;

		this.extent.y = ByteOps.readShort(buf, pos);
		pos += 2;

		this.angle = ByteOps.readInt(buf, pos) & 0xffffffffL;
		pos += 4;

		this.scale = ByteOps.readInt(buf, pos) & 0xffffffffL;
	}
	
	public final void write(byte[] buf, int offset) {
		int pos = offset;
		
		// The (int) cast keeps the low 32 bits that the mask produced on read.
		System.arraycopy(ByteOps.writeInt((int) this.id), 0, buf, pos, 4);
		pos += 4;
		
		buf[pos] = (byte) this.format;
		++pos;
		
		buf[pos] = (byte) this.alpha;
		++pos;
		
		buf[pos] = (byte) this.depth;
		++pos;
		
		buf[pos] = (byte) this.channels;
		++pos;
		
		buf[pos] = (byte) this.rate;
		++pos;
		
		buf[pos] = (byte) this.quality;
		++pos;
		
		buf[pos] = (byte) this.level;
		++pos;
		
		buf[pos] = (byte) this.mode;
		++pos;
		
		System.arraycopy(ByteOps.writeInt((int) this.size), 0, buf, pos, 4);
		pos += 4;
		
		// The fixed advance of 4 matches the two 2-byte reads that fill each Coord.
		this.origin.write(buf, pos);
		pos += 4;

		this.extent.write(buf, pos);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt((int) this.angle), 0, buf, pos, 4);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt((int) this.scale), 0, buf, pos, 4);
		
	}
	
	/**
	 * 4 + 8 + 4 + 8 + 4 + 4 adds to 32.
	 */
	public final int size() {
		return 32;
	}

}
