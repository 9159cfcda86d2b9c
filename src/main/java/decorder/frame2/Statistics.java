package decorder.frame2;

import util.ByteOps;
import decorder.wire.DecodeStep;
import decorder.wire.ShortPair;

public final class Statistics implements DecodeStep {
	public long total;
	private static char MARK_QUERY = '?';
	private static char MARK_H = 'H';
	private static char MARK_Z = 'Z';
	private static char MARK_J = 'J';
	private static char MARK_R = 'R';
	public short hits;
	public short misses;
	public short errors;
	public short retries;
	public short drops;
	public short resets;
	public short skips;
	private short mode;
	public long peak;
	public ShortPair rangeA = new ShortPair();
	public ShortPair rangeB = new ShortPair();
	public long minValue;
	public long maxValue;

	public final void read(byte[] buf, int offset) {
		int pos = offset;
		this.total = ByteOps.readInt(buf, pos) & 0xffffffffL;
		pos += 4;

		this.hits = (short) (buf[pos] & 0xff);
		++pos;

		this.misses = (short) (buf[pos] & 0xff);
		++pos;

		this.errors = (short) (buf[pos] & 0xff);
		++pos;

		this.retries = (short) (buf[pos] & 0xff);
		++pos;

		this.drops = (short) (buf[pos] & 0xff);
		++pos;

		this.resets = (short) (buf[pos] & 0xff);
		++pos;

		this.skips = (short) (buf[pos] & 0xff);
		++pos;

		this.mode = (short) (buf[pos] & 0xff);
		++pos;

		this.peak = ByteOps.readInt(buf, pos) & 0xffffffffL;
		pos += 4;

		this.rangeA.width = (int) (ByteOps.readShort(buf, pos) & 0xffff);
		pos += 2;

		this.rangeA.height = (int) (ByteOps.readShort(buf, pos) & 0xffff);
		pos += 2;

		this.rangeB.width = (int) (ByteOps.readShort(buf, pos) & 0xffff);
		pos += 2;

		this.rangeB.height = (int) (ByteOps.readShort(buf, pos) & 0xffff);
		pos += 2;

		this.minValue = ByteOps.readInt(buf, pos) & 0xffffffffL;
		pos += 4;

		this.maxValue = ByteOps.readInt(buf, pos) & 0xffffffffL;
	}
	
	public final void write(byte[] buf, int offset) {
		int pos = offset;
		
		System.arraycopy(ByteOps.writeInt((int) this.total), 0, buf, pos, 4);
		pos += 4;
		
		buf[pos] = (byte) this.hits;
		++pos;
		
		buf[pos] = (byte) this.misses;
		++pos;
		
		buf[pos] = (byte) this.errors;
		++pos;
		
		buf[pos] = (byte) this.retries;
		++pos;
		
		buf[pos] = (byte) this.drops;
		++pos;
		
		buf[pos] = (byte) this.resets;
		++pos;
		
		buf[pos] = (byte) this.skips;
		++pos;
		
		buf[pos] = (byte) this.mode;
		++pos;
		
		System.arraycopy(ByteOps.writeInt((int) this.peak), 0, buf, pos, 4);
		pos += 4;
		
		this.rangeA.write(buf, pos);
		pos += 4;

		this.rangeB.write(buf, pos);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt((int) this.minValue), 0, buf, pos, 4);
		pos += 4;
		
		System.arraycopy(ByteOps.writeInt((int) this.maxValue), 0, buf, pos, 4);
		
	}
	
	public final int size() {
		return 32;
	}

}
