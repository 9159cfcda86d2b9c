/*
 * Reads and writes a 44-byte session block: four single bytes, an unsigned 32-bit timestamp,
 * 16-bit width and height, two ShortPair ranges, unsigned 32-bit start and end times and four raw
 * ints in a Quartet. write emits the same fields in the same order, so the layout read and the
 * layout written match.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.DecodeStep;
import decorder.wire.Quartet;
import decorder.wire.ShortPair;

public final class Session implements DecodeStep {
	private static char MARK_QUERY = '?';
	private static char MARK_G = 'G';
	private static char MARK_D = 'D';
	private static char MARK_LOWER_D = 'd';
	private static char MARK_P = 'P';
	private static char MARK_F = 'F';
	public short typeCode;
	private static int STATE_ZERO = 0;
	private static int STATE_ONE = 1;
	private static int STATE_TWO = 2;
	public short mode;
	public short level;
	private static int PHASE_ZERO = 0;
	private static int PHASE_ONE = 1;
	private static int PHASE_TWO = 2;
	private static int PHASE_THREE = 3;
	public short flags;
	private static int FLAG_ONE = 1;
	private static int FLAG_TWO = 2;
	private static int FLAG_FOUR = 4;
	private static int FLAG_EIGHT = 8;
	private static int FLAG_32 = 32;
	private static int FLAG_64 = 64;
	private static int FLAG_128 = 128;
	private static int FLAG_1024 = 1024;
	private static int FLAG_256 = 256;
	private static int FLAG_512 = 512;
	public long timestamp;
	public int width;
	public int height;
	private ShortPair rangeA = new ShortPair();
	private ShortPair rangeB = new ShortPair();
	private long startTime;
	private long endTime;
	public Quartet info = new Quartet();
	public int length;

	public final void read(byte[] buf, int offset) {
		int pos = offset;

		this.typeCode = (short) (buf[pos] & 0xff);
		++pos;

		this.mode = (short) (buf[pos] & 0xff);
		++pos;

		this.level = (short) (buf[pos] & 0xff);
		++pos;

		this.flags = (short) (buf[pos] & 0xff);
		++pos;

		// Masking with 0x00000000FFFFFFFFL stores the int as unsigned, in 0 to 4294967295.
		this.timestamp = ByteOps.readInt(buf, pos) & 0x00000000FFFFFFFFL;
		pos += 4;

		this.width = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		this.height = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		// rangeA and rangeB take two width and height pairs back to back.
		this.rangeA.width = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		this.rangeA.height = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		this.rangeB.width = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		this.rangeB.height = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		this.startTime = ByteOps.readInt(buf, pos) & 0x00000000FFFFFFFFL;
		pos += 4;

		this.endTime = ByteOps.readInt(buf, pos) & 0x00000000FFFFFFFFL;
		pos += 4;

		// The four info words stay signed, unlike the other 32-bit fields.
		this.info.first = ByteOps.readInt(buf, pos);
		pos += 4;

		this.info.second = ByteOps.readInt(buf, pos);
		pos += 4;

		this.info.third = ByteOps.readInt(buf, pos);
		pos += 4;

		this.info.fourth = ByteOps.readInt(buf, pos);
	}
	
	public final void write(byte[] buf, int offset) {
		int pos = offset;
		
		// Each short is written as its low byte, matching the unsigned byte that read stored.
		buf[pos] = (byte) this.typeCode;
		++pos;
		
		buf[pos] = (byte) this.mode;
		++pos;
		
		buf[pos] = (byte) this.level;
		++pos;
		
		buf[pos] = (byte) this.flags;
		++pos;
		
		// The (int) cast keeps the low 32 bits, so 4294967295 becomes -1, the same bit pattern
		// that the read mask turns back into 4294967295.
		System.arraycopy(ByteOps.writeInt((int) this.timestamp), 0, buf, pos, 4);
		pos += 4;
		
		System.arraycopy(ByteOps.writeShort((short) this.width), 0, buf, pos, 2);
		pos += 2;
	
		System.arraycopy(ByteOps.writeShort((short) this.height), 0, buf, pos, 2);
		pos += 2;
		
		// The fixed advance of 4 matches the two 2-byte reads that filled rangeA in read.
		this.rangeA.write(buf, pos);
		pos += 4;

		this.rangeB.write(buf, pos);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt((int) this.startTime), 0, buf, pos, 4);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt((int) this.endTime), 0, buf, pos, 4);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt(this.info.first), 0, buf, pos, 4);
		pos += 4;

		System.arraycopy(ByteOps.writeInt(this.info.second), 0, buf, pos, 4);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt(this.info.third), 0, buf, pos, 4);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt(this.info.fourth), 0, buf, pos, 4);
	}
	
	/**
	 * Four single bytes, 4 for the timestamp, 2 + 2 for width and height, 4 + 4 for the ranges, 4
	 * + 4 for the times and 16 info bytes add to 44.
	 */
	public final int size() {
		
		return 44;
	}

}
