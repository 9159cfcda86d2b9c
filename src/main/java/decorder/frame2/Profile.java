/*
 * Reads and writes a profile made of kind and level bytes, an unsigned 16-bit length, a Session
 * and then Statistics, with write mirroring read field for field.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.DecodeStep;

public final class Profile implements DecodeStep {
	public short kind;
	private short level;
	private static int LIMIT_ONE = 1;
	private static int LIMIT_256 = 256;
	private static int LIMIT_512 = 512;
	private static int LIMIT_TWO = 2;
	private static int LIMIT_256_B = 256;
	private static int LIMIT_512_B = 512;
	private static int LIMIT_FOUR = 4;
	private int length;
	public Session session = new Session();
	public Statistics statistics = new Statistics();
	private static int HEADER_SIZE = 80;

	public final void read(byte[] buf, int offset) {
		int pos = offset;

		this.kind = (short) (buf[pos] & 0xff);
		++pos;

		this.level = (short) (buf[pos] & 0xff);
		++pos;

		// The mask stores length in 0 to 65535 rather than as a negative short.
		this.length = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		this.session.read(buf, pos);
		// Statistics starts right after Session, at offset + 4 + 44.
		pos += session.size();

		this.statistics.read(buf, pos);

	}
	
	public final void write(byte[] buf, int offset) {
		int pos = offset;
		
		buf[pos] = (byte) this.kind;
		++pos;
		
		buf[pos] = (byte) this.level;
		++pos;
	
		System.arraycopy(ByteOps.writeShort((short) this.length), 0, buf, pos, 2);
		pos += 2;
		
		this.session.write(buf, pos);
		pos += session.size();
		
		this.statistics.write(buf, pos);
	}
	
	/**
	 * 4 + 44 + 32 gives 80, the value held in HEADER_SIZE.
	 */
	public final int size() {
		return 4 + session.size() + statistics.size();
	}

}
